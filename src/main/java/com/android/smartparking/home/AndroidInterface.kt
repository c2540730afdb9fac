/*
 * Serves as the bridge that a WebView's JavaScript calls. Each @JavascriptInterface method either
 * forwards an action to the host through callBack with a WebType tag, speaks or posts a
 * notification, prints a ticket, or saves an image. Printing always checks CoreApplication in the
 * same order: selectPrinter (the LineApi path), then mSunmiService, then mIzkcService, and it
 * falls back to a Bluetooth request through callBack. Print paths send ShowLoading first and
 * HideLoading after the last print command. Image saving runs in a main-dispatcher coroutine,
 * writes into FileStorageHelper's best directory, and reports through a dialog on the current
 * activity, or through toasts when no dialog can be shown.
 */
package com.android.smartparking.home

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.android.common.app.BaseApplication
import com.android.common.printing.FishingTicketBitmapFactory
import com.android.common.utils.AppUtil
import com.android.common.utils.DownLoadManager
import com.android.common.utils.acontext
import com.android.smartparking.CoreApplication
import com.android.smartparking.ipinput.WebType
import com.android.smartparking.utils.AppLogger
import com.android.smartparking.utils.FileStorageHelper
import com.android.smartparking.utils.NotificationHelper
import com.android.smartparking.utils.StoragePermissionHelper
import com.android.smartparking.utils.VoiceBroadcastInterface
import com.bumptech.glide.Glide
import com.brirotra.library.logging.Logcat
import com.smartdevice.aidl.IZKCService
import com.sunmi.peripheral.printer.InnerResultCallback
import com.sunmi.peripheral.printer.SunmiPrinterService
import com.sunmi.printerx.api.LineApi
import com.sunmi.printerx.enums.Align
import com.sunmi.printerx.enums.DividingLine
import com.sunmi.printerx.enums.ErrorLevel
import com.sunmi.printerx.enums.ImageAlgorithm
import com.sunmi.printerx.style.BaseStyle
import com.sunmi.printerx.style.BitmapStyle
import com.sunmi.printerx.style.QrStyle
import com.sunmi.printerx.style.TextStyle
import com.zy.devicelibrary.utils.FileUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

@Suppress("unused")
/**
 * Java端接口类，作为网页动作的回调接口
 */
class AndroidInterface(private val callBack: (type: WebType, data: String) -> Unit) {

    /**
     * Blocks launched here run on the main thread, and launch returns at once. Nothing in this
     * class cancels the scope, so a queued save still runs after the calling method has returned.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)


    /**
     * This one callback object is passed to every SunmiPrinterService call in this class. Only
     * onRaiseException reacts: it hides the loading indicator and shows a failure toast. Success
     * and result strings are ignored, so the print methods send HideLoading right after queuing
     * their commands rather than waiting for a result.
     */
    private val mSunmiCallback = object : InnerResultCallback() {
        override fun onRunResult(isSuccess: Boolean) {

        }

        override fun onReturnString(result: String?) {

        }

        // HideLoading is sent here as well, so a printer exception that arrives after the print
        // method already hid the indicator produces a second, harmless HideLoading.
        override fun onRaiseException(code: Int, msg: String?) {
            callBack.invoke(WebType.HideLoading, "")
            AppUtil.toastS("操作失败")
        }

        override fun onPrintResult(code: Int, msg: String?) {

        }
    }

    // 佳博打印使用的正常字体大小
    private val normalFontSize = 3

    // 语音播报引擎：整个接口存续期间只用这一个，播报后不释放（释放会打断刚排队的语音）
    private val voiceInterface = VoiceBroadcastInterface(acontext).apply { initialize() }

    /**
     * 获取当前Activity
     */
    private fun getCurrentActivity(): FragmentActivity? {
        // Any exception from the application's activity lookup is turned into null. Every caller
        // treats null as "no UI available" and falls back to a toast or a null helper.
        return try {
            BaseApplication.getCurrentActivity()
        } catch (e: Exception) {
            Logcat.w("AndroidInterface", "无法获取当前Activity: ${e.message}")
            null
        }
    }

    /**
     * 获取权限辅助工具
     */
    private fun getStoragePermissionHelper(): StoragePermissionHelper? {
        // A permission helper needs an Activity, so this returns null both when no activity is
        // current and when the constructor throws.
        val activity = getCurrentActivity()
        return if (activity != null) {
            try {
                StoragePermissionHelper(activity)
            } catch (e: Exception) {
                Logcat.e("AndroidInterface", "创建StoragePermissionHelper失败: ${e.message}")
                null
            }
        } else {
            Logcat.w("AndroidInterface", "当前没有可用的Activity")
            null
        }
    }

    /**
     * 获取文件存储辅助工具
     */
    private fun getFileStorageHelper(): FileStorageHelper? {
        // Built from acontext rather than an activity, so it works with no foreground screen.
        // Callers read null as "no storage directory": base64 saving throws, and getSavedFilePath
        // returns its placeholder path.
        return try {
            FileStorageHelper(acontext)
        } catch (e: Exception) {
            Logcat.e("AndroidInterface", "创建FileStorageHelper失败: ${e.message}")
            null
        }
    }

    @JavascriptInterface
    fun getDeviceFingerPrint(): String {
        // Whatever FileUtils.getSDDeviceTxt returns is passed back to JavaScript unchanged. A null
        // result makes the !! throw a NullPointerException instead of returning a value.
        val pstr = FileUtils.getSDDeviceTxt()
        Logcat.d("getDeviceFingerPrint---> $pstr")
        return pstr!!
    }

    // 语音播报 
    @JavascriptInterface
    fun broadcast(msg: String) {
        try {
            // On success the native engine speaks and the host still receives PlayVoice with the
            // same text, so the host gets PlayVoice on both the success and the failure path. The
            // engine is shared and is never released here.
            voiceInterface.broadcast(msg)
            
            callBack.invoke(WebType.PlayVoice, msg)
        } catch (e: Exception) {
            Logcat.e("AndroidInterface", "语音播报失败: ${e.message}")
            // 降级到webview播报
            callBack.invoke(WebType.PlayVoice, msg)
        }
    }

    // 消息通知 
    @JavascriptInterface
    fun showNotification(msg: String) {
        try {
            // A new NotificationHelper is created for every message. Failures are only logged, and
            // JavaScript gets no error back.
            val notificationHelper = NotificationHelper(acontext)
            notificationHelper.showBroadcastNotification(msg)
            Logcat.i("AndroidInterface", "消息通知显示成功: $msg")
        } catch (e: Exception) {
            Logcat.e("AndroidInterface", "消息通知失败: ${e.message}")
        }
    }

