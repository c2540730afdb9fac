/*
 * Reports update-check failures: blank messages are ignored, and all others are logged and passed
 * to toastS after the check_update_fail string.
 */
package com.android.smartparking.home

import com.android.common.R
import com.android.common.utils.toastS
import com.android.smartparking.utils.AppLogger
import kotlinx.coroutines.flow.FlowCollector

class UpdateFailCollector(private val activity: HomeActivity) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Strings that are empty or whitespace-only count as blank and are dropped silently.
        if (value.isNotBlank()) {
            AppLogger.e("HomeActivity", "应用更新检查失败: $value")
            (activity.getString(R.string.check_update_fail) + value).toastS()
        }
    }
}
