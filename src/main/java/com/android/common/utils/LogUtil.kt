package com.android.common.utils

import com.brirotra.library.logging.Logcat

object LogUtil {
    @JvmStatic
    fun loge(tag: String, msg: String) {
        Logcat.e(tag, msg)
    }
}