    // 打印测试文字
    @JavascriptInterface
    fun testPrint(){
        // ShowLoading goes out before any printer is chosen. Each branch returns after it handles
        // the print, so exactly one of the three printer services prints, or the Bluetooth request
        // is sent.
        callBack.invoke(WebType.ShowLoading, "")
        // 有商米模块
        if(CoreApplication.selectPrinter != null) {
            CoreApplication.selectPrinter?.lineApi()?.let { line ->
                line.initLine(BaseStyle.getStyle().setAlign(Align.CENTER))
                line.printText("商米打印模块测试\n", TextStyle.getStyle().setTextSize(36).enableBold(true))
                line.autoOut() //打印完自动走纸
                callBack.invoke(WebType.HideLoading, "")
            }
            return
        }

        // 商米 mSunmiService
        if(CoreApplication.mSunmiService != null) {
            // Alignment 1 is the centred value, as the other Sunmi paths in this class use it (0
            // left, 2 right). The order init, align, size, bold, then text matters because each
            // setting applies to text sent after it.
            CoreApplication.mSunmiService?.let { ss ->
                ss.printerInit(mSunmiCallback)
                ss.setAlignment(1, mSunmiCallback)
                ss.setFontSize(36f, mSunmiCallback)
                fontBold(ss)
                ss.printText("商米打印模块测试\n", mSunmiCallback)
                ss.lineWrap(2, mSunmiCallback)
                callBack.invoke(WebType.HideLoading, "")
            }
            return
        }

        // 佳博 mIzkcService
        if(CoreApplication.mIzkcService != null) {
            CoreApplication.mIzkcService?.let { ss ->
                ss.printGBKText("\n")
                // Same argument layout as the other printTextAlgin calls here: text, bold flag,
                // size, alignment. Here the size slot gets 15 instead of normalFontSize.
                ss.printTextAlgin("佳博打印模块测试", 1, 15, 1)
                ss.printGBKText("\n\n")
                callBack.invoke(WebType.HideLoading, "")
            }
            return
        }

        // 其他走蓝牙打印
        callBack.invoke(WebType.BluePrintTextTest, "")
    }

    // 相机扫一扫
    @JavascriptInterface
    fun goCameraScanActivity() {
        // Camera, QR scan, photo and card-recognition requests are pure forwards. The host decides
        // which screen to open from the WebType alone.
        callBack.invoke(WebType.CameraScan, "")
    }

    // 相机二维码扫一扫
    @JavascriptInterface
    fun goQRCodeScanActivity() {
        callBack.invoke(WebType.QRCodeScan, "")
    }

    // 相机拍照
    @JavascriptInterface
    fun goCameraActivity() {
        callBack.invoke(WebType.GoCamera, "")
    }

    // 车牌车卡识别拓展
    @JavascriptInterface
    fun goQueryCarCard() {
        callBack.invoke(WebType.CameraSanExtra, "")
    }

    private fun fontBold(
        mSunmiService: SunmiPrinterService,
        open: Boolean = true,
    ) {
        // The three bytes are sent raw through the Sunmi service. Only the last byte changes: 1
        // when open is true, 0 when it is false.
        val data = byteArrayOf( 0x1B, 0x45, if(open) 1 else 0) // 0 or 1
        mSunmiService.sendRAWData(data, mSunmiCallback)
    }

    private fun displayLine(
        mSunmiService: SunmiPrinterService, title: String, subTitle: String, isEnd: Boolean = true, isAllBold: Boolean = false
    ) {
        // The title is always bold. With isAllBold false, bold is switched off before the
        // subtitle. With isAllBold true, bold stays on for the subtitle and is switched off
        // afterwards, so the next line never starts bold. With isEnd false no newline is added,
        // and the next call continues the same printed row.
        fontBold(mSunmiService)
        mSunmiService.printText("$title：", mSunmiCallback) // 加粗标题

        if(!isAllBold) {
            fontBold(mSunmiService, false)
        }
        mSunmiService.printText(if(isEnd) "$subTitle\n" else subTitle, mSunmiCallback)
        if(isAllBold) {
            fontBold(mSunmiService, false)
        }
    }

    /**
     * 佳博打印时使用的displayLine重载方法
     * 用于IZKCService类型的打印服务
     */
    private fun displayLine(
        mIzkcService: IZKCService, title: String, subTitle: String, isEnd: Boolean = true, isAllBold: Boolean = false
    ) {
        // 标题始终加粗，内容根据isAllBold决定是否加粗
        if(isAllBold) {
            // The second argument is the bold flag: the title always gets 1, and the subtitle gets
            // 1 only when isAllBold is true. Both parts use normalFontSize.
            mIzkcService.printTextWithFont("$title：", 1, normalFontSize) // 加粗标题
            mIzkcService.printTextWithFont(if(isEnd) "$subTitle\n" else subTitle, 1, normalFontSize) // 加粗内容
        } else {
            mIzkcService.printTextWithFont("$title：", 1, normalFontSize) // 加粗标题
            mIzkcService.printTextWithFont(if(isEnd) "$subTitle\n" else subTitle, 0, normalFontSize) // 普通内容
        }
    }

    private fun printByShangmiV2(json: JSONObject) {
        Logcat.d("-----> printTicket 有商米V2打印模块")
        // 商米V2打印方法
        // 获取layout字段并分发
        val layout = json.optString("layout", "")
        // The layout value picks the print style. For "general_fishing" the nested "data" object
        // is used, or the whole payload when "data" is missing or is not an object. Example:
        // {"layout":"general_fishing","data":{...}} prints from the inner object. Every other
        // layout, including a missing one, reads its fields from the top-level json.
        val data = json.optJSONObject("data") ?: json  // 优先取data字段，否则回退到json本身
        
        when (layout) {
            "general_fishing" -> {
                // 通用钓场垂钓票使用 Bitmap 方案
                printGeneralFishingByShangmiV2(data)
            }
            else -> {
                // 原有票据使用文本行方案
                printLegacyTicketByShangmiV2(json)
            }
        }
    }

