/*
 * Writes each print job's bytes through portManager, then hides printLoading on the UI thread so
 * that the view is touched only from the main thread.
 */
package com.android.smartparking.home

import android.view.View
import com.android.common.utils.portManager
import com.android.smartparking.utils.AppLogger
import kotlinx.coroutines.flow.FlowCollector
import java.util.Vector

/**
 * 打印数据收集器
 * 负责接收 Flow<Vector<Byte>> 中的打印数据并发送到蓝牙打印机
 */
class PrintDataCollector(
    private val activity: HomeActivity
) : FlowCollector<Vector<Byte>> {
    
    override suspend fun emit(value: Vector<Byte>) {
        AppLogger.i("HomeActivity", "蓝牙打印数据发送，数据大小: ${value.size} bytes")
        // If portManager is null, nothing is written, but the loading indicator is still hidden.
        portManager?.writeDataImmediately(value)
        // 在主线程中更新 UI
        activity.runOnUiThread {
            activity.vb.printLoading.visibility = View.GONE
        }
    }
}
