package com.android.common.utils

import android.content.Context
import androidx.annotation.StringRes
import com.android.common.app.BaseApplication.Companion.mContext

/**
 * Reads the application context on every access rather than caching it.
 */
val acontext: Context get() = mContext
fun getAString(@StringRes resId: Int): String = acontext.getString(resId)
fun toastS(msg: String) = AppUtil.toastS(msg)
@JvmName("toastText")
fun String.toastS() = AppUtil.toastS(this)