    /**
     * 商米V2打印通用钓场垂钓票
     * 使用 Bitmap 方案打印通用钓场垂钓票
     */
    private fun printGeneralFishingByShangmiV2(data: JSONObject) {
        CoreApplication.mSunmiService?.let { ss ->
            // 创建票据 Bitmap
            val ticketBitmap = FishingTicketBitmapFactory.createHorizontalTicket(data)
            
            // 使用商米 V2 的 printBitmap 方法打印
            ss.printerInit(mSunmiCallback)
            ss.setAlignment(1, mSunmiCallback) // 居中对齐
            ss.printBitmap(ticketBitmap, mSunmiCallback)
            ss.lineWrap(3, mSunmiCallback) // 走纸3行
            callBack.invoke(WebType.HideLoading, "")
        }
    }

    /**
     * 商米V2打印原有票据（文本行方案）
     */
    private fun printLegacyTicketByShangmiV2(json: JSONObject) {
        // Nothing is printed and no HideLoading is sent when mSunmiService is null at this point.
        CoreApplication.mSunmiService?.let { ss ->
            ss.printerInit(mSunmiCallback)
            ss.setAlignment(1, mSunmiCallback)
            ss.setFontSize(36f, mSunmiCallback)
            fontBold(ss)
            ss.printText("钓场收费凭证\n", mSunmiCallback)
            // 恢复左 对齐
            ss.printerInit(mSunmiCallback)
            ss.setAlignment(0, mSunmiCallback)
            ss.setFontSize(24f, mSunmiCallback)
            ss.printText("------------------------------\n", mSunmiCallback) //画分割线
            // optString turns a numeric 0 into "0" as well, so the number row prints for both 0
            // and "0". Any other value, or a missing key, omits it.
            if(json.optString("parkMode", "") == "0") {
                displayLine(ss, "编号", json.optString("fishingNumberText", ""))
            }
            displayLine(ss, "手机号", json.optString("carNo", ""))
            displayLine(ss, "开钓时间", json.optString("inTime", ""))
            displayLine(ss, "结束时间", json.optString("endTime", ""))
            // isEnd is false, so the spaceCode row prints on the same line. The leading space in "
            // 钓位号" separates the two pairs, for example "钓票类别：X 钓位号：Y".
            displayLine(ss, "钓票类别", json.optString("carType", ""), false)
            displayLine(ss, " 钓位号", json.optString("spaceCode", ""))
            ss.printText("------------------------------\n", mSunmiCallback) //画分割线
            displayLine(ss, "应收金额", json.optString("totalFee", ""))
            // The discount and top-up amounts also share one printed line.
            displayLine(ss, "优惠金额", json.optString("freeMoney", ""), false)
            displayLine(ss, "补费金额", json.optString("supplement", ""))
            ss.printText("------------------------------\n", mSunmiCallback) //画分割线
            // Only the amount due is printed fully bold: isEnd true and isAllBold true.
            displayLine(ss, "应付金额", json.optString("needPay", ""), true, true)
            displayLine(ss, "会员充值余额", json.optString("balance", ""))
            ss.lineWrap(1, mSunmiCallback)

            val qrCodeBase64 = json.optString("qrCodeBase64", "")

            // An empty or missing qrCodeBase64 skips the whole QR section, including the scan
            // prompt and the message.
            if(!TextUtils.isEmpty(qrCodeBase64)) {
                val bitmap = try {
                    // 同步获取图片
                    if (qrCodeBase64.isEmpty()) null else {
                        // submit(...).get() blocks the calling thread until Glide returns a
                        // 240×240 bitmap. @JavascriptInterface calls arrive on the WebView's
                        // background thread, not the main thread. Any load failure is caught below
                        // and turned into null.
                        Glide.with(acontext)
                            .asBitmap()
                            .load(qrCodeBase64)
                            .submit(240, 240)
                            .get()
                    }
                } catch (e: Exception) {
                    null
                }

                // This block runs only when the image loaded. It prints the image centred, then a
                // bold prompt, then the message in normal weight, and then goes back to left
                // alignment for the divider.
                bitmap?.let {
                    ss.printerInit(mSunmiCallback)
                    ss.setAlignment(1, mSunmiCallback)
                    ss.printBitmap(it, mSunmiCallback)
                    fontBold(ss)
                    ss.lineWrap(1, mSunmiCallback)
                    ss.printText("请用微信扫描上方二维码支付\n", mSunmiCallback)
                    // 恢复左 对齐
                    fontBold(ss, false)
                    ss.printText(json.optString("message", "") + "\n", mSunmiCallback)
                    ss.setAlignment(0, mSunmiCallback)
                    ss.printText("------------------------------\n", mSunmiCallback) //画分割线
                }
            }

            // 温馨提示
            ss.setAlignment(0, mSunmiCallback)
            fontBold(ss)
            ss.printText("温馨提示\n", mSunmiCallback)
            fontBold(ss, false)
            ss.printText(json.optString("warmTip", "") + "\n", mSunmiCallback)
            // 停车场名称
            ss.lineWrap(1, mSunmiCallback)
            ss.setAlignment(2, mSunmiCallback)
            fontBold(ss)
            ss.printText(json.optString("parkName", "") + "\n", mSunmiCallback)
            ss.lineWrap(5, mSunmiCallback)
            callBack.invoke(WebType.HideLoading, "")
        }
    }

    /**
     * 打印虚线分割线，上下各留空白
     */
    private fun dividingLine(line: LineApi, dot: Int = 2, empty: Int = 20) {
        // 分割线
        line.printDividingLine(DividingLine.EMPTY, empty)
        line.printDividingLine(DividingLine.DOTTED, dot)
        line.printDividingLine(DividingLine.EMPTY, empty)
    }

    private fun displayLine(
        line: LineApi,
        title: String,
        subTitle: String,
        isEnd: Boolean = true,
        isAllBold: Boolean = false,
        isCon: Boolean = false
    ) {
        // isCon true skips initLine, so the two texts are added to the row that is still open.
        // Example: carType with isEnd=false followed by spaceCode with isCon=true prints "车辆类型：X
        // 泊位号：Y" on one line. The title is always bold at size 24, and the subtitle is bold only
        // when isAllBold is true.
        if(!isCon){
            line.initLine(BaseStyle.getStyle())
        }
        line.addText("$title：", TextStyle.getStyle().setTextSize(24).enableBold(true))
        line.addText(if(isEnd) "$subTitle\n" else subTitle, TextStyle.getStyle().setTextSize(24).enableBold(isAllBold))
    }

