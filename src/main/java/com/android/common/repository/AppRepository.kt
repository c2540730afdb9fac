/*
 * Provides app-level operations as Kotlin Flows: a camera permission request, an APK version
 * lookup, validation and storage of a server address, and Bluetooth ticket printing. All of these
 * except the permission request are built with fire2 on the IO dispatcher. The print path chains
 * three steps. It first connects to the printer by MAC and checks the reported status. It then
 * registers the ticket renderers and parses the JSON payload. Finally it picks a renderer by the
 * payload's "layout" field and emits the resulting ESC command.
 */
package com.android.common.repository

import android.Manifest
import android.text.TextUtils
import com.android.common.R
import com.android.common.app.BaseApplication
import com.android.common.config.Config
import com.android.common.config.ServiceConfig
import com.android.common.datas.UpdateResult
import com.android.common.network.AppNetwork
import com.android.common.printing.EarthworkTicketRenderer
import com.android.common.printing.FishingReceiptRenderer
import com.android.common.printing.GeneralFishingTicketRenderer
import com.android.common.printing.PrintLayoutRegistry
import com.android.common.printing.StandardTicketRenderer
import com.android.common.utils.AppUtil
import com.android.common.utils.acontext
import com.android.common.utils.await
import com.android.common.utils.fire2
import com.android.common.utils.getAString
import com.android.common.utils.putMMString
import com.android.common.utils.requstPermissions
import com.gprinter.bean.PrinterDevices
import com.gprinter.command.EscCommand
import com.gprinter.utils.Command
import com.gprinter.utils.ConnMethod
import com.brirotra.library.logging.Logcat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import org.json.JSONObject

object AppRepository {


    const val TAG = "Repository"

    /**
     * Switches ESC emphasized mode on or off; it defaults to on, so a bare call starts bold text.
     */
    private fun EscCommand.fontBold(isBold: Boolean = true) = addTurnEmphasizedModeOnOrOff(
            if (isBold) EscCommand.ENABLE.ON else EscCommand.ENABLE.OFF
    )


    /**
     * Prints "title：value". The title and its colon are always bold. The value is plain unless
     * isAllBold is set, in which case bold is turned off only after the value. isEnd appends a
     * newline so the next text starts a new line.
     */
    private fun EscCommand.displayLine(
            title: String,
            value: String,
            isEnd: Boolean = true,
            isAllBold: Boolean = false
    ) {
        fontBold()
        addText("$title：")
        if (!isAllBold) fontBold(false)
        addText(if (isEnd) "$value\n" else value)
        if (isAllBold) fontBold(false)
    }

    suspend fun requestCameraPermission(): Flow<List<String>> {
        val result = requstPermissions(Manifest.permission.CAMERA)
        return flowOf(result)
    }

    fun getApkVersion(): Flow<UpdateResult> = fire2(Dispatchers.IO, false, true, true) {
        AppNetwork.getApkVersion()
    }

    fun checkIp(ip: String):Flow<Int> {
        return fire2(Dispatchers.IO, true, false, true) {
            val list = ip.split(":")
            if (list.size > 2) throw RuntimeException(acontext.getString(R.string.invalid_ip))

            val finIp = list[0]
            if (!AppUtil.checkIp(finIp)) throw RuntimeException(acontext.getString(R.string.invalid_ip))
            if (list.size == 2 && !AppUtil.checkPort(list[1])) throw RuntimeException(acontext.getString(R.string.invalid_ip))

            putMMString(Config.SP_SERVICE_IP,ip)

            0
        }
    }

    fun blueToothPrint(json:String,mac:String): Flow<EscCommand> = fire2(Dispatchers.IO, false, false, true) {
        Logcat.d("----->blueToothPrint mac 地址："+ServiceConfig.BULE_TOOTH_MAC)
        val pool = PrinterDevices.Build()
                .setContext(BaseApplication.mContext)
                .setConnMethod(ConnMethod.BLUETOOTH)
                .setMacAddress(mac)
                .setCommand(Command.ESC)
                .build()
        // Suspends until the connection attempt reports a status.
        pool.await()
    }.flatMapConcat {
        // Only the status "onSuccess" lets printing continue. Any other status ends the flow with
        // the check-device error.
        if (it.status == "onSuccess" ){
            flowOf(json)
        } else {
            Logcat.d("----->blueToothPrint error status "+it.status+"  给出提示了")
            throw RuntimeException(getAString(R.string.check_blue_tooth_device))
        }
    }.flatMapConcat {
        Logcat.d("----->blueToothPrint success 开始打印(布局渲染)")
        // Renderers are registered on every print call, before the layout lookup.
        PrintLayoutRegistry.register(StandardTicketRenderer())
        PrintLayoutRegistry.register(EarthworkTicketRenderer())
        PrintLayoutRegistry.register(FishingReceiptRenderer())
        PrintLayoutRegistry.register(GeneralFishingTicketRenderer())
        // Empty or malformed JSON becomes an empty object, so the layout falls back to "standard".
        // An unknown layout name also falls back to a new StandardTicketRenderer.
        val root = try { JSONObject(if (TextUtils.isEmpty(json)) "{}" else json) } catch (e: Exception) { JSONObject() }
        val layout = root.optString("layout", "standard")
        // Fields may be nested under "data"; otherwise the root object is used
        val data = root.optJSONObject("data") ?: root
        val renderer = PrintLayoutRegistry.get(layout) ?: StandardTicketRenderer()
        flowOf(renderer.renderEsc(data))
    }.flowOn(Dispatchers.IO)


}
