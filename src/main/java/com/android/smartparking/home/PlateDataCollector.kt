/*
 * Handles each plate-recognition string by either reporting it as an error or forwarding it to the
 * embedded web page.
 */
package com.android.smartparking.home

import com.android.common.utils.toastS
import com.android.smartparking.utils.AppLogger
import kotlinx.coroutines.flow.FlowCollector

class PlateDataCollector(private val activity: HomeActivity) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // The prefix check is case-sensitive, so anything else, including an empty string, goes to
        // setPlateBase64.
        if (value.startsWith("error")) {
            AppLogger.e("HomeActivity", "车牌识别错误: $value")
            value.toastS()
        } else {
            AppLogger.d("HomeActivity", "车牌识别成功，数据长度: ${value.length}")
            activity.mAgentWeb.jsAccessEntrace.quickCallJs("setPlateBase64", value)
        }
    }
}