    private fun printByShangmiV2s(json: JSONObject) {
        Logcat.d("-----> printTicket 有商米V2s打印模块")
        // This path runs only when lineApi() is not null. It prints the title, an optional road
        // row, the plate and entry time, then either the payment block or the type and space
        // block, then the collector, the QR section, the warm tip and the park name.
        CoreApplication.selectPrinter?.lineApi()?.let { line ->
            line.initLine(BaseStyle.getStyle().setAlign(Align.CENTER))
            line.printText("停车凭证\n", TextStyle.getStyle().setTextSize(36).enableBold(true).setAlign(Align.CENTER))
            dividingLine(line)

            val isRoad = json.optBoolean("isRoad", false) //是否路边停车
            // The road name row appears only when isRoad is true. A missing key defaults to false.
            if(isRoad) {
                // 路边停车
                val roadName = json.optString("roadName", "") //路名
                displayLine(line,"停车点", roadName)
            }


            // 车辆信息
            val carNo = json.optString("carNo", "") // 车牌号
            displayLine(line,"车牌号", carNo)

            val inTime = json.optString("inTime", "") // 入场时间
            displayLine(line,"入场时间", inTime)

            val isParkCode = json.optBoolean("isParkCode", false) //是否需要泊位号

            val isPayTicket = json.optBoolean("isPayTicket", false) //是否收费凭证

            // 缴费信息
            if(isPayTicket) {
                val outTime = json.optString("outTime", "") // 出场时间
                displayLine(line,"出场时间", outTime)

                val payMoney = json.optString("totalFee", "") // 收费金额
                displayLine(line,"计费金额", payMoney)

                val prepayBalance = json.optString("prepayBalance", "") // 预支付金额
                displayLine(line,"预支付金额", prepayBalance)

                val freeMoney = json.optString("freeMoney", "") // 优惠金额
                displayLine(line,"优惠金额", freeMoney)

                val needPay = json.optString("needPay", "") // 应付金额
                displayLine(line,"应付金额", needPay, isAllBold = true)
            } else {
                val carType = json.optString("carType", "") // 车辆类型
                // When a space number follows, the type row leaves its line open (isEnd false),
                // and the space row continues it with isCon set.
                displayLine(line,"车辆类型", carType, isEnd = if (isParkCode) false else true)
                if(isParkCode) {
                    val spaceCode = json.optString("spaceCode", "") // 泊位号
                    displayLine(line, " 泊位号", spaceCode, isCon = true)
                }
            }

            val tollmanId = json.optString("tollmanId", "") // 收费员
            displayLine(line,"收费员", tollmanId)

            // 二维码
            dividingLine(line)
            // The QR section prefers the remote image in qrCodeUrl. Only when that image is
            // missing or fails to load is a QR code generated from qrCodeLinkUrl. The prompt and
            // message print only if one of the two succeeded.
            var isQrShow = false  // 是否显示二维码下面数据

            val qrCodeUrl = json.optString("qrCodeUrl", "")

            if(!TextUtils.isEmpty(qrCodeUrl)) {
                // 有二维码
                val bitmap = try {
                    // 同步获取图片
                    if (qrCodeUrl.isEmpty()) null else {
                        // This is a blocking load on the calling thread at 400×400. A failure
                        // becomes null and leaves isQrShow false.
                        Glide.with(acontext)
                            .asBitmap()
                            .load(qrCodeUrl)
                            .submit(400, 400)
                            .get()
                    }
                } catch (e: Exception) {
                    null
                }
                bitmap?.let {
                    // The bitmap is printed centred, dithered and scaled to 400×400, whatever size
                    // Glide returned.
                    line.printBitmap(
                        it,
                        BitmapStyle.getStyle()
                            .setAlign(Align.CENTER)
                            .setAlgorithm(ImageAlgorithm.DITHERING)
                            .setWidth(400).setHeight(400))
                    isQrShow = true
                }
            }

            val qrCodeLinkUrl = json.optString("qrCodeLinkUrl", "")
            if(!isQrShow) {
                if(!TextUtils.isEmpty(qrCodeLinkUrl)) {
                    // The QR code is generated by the printer library from the link text, centred,
                    // with dot size 9 and the low error-correction level.
                    line.printQrCode(qrCodeLinkUrl, QrStyle.getStyle().setAlign(Align.CENTER).setDot(9).setErrorLevel(ErrorLevel.L))
                    isQrShow = true
                }
            }

            if(isQrShow) {
                line.printDividingLine(DividingLine.EMPTY, 2)
                line.initLine(BaseStyle.getStyle().setAlign(Align.CENTER))
                line.printText("请用微信扫描上方二维码支付\n", TextStyle.getStyle().enableBold(true))
                line.printText(json.optString("message", "") + "\n", TextStyle.getStyle())
                dividingLine(line)
            }

            // The style is reset before the warm tip so the centred QR section settings do not
            // carry over.
            line.initLine(BaseStyle.getStyle())
            // 温馨提示
            line.printText("温馨提示\n", TextStyle.getStyle().enableBold(true).setAlign(Align.LEFT))
            line.printText(json.optString("warmTip", "") + "\n", TextStyle.getStyle().setAlign(Align.LEFT))


            // 停车场名称
            line.printDividingLine(DividingLine.EMPTY, 40)

            line.initLine(BaseStyle.getStyle().setAlign(Align.RIGHT))
            line.printText(json.optString("parkName", "") + "\n", TextStyle.getStyle().enableBold(true).setAlign(Align.RIGHT))
            line.printDividingLine(DividingLine.EMPTY, 40)

            line.autoOut() //打印完自动走纸
            callBack.invoke(WebType.HideLoading, "")
        }
    }

