/*
 * Logs each download progress value as a percentage and passes it unchanged to
 * updateDialog.setProgress, without clamping it to any range.
 */
package com.android.smartparking.home

import com.android.smartparking.utils.AppLogger
import kotlinx.coroutines.flow.FlowCollector

class ProgressCollector(private val activity: HomeActivity) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        AppLogger.d("HomeActivity", "下载进度更新: $value%")
        activity.updateDialog.setProgress(value)
    }
}
