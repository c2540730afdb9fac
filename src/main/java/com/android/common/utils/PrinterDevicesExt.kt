package com.android.common.utils

import com.android.common.datas.PrintData
import com.gprinter.bean.PrinterDevices
import com.gprinter.io.BluetoothPort
import com.gprinter.io.PortManager
import com.gprinter.utils.CallbackListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 当前打开的打印机端口，打印数据写到这里
 */
var portManager: PortManager? = null

/**
 * 打开 PrinterDevices 描述的端口（先关闭之前的端口），以第一个结果回调的名字作为 PrintData.status
 * 返回（"onSuccess"、"onFailure"、"onDisconnect"…），onConnecting 只是过程，不算结果。
 */
suspend fun PrinterDevices.await(): PrintData = suspendCancellableCoroutine { cont ->
    val resumed = AtomicBoolean(false)
    fun finish(status: String, data: Any? = null) {
        if (resumed.compareAndSet(false, true)) cont.resume(PrintData(status, data))
    }
    callbackListener = object : CallbackListener {
        override fun onConnecting() {}
        override fun onCheckCommand() = finish("onCheckCommand")
        override fun onSuccess(printerDevices: PrinterDevices?) = finish("onSuccess", printerDevices)
        override fun onReceive(data: ByteArray?) = finish("onReceive", data)
        override fun onFailure() = finish("onFailure")
        override fun onDisconnect() = finish("onDisconnect")
    }
    portManager?.closePort()
    // 先登记端口再打开，回调到来时 portManager 已是这个端口
    val port = BluetoothPort(this)
    portManager = port
    port.openPort()
}