    private fun printByJiaBo(json: JSONObject) {
        Logcat.d("-----> printTicket 有佳博打印模块")
        
        // 获取layout字段并分发
        val layout = json.optString("layout", "")
        // The layout dispatch works as in printByShangmiV2: "general_fishing" uses the nested
        // "data" object (or the whole json), and every other layout reads top-level fields as text
        // rows.
        val data = json.optJSONObject("data") ?: json  // 优先取data字段，否则回退到json本身
        
        when (layout) {
            "general_fishing" -> {
                // 通用钓场垂钓票使用 Bitmap 方案
                CoreApplication.mIzkcService?.let { izkc ->
                    printGeneralFishingTicket(izkc, data)
                }
            }
            else -> {
                // 原有票据使用文本行方案
                CoreApplication.mIzkcService?.let { izkc ->
                    izkc.printGBKText("\n")
                    // The arguments are text, bold flag, size and alignment. 1 in the last slot
                    // centres the title, matching the 0 (left) and 2 (right) used for the warm tip
                    // and park name below.
                    izkc.printTextAlgin("钓场小票",1, 15, 1)
                    
                    // Body rows print at normalFontSize. displayLine passes the same size
                    // explicitly on each call.
                    izkc.setFontSize(normalFontSize)
                    izkc.printGBKText("------------------------------\n")
                    displayLine(izkc, "钓点", json.optString("roadName", ""))
                    displayLine(izkc, "手机号", json.optString("carNo", ""))
                    displayLine(izkc, "开钓时间", json.optString("inTime", ""))
                    displayLine(izkc, "收费金额", json.optString("totalFee", ""))
                    displayLine(izkc, "优惠金额", json.optString("freeMoney", ""))
                    displayLine(izkc, "应付金额", json.optString("needPay", ""), isAllBold = true)
                    // carType leaves its line open so spaceCode follows on the same row. The
                    // leading space separates the two pairs.
                    displayLine(izkc, "钓票类别", json.optString("carType", ""), isEnd = false)
                    displayLine(izkc, " 钓位号", json.optString("spaceCode", ""))
                    displayLine(izkc, "收费员", json.optString("tollmanId", ""))
                    izkc.printGBKText("------------------------------\n\n")

                    // Same priority as the LineApi path: a loaded qrCodeUrl image wins. Otherwise
                    // the IZKC service generates a 400×400 QR from qrCodeLinkUrl. A null result
                    // from createQRCode leaves the flag false and skips the prompt.
                    var qrocdeIsShow = false

                    // 二维码
                    val qrCodeUrl = json.optString("qrCodeUrl", "")
                    if (!TextUtils.isEmpty(qrCodeUrl)) {
                        val bitmap = try {
                            if (qrCodeUrl.isEmpty()) null else {
                                // A blocking Glide load on the calling thread. Exceptions become
                                // null, and the QR link is tried next.
                                Glide.with(acontext)
                                    .asBitmap()
                                    .load(qrCodeUrl)
                                    .submit(400, 400)
                                    .get()
                            }
                        } catch (e: Exception) {
                            null
                        }
                        
                        bitmap?.let {
                            qrocdeIsShow = true
                            // The last argument 1 centres the image, as in the title call above.
                            izkc.printBitmapAlgin(it, 400, 400, 1)
                        }
                    }

                    val qrCodeLinkUrl = json.optString("qrCodeLinkUrl", "")

                    if (!qrocdeIsShow && !TextUtils.isEmpty(qrCodeLinkUrl)) {
                        val qrbitmap = izkc.createQRCode(qrCodeLinkUrl, 400, 400)
                        qrbitmap?.let { bitmap ->
                            qrocdeIsShow = true
                            izkc.printBitmapAlgin(bitmap, 400, 400, 1)
                        }
                    }

                    if (qrocdeIsShow) {
                        izkc.printGBKText("\n")
                        // The prompt is bold and the message is not. Both are centred at
                        // normalFontSize.
                        izkc.printTextAlgin("请用微信扫描上方二维码支付\n", 1, normalFontSize, 1)
                        izkc.printTextAlgin(json.optString("message", "") + "\n", 0, normalFontSize, 1)
                        izkc.printGBKText("------------------------------\n")
                    }

                    // 温馨提示
                    izkc.printTextAlgin("温馨提示\n", 1, normalFontSize, 0)
                    izkc.printGBKText(json.optString("warmTip", "") + "\n")
                    izkc.printGBKText("\n")
                    // 停车场名称
                    izkc.printTextAlgin(json.optString("parkName", "") + "\n", 1, normalFontSize, 2)
                    izkc.printGBKText("\n\n\n\n")

                    callBack.invoke(WebType.HideLoading, "")
                }
            }
        }
    }

    /**
     * 打印通用钓场垂钓票（佳博打印机）
     * 使用 Bitmap 方案
     */
    private fun printGeneralFishingTicket(izkcService: IZKCService, data: JSONObject) {
        // 创建票据 Bitmap
        val ticketBitmap = FishingTicketBitmapFactory.createHorizontalTicket(data)
        // The bitmap is built before the try, so only the printing calls below are covered by the
        // retry.
        Logcat.d("AndroidInterface", "佳博打印通用钓场垂钓票，Bitmap尺寸: ${ticketBitmap.width}x${ticketBitmap.height}")
        
        // The first attempt uses printBitmap. On any exception the printer is re-initialised and
        // the same bitmap is sent through printBitmapAlgin at its own width and height, centred. A
        // second failure is only logged. The finally block sends HideLoading whether the first
        // attempt, the retry, or neither succeeded.
        try {
            izkcService.printerInit()
            izkcService.setAlignment(1) // 居中对齐
            Logcat.d("AndroidInterface", "佳博使用 printBitmap 方法打印，尺寸: ${ticketBitmap.width}x${ticketBitmap.height}")
            izkcService.printBitmap(ticketBitmap)
            izkcService.printGBKText("\n\n\n") // 走纸3行
        } catch (e: Exception) {
            Logcat.e("AndroidInterface", "佳博打印通用钓场垂钓票失败: ${e.message}")
            e.printStackTrace()
            // 如果 printBitmap 失败，尝试使用 printBitmapAlgin 作为备选
            try {
                Logcat.d("AndroidInterface", "佳博尝试备选方案 printBitmapAlgin，尺寸: ${ticketBitmap.width}x${ticketBitmap.height}")
                izkcService.printerInit()
                izkcService.setAlignment(1)
                izkcService.printBitmapAlgin(ticketBitmap, ticketBitmap.width, ticketBitmap.height, 1)
                izkcService.printGBKText("\n\n\n")
            } catch (e2: Exception) {
                Logcat.e("AndroidInterface", "佳博打印备选方案也失败: ${e2.message}")
            }
        } finally {
            callBack.invoke(WebType.HideLoading, "")
        }
    }

    @JavascriptInterface
    fun printTicket(json: String) {
        // An empty payload is rejected before ShowLoading is sent, so the loading indicator is
        // never shown for it.
        if(TextUtils.isEmpty(json)) {
            AppUtil.toastS("传过来的数据为空")
            return
        }

        callBack.invoke(WebType.ShowLoading, "")

        // A payload that is not valid JSON makes this constructor throw JSONException out of the
        // method.
        val jsonObj = JSONObject(json)

        
        // 检查是否有SDK支持的打印模块
        // 使用商米V2 SDK（通过SelectPrinter）
        if(CoreApplication.selectPrinter != null){
            printByShangmiV2s(jsonObj)
            return
        }
        
        
        // 使用商米V2版本APP
        if(CoreApplication.mSunmiService != null){
            printByShangmiV2(jsonObj)
            return
        }

        // 使用佳博mIzkcService
        if(CoreApplication.mIzkcService != null){
            printByJiaBo(jsonObj)
            return
        }

        // 其他走蓝牙打印
        Logcat.d("-----> printTicket 没有商米、佳博打印模块，尝试蓝牙打印")
        // The Bluetooth path receives the original JSON string, not the parsed object, so the host
        // parses it again itself.
        callBack.invoke(WebType.BluePrintText, json)
    }

    /**
     * 图片下载
     */
    @JavascriptInterface
    fun downloadImage(imageUrl: String, fileName: String = "") {
        Logcat.i("AndroidInterface", "=== 开始图片下载流程 ===")
        Logcat.i("AndroidInterface", "输入参数 - imageUrl: $imageUrl, fileName: $fileName")
        AppLogger.download("AndroidInterface", "开始下载", "url=$imageUrl, fileName=$fileName")

        // An empty URL is logged to AppLogger as a download error with an
        // IllegalArgumentException, so it appears in the same error log as real failures.
        if (TextUtils.isEmpty(imageUrl)) {
            Logcat.e("AndroidInterface", "图片URL为空，下载终止")
            AppLogger.downloadError("AndroidInterface", imageUrl, fileName, IllegalArgumentException("empty imageUrl"))
            AppUtil.toastS("图片URL不能为空")
            return
        }

        Logcat.i("AndroidInterface", "参数验证通过，开始下载流程")
        
        // 记录当前设备信息
        Logcat.i("AndroidInterface", "当前设备Android版本: ${android.os.Build.VERSION.SDK_INT}")
        Logcat.i("AndroidInterface", "设备型号: ${android.os.Build.MODEL}")

        // 检查是否为base64格式
        if (imageUrl.startsWith("data:image/")) {
            Logcat.i("AndroidInterface", "检测到data:image格式，使用base64解码方式")
            // 处理base64图片
            startBase64ImageDownload(imageUrl, fileName)
        } else {
            Logcat.i("AndroidInterface", "检测到普通URL格式，使用网络下载方式")
            // 处理网络图片
            startImageDownload(imageUrl, fileName)
        }
    }

    /**
     * 处理base64图片下载
     */
    private fun startBase64ImageDownload(base64Data: String, fileName: String) {
        Logcat.i("AndroidInterface", "=== 开始处理base64图片下载 ===")
        
        // 使用协程执行base64解码和文件保存操作
        coroutineScope.launch {
            try {
                Logcat.i("AndroidInterface", "协程启动成功，开始处理base64图片")
                
                // 处理文件名
                val finalFileName = when {
                    fileName.isNotEmpty() -> {
                        val processedName = if (!fileName.contains(".")) {
                            "$fileName.png"
                        } else {
                            fileName
                        }
                        Logcat.i("AndroidInterface", "使用自定义文件名: $fileName -> 处理后: $processedName")
                        processedName
                    }
                    else -> {
                        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                        val randomNum = Random().nextInt(1000)
                        val autoFileName = "image_${timestamp}_${randomNum}.png"
                        Logcat.i("AndroidInterface", "自动生成文件名: $autoFileName")
                        autoFileName
                    }
                }
                
                Logcat.i("AndroidInterface", "最终文件名确定: $finalFileName")
                AppLogger.download("AndroidInterface", "开始下载(base64)", "outFile=$finalFileName")
                AppUtil.toastS("开始保存图片...")
                Logcat.i("AndroidInterface", "已显示保存开始提示")

                // 解析base64数据
                val base64Str = if (base64Data.contains(",")) {
                    // 如果包含逗号分隔符，取逗号后面的部分
                    base64Data.substring(base64Data.indexOf(",") + 1)
                } else {
                    // 直接使用整个字符串
                    base64Data
                }
                
                Logcat.i("AndroidInterface", "base64数据长度: ${base64Str.length}")
                
                // 解码base64
                val imageBytes = android.util.Base64.decode(base64Str, android.util.Base64.DEFAULT)
                Logcat.i("AndroidInterface", "解码后的图片数据大小: ${imageBytes.size} bytes")
                
                // With no helper there is no directory to write into, so the save is aborted
                // through the shared catch block.
                val fileStorageHelper = getFileStorageHelper() ?: throw Exception("无法获取存储目录")
                val downloadsDir = fileStorageHelper.getBestStorageDirectory()
                Logcat.i("AndroidInterface", "存储目录: ${downloadsDir.absolutePath}")
                
                // 保存文件
                val outputFile = File(downloadsDir, finalFileName)
                // A name such as "../x.png" resolves outside downloadsDir and is rejected before
                // any bytes are written.
                if (!isInsideDirectory(downloadsDir, outputFile)) {
                    throw Exception("文件名无效: $finalFileName")
                }
                Logcat.i("AndroidInterface", "目标文件路径: ${outputFile.absolutePath}")
                
                // writeBytes replaces an existing file with the same name instead of adding a new
                // one.
                outputFile.writeBytes(imageBytes)
                Logcat.i("AndroidInterface", "文件写入成功")
                
                // 验证文件是否存在
                if (outputFile.exists()) {
                    Logcat.i("AndroidInterface", "文件创建成功，大小: ${outputFile.length()} bytes")
                    AppLogger.download("AndroidInterface", "下载完成(base64)", "file=${outputFile.absolutePath}")
                    
                    // 显示成功提示
                    val path = outputFile.absolutePath
                    // The dialog shows the absolute path of the written file. The dialog method
                    // finds the activity and switches to the UI thread itself.
                    showDownloadSuccessDialog(finalFileName, path)
                } else {
                    throw Exception("文件创建失败")
                }
                
            } catch (e: Exception) {
                Logcat.e("AndroidInterface", "=== base64图片处理异常 ===")
                Logcat.e("AndroidInterface", "异常类型: ${e.javaClass.simpleName}")
                Logcat.e("AndroidInterface", "异常消息: ${e.message}")
                Logcat.e("AndroidInterface", "异常堆栈: ${Log.getStackTraceString(e)}")
                
                // The full base64 input, not just the file name, is passed to the error log.
                AppLogger.downloadError("AndroidInterface", base64Data, fileName, e)
                AppUtil.toastS("图片保存失败: ${e.message}")
            }
        }
        
        // This runs right after launch returns, usually before the coroutine body has executed, so
        // it marks only that the save was scheduled.
        Logcat.i("AndroidInterface", "startBase64ImageDownload方法执行完成")
    }

    /**
     * 判断文件是否位于指定目录之内
     */
    private fun isInsideDirectory(dir: File, file: File): Boolean {
        // Canonical paths resolve ".." and symbolic links before the comparison. Adding the
        // separator to the prefix stops a sibling such as "/data/dl2/x" from matching the
        // directory "/data/dl".
        val basePath = dir.canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return file.canonicalPath.startsWith(prefix)
    }

    /**
     * 处理网络图片下载
     */
    private fun startImageDownload(imageUrl: String, fileName: String) {
        Logcat.i("AndroidInterface", "=== 开始执行图片下载 ===")
        
        // 使用协程执行下载
        coroutineScope.launch {
            try {
                Logcat.i("AndroidInterface", "协程启动成功，开始处理下载")
                
                // 如果没有提供文件名，自动生成一个唯一的文件名
                val finalFileName = when {
                    // Same naming rule as the base64 path, but ".jpg" is the default extension.
                    // Example: "photo" becomes "photo.jpg".
                    fileName.isNotEmpty() -> {
                        val processedName = if (!fileName.contains(".")) {
                            "$fileName.jpg"
                        } else {
                            fileName
                        }
                        Logcat.i("AndroidInterface", "使用自定义文件名: $fileName -> 处理后: $processedName")
                        processedName
                    }
                    else -> {
                        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                        val randomNum = Random().nextInt(1000)
                        val autoFileName = "image_${timestamp}_${randomNum}.jpg"
                        Logcat.i("AndroidInterface", "自动生成文件名: $autoFileName")
                        autoFileName
                    }
                }
                
                Logcat.i("AndroidInterface", "最终文件名确定: $finalFileName")
                Logcat.i("AndroidInterface", "开始调用DownLoadManager.downLoad")
                
                AppLogger.download("AndroidInterface", "开始下载(调用底层)", "url=$imageUrl, outFile=$finalFileName")
                AppUtil.toastS("开始下载图片...")
                Logcat.i("AndroidInterface", "已显示下载开始提示")
                
                // The three lambdas are, in order, the error, progress and success handlers. The
                // catch below sees only exceptions thrown synchronously by this call, not failures
                // reported through the error lambda.
                DownLoadManager.downLoad(
                    imageUrl,
                    finalFileName,
                    { error ->
                        Logcat.e("AndroidInterface", "=== 下载失败回调 ===")
                        Logcat.e("AndroidInterface", "异常类型: ${error.javaClass.simpleName}")
                        Logcat.e("AndroidInterface", "异常消息: ${error.message}")
                        Logcat.e("AndroidInterface", "异常堆栈: ${Log.getStackTraceString(error)}")
                        
                        AppLogger.downloadError("AndroidInterface", imageUrl, finalFileName, error)
                        AppUtil.toastS("图片下载失败: ${error.message}")
                    },
                    { downloaded, total, percent ->
                        Logcat.d("AndroidInterface", "下载进度: $percent%, 已下载: $downloaded/$total bytes")
                    },
                    { fileName ->
                        Logcat.i("AndroidInterface", "=== 下载成功回调 ===")
                        Logcat.i("AndroidInterface", "下载完成的文件名: $fileName")
                        
                        // 获取实际保存路径
                        val actualSavePath = getSavedFilePath(fileName)
                        Logcat.i("AndroidInterface", "获取到的保存路径: $actualSavePath")
                        
                        AppLogger.download("AndroidInterface", "下载完成", "file=$actualSavePath")
                        
                        // 使用成功对话框显示下载成功
                        val successMessage = "图片下载完成！\n文件名: $fileName\n保存路径: $actualSavePath"
                        Logcat.i("AndroidInterface", "准备显示成功信息: $successMessage")
                        showDownloadSuccessDialog(fileName, actualSavePath)
                    }
                )
                
                Logcat.i("AndroidInterface", "DownLoadManager.downLoad调用完成")
                
            } catch (e: Exception) {
                Logcat.e("AndroidInterface", "=== 下载流程异常 ===")
                Logcat.e("AndroidInterface", "异常类型: ${e.javaClass.simpleName}")
                Logcat.e("AndroidInterface", "异常消息: ${e.message}")
                Logcat.e("AndroidInterface", "异常堆栈: ${Log.getStackTraceString(e)}")
                
                AppLogger.downloadError("AndroidInterface", imageUrl, fileName, e)
                AppUtil.toastS("图片下载异常: ${e.message}")
            }
        }
        
        Logcat.i("AndroidInterface", "startImageDownload方法执行完成")
    }
    
    /**
     * 获取保存文件的路径
     */
    private fun getSavedFilePath(fileName: String): String {
        Logcat.i("AndroidInterface", "=== 获取文件保存路径 ===")
        Logcat.i("AndroidInterface", "输入文件名: $fileName")
        
        // The placeholder "未知路径" is returned when there is no helper or when resolving the
        // directory throws. Otherwise the joined path is returned even if the file does not exist,
        // since existence is only logged.
        val helper = getFileStorageHelper()
        if (helper != null) {
            Logcat.i("AndroidInterface", "FileStorageHelper获取成功")
            try {
                val bestStorageDir = helper.getBestStorageDirectory()
                Logcat.i("AndroidInterface", "最佳存储目录: ${bestStorageDir.absolutePath}")
                Logcat.i("AndroidInterface", "目录是否存在: ${bestStorageDir.exists()}")
                Logcat.i("AndroidInterface", "目录是否可读: ${bestStorageDir.canRead()}")
                Logcat.i("AndroidInterface", "目录是否可写: ${bestStorageDir.canWrite()}")
                
                val file = File(bestStorageDir, fileName)
                val fullPath = file.absolutePath
                Logcat.i("AndroidInterface", "完整文件路径: $fullPath")
                Logcat.i("AndroidInterface", "文件是否存在: ${file.exists()}")
                
                return fullPath
            } catch (e: Exception) {
                Logcat.e("AndroidInterface", "获取保存路径时发生异常")
                Logcat.e("AndroidInterface", "异常类型: ${e.javaClass.simpleName}")
                Logcat.e("AndroidInterface", "异常消息: ${e.message}")
                Logcat.e("AndroidInterface", "异常堆栈: ${Log.getStackTraceString(e)}")
                return "未知路径"
            }
        } else {
            Logcat.e("AndroidInterface", "FileStorageHelper获取失败")
            return "未知路径"
        }
    }
    
    /**
     * 显示下载成功对话框
     */
    private fun showDownloadSuccessDialog(fileName: String, filePath: String) {
        Logcat.i("AndroidInterface", "=== 显示下载成功对话框 ===")
        Logcat.i("AndroidInterface", "文件名: $fileName")
        Logcat.i("AndroidInterface", "文件路径: $filePath")
        
        // Callers may be on any thread, so the dialog is built inside runOnUiThread. In every
        // failure branch (no activity, exception during scheduling, activity gone by the time the
        // block runs, exception while building) the user still gets a completion toast.
        val activity = getCurrentActivity()
        if (activity != null) {
            Logcat.i("AndroidInterface", "当前Activity获取成功")
            Logcat.i("AndroidInterface", "Activity类名: ${activity.javaClass.simpleName}")
            Logcat.i("AndroidInterface", "Activity是否结束: ${activity.isFinishing}")
            Logcat.i("AndroidInterface", "Activity是否销毁: ${activity.isDestroyed}")
            
            try {
                Logcat.i("AndroidInterface", "准备在UI线程中显示对话框")
                activity.runOnUiThread {
                    try {
                        Logcat.i("AndroidInterface", "UI线程执行开始")
                        // The positive button only logs. The negative button hands the path to
                        // openFileInFileManager.
                        val dialog = AlertDialog.Builder(activity)
                            .setTitle("下载完成")
                            .setMessage("图片下载成功！\n\n文件名: $fileName\n保存路径: $filePath")
                            .setPositiveButton("确定") { _, _ ->
                                Logcat.i("AndroidInterface", "用户点击了确定按钮")
                            }
                            .setNegativeButton("查看文件") { _, _ ->
                                Logcat.i("AndroidInterface", "用户点击了查看文件按钮")
                                // 尝试打开文件管理器或查看文件
                                openFileInFileManager(filePath)
                            }
                            .create()
                        
                        Logcat.i("AndroidInterface", "对话框创建成功")
                        
                        // 确保Activity仍然有效
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            Logcat.i("AndroidInterface", "Activity状态正常，显示对话框")
                            dialog.show()
                            Logcat.i("AndroidInterface", "下载成功对话框已显示")
                        } else {
                            Logcat.w("AndroidInterface", "Activity已销毁，无法显示对话框")
                            // 如果Activity无效，使用Toast作为备选
                            AppUtil.toastS("图片下载完成！文件名: $fileName")
                        }
                    } catch (e: Exception) {
                        Logcat.e("AndroidInterface", "UI线程中显示对话框时发生异常")
                        Logcat.e("AndroidInterface", "异常类型: ${e.javaClass.simpleName}")
                        Logcat.e("AndroidInterface", "异常消息: ${e.message}")
                        Logcat.e("AndroidInterface", "异常堆栈: ${Log.getStackTraceString(e)}")
                        // 如果UI线程中出现异常，使用Toast作为备选
                        AppUtil.toastS("图片下载完成！文件名: $fileName")
                    }
                }
                Logcat.i("AndroidInterface", "runOnUiThread调用完成")
            } catch (e: Exception) {
                Logcat.e("AndroidInterface", "显示下载成功对话框失败")
                Logcat.e("AndroidInterface", "异常类型: ${e.javaClass.simpleName}")
                Logcat.e("AndroidInterface", "异常消息: ${e.message}")
                Logcat.e("AndroidInterface", "异常堆栈: ${Log.getStackTraceString(e)}")
                // 如果对话框显示失败，使用Toast作为备选
                AppUtil.toastS("图片下载完成！文件名: $fileName")
            }
        } else {
            Logcat.w("AndroidInterface", "无法获取当前Activity，无法显示下载成功对话框")
            // 如果无法获取Activity，直接使用Toast
            AppUtil.toastS("图片下载完成！文件名: $fileName")
        }
    }
    
    /**
     * 在文件管理器中打开文件位置
     */
    private fun openFileInFileManager(filePath: String) {
        Logcat.i("AndroidInterface", "=== 打开文件管理器 ===")
        Logcat.i("AndroidInterface", "文件路径: $filePath")
        
        // A current activity is required only as the context for FileProvider. The viewer itself
        // is started through acontext.
        val activity = getCurrentActivity()
        if (activity != null) {
            Logcat.i("AndroidInterface", "当前Activity获取成功，准备打开文件")
            try {
                val file = File(filePath)
                Logcat.i("AndroidInterface", "文件对象创建成功")
                Logcat.i("AndroidInterface", "文件是否存在: ${file.exists()}")
                Logcat.i("AndroidInterface", "文件大小: ${file.length()} bytes")
                Logcat.i("AndroidInterface", "文件是否可读: ${file.canRead()}")
                
                // A missing file produces a toast instead of an intent. This can happen when
                // getSavedFilePath returned a guessed path or its placeholder.
                if (file.exists()) {
                    Logcat.i("AndroidInterface", "文件存在，准备创建Intent")
                    val intent = Intent(Intent.ACTION_VIEW)
                    // The authority must match a FileProvider declared for this package.
                    // getUriForFile throws IllegalArgumentException when the file lies outside
                    // that provider's configured paths, and the catch below reports it with a
                    // toast.
                    val fileUri = FileProvider.getUriForFile(activity, "${activity.packageName}.file_provider", file)
                    
                    // 设置图片MIME类型
                    val mimeType = "image/*"
                    intent.setDataAndType(fileUri, mimeType)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    
                    Logcat.i("AndroidInterface", "Intent创建成功，准备启动Activity")
                    Logcat.i("AndroidInterface", "Intent Action: ${intent.action}")
                    Logcat.i("AndroidInterface", "Intent Data: ${intent.data}")
                    Logcat.i("AndroidInterface", "Intent Type: ${intent.type}")
                    
                    acontext.startActivity(intent)
                    Logcat.i("AndroidInterface", "文件查看Activity启动成功")
                } else {
                    Logcat.w("AndroidInterface", "文件不存在: $filePath")
                    AppUtil.toastS("文件不存在: $filePath")
                }
            } catch (e: Exception) {
                Logcat.e("AndroidInterface", "打开文件失败")
                Logcat.e("AndroidInterface", "异常类型: ${e.javaClass.simpleName}")
                Logcat.e("AndroidInterface", "异常消息: ${e.message}")
                Logcat.e("AndroidInterface", "异常堆栈: ${Log.getStackTraceString(e)}")
                AppUtil.toastS("无法打开文件: ${e.message}")
            }
        } else {
            Logcat.w("AndroidInterface", "无法获取当前Activity，无法打开文件管理器")
            AppUtil.toastS("无法打开文件: $filePath")
        }
    }
}
