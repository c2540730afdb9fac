/*
 * Sets up the application process at startup. It installs a crash handler that logs and then
 * passes the exception to the previous handler, and it starts file logging using the first
 * writable directory it finds. It then binds two printer services and looks up a default printer.
 * Connection results are published into companion-object fields (mIzkcService, mSunmiService,
 * selectPrinter) that act as process-wide state; they stay null until their asynchronous callbacks
 * arrive. Both service bindings bind again when disconnected. Order in onCreate matters: logging
 * starts first so later steps can write to file, and mContext is assigned before any step that
 * reads it.
 */
package com.android.smartparking

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import com.android.common.app.BaseApplication
import com.android.common.config.ServiceConfig
import com.android.common.utils.toastS
import com.android.smartparking.utils.AppLogger
import com.android.smartparking.utils.ModelDownloadManager
import com.android.smartparking.utils.NotificationHelper
import com.android.smartparking.utils.OpenSourceVoiceUtils
import com.brirotra.library.logging.Logcat
import com.smartdevice.aidl.IZKCService
import com.sunmi.peripheral.printer.InnerPrinterCallback
import com.sunmi.peripheral.printer.InnerPrinterManager
import com.sunmi.peripheral.printer.SunmiPrinterService
import com.sunmi.printerx.PrinterSdk
import com.zy.devicelibrary.UtilsApp

class CoreApplication : BaseApplication() {
    companion object {
        /**
         * Assigned in onCreate; selectMac's getter and setter dereference it with !!, so using
         * selectMac before onCreate has run throws.
         */
        var mContext: Context? = null
        var selectMac: String = ""
            get() {
                val sp = mContext!!.getSharedPreferences("blue_add", MODE_PRIVATE)
                var mac = sp.getString("mac_addr", "")
                if (TextUtils.isEmpty(mac)) {
                    mac = ServiceConfig.BULE_TOOTH_MAC
                }
                return mac!!
            }
            set(value) {
                // apply() writes to disk in the background but updates the in-memory preferences
                // at once, so the next get already sees the new value.
                val sp = mContext!!.getSharedPreferences("blue_add", MODE_PRIVATE)
                sp.edit().putString("mac_addr", value).apply()
                field = value
            }
        /**
         * Set by mServiceConn when the AIDL service connects and reset to null on disconnect; null
         * means no connection is available.
         */
        var mIzkcService: IZKCService? = null

        /**
         * Filled by the InnerPrinterCallback on connect and reset to null on disconnect, just
         * before binding again.
         */
        var mSunmiService: SunmiPrinterService? = null

        /**
         * Written only by initPrinter's default-printer callback, and only while it is still null.
         */
        var selectPrinter: PrinterSdk.Printer? = null
    
        // 模型下载管理器
        var modelDownloadManager: ModelDownloadManager? = null
        
        // 开源语音识别工具
        var openSourceVoiceUtils: OpenSourceVoiceUtils? = null
        
        // 二维码扫描库可用性标记
        var isWeChatQRCodeAvailable = false
    }

    /**
     * True only after both the raw byte send and the language setup succeeded without
     * RemoteException; cleared on disconnect.
     */
    private var bindSuccessFlag = false

    override fun onCreate() {
        super.onCreate()
        
        // 设置全局异常处理器：记录后交给原来的处理器（结束进程）
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The earlier handler was captured first so the chain still ends in it; if none existed,
        // the lambda only logs and returns.
        Thread.setDefaultUncaughtExceptionHandler { thread, exception ->
            Logcat.e("Uncaught exception in thread ${thread.name}", exception)
            AppLogger.crash("CoreApplication", "未捕获的异常", exception)
            defaultHandler?.uncaughtException(thread, exception)
        }
        
        // A single try covers every step, so an exception in one step skips all later ones (a
        // throw in bindSunmiService leaves QR, printer, voice and notification setup undone) and
        // only logDeviceInfo runs.
        try {
            // 初始化日志管理器 - 最早初始化以确保启动日志能被记录
            logInit()
            
            // 初始化工具类
            UtilsApp.init(this)
            // Must precede bindSunmiService, which passes mContext to InnerPrinterManager.
            mContext = this

            // 初始化各种服务
            bindJiaBoService()
            bindSunmiService()
            initQrcode()
            initPrinter(this)
            initOpenSourceVoice()
            
            // 创建通知渠道
            NotificationHelper.createNotificationChannel(this)
            
            // 记录应用启动完成事件
            AppLogger.systemEvent("CoreApplication", "应用启动完成", "所有服务初始化完成")
            
        } catch (e: Exception) {
            AppLogger.e("CoreApplication", "应用初始化过程中发生异常", e)
            // 记录设备信息以便调试
            logDeviceInfo()
        }
    }

    /**
     * Builds one multi-line string of manufacturer, model, OS release, API level, app version and
     * supported ABIs, and records it as a system event. Its own try keeps a logging failure from
     * escaping onCreate's catch block.
     */
    private fun logDeviceInfo() {
        try {
            val deviceInfo = buildString {
                append("设备信息: ")
                append("${android.os.Build.MANUFACTURER} ")
                append("${android.os.Build.MODEL}\n")
                append("Android版本: ${android.os.Build.VERSION.RELEASE} ")
                append("(API ${android.os.Build.VERSION.SDK_INT})\n")
                append("应用版本: ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})\n")
                append("ABI: ${android.os.Build.SUPPORTED_ABIS.joinToString(", ")}")
            }
            AppLogger.systemEvent("CoreApplication", "设备信息", deviceInfo)
        } catch (e: Exception) {
            AppLogger.w("CoreApplication", "记录设备信息失败: ${e.message}")
        }
    }

    /**
     * Points Logcat at the directory from createLogDirectory and initialises AppLogger there. If
     * no directory is usable, neither logger gets a path and only an error goes to Logcat.
     * Exceptions are logged and swallowed, so onCreate carries on with the remaining steps.
     */
    private fun logInit() {
        try {
            val loggerBuilder = Logcat.newBuilder()
            
            // 尝试多种方案创建日志目录
            val logDir = createLogDirectory()
            
            if (logDir != null) {
                loggerBuilder.logSavePath(logDir)
                loggerBuilder.logCatLogLevel('\u0000')
                loggerBuilder.fileLogLevel('\u0004')
                
                Logcat.initialize(this, loggerBuilder.build())
                
                // 初始化AppLogger
                AppLogger.init(this, logDir)
                
                // 记录应用启动日志
                AppLogger.i("CoreApplication", "应用启动完成")
                AppLogger.i("CoreApplication", "设备信息: ${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}")
                AppLogger.i("CoreApplication", "Android版本: ${android.os.Build.VERSION.RELEASE} (API ${android.os.Build.VERSION.SDK_INT})")
                AppLogger.i("CoreApplication", "应用版本: ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
                
                Logcat.i("CoreApplication", "日志系统初始化成功，日志目录: ${logDir.absolutePath}")
                
                // 验证日志系统是否正常工作
                testLogSystem(logDir)
                
            } else {
                Logcat.e("CoreApplication", "无法创建日志目录，日志文件功能将不可用")
            }
        } catch (e: Exception) {
            Logcat.e("CoreApplication", "日志系统初始化失败: ${e.message}")
        }
    }
    
    /**
     * 创建日志目录，使用多种备用方案
     */
    private fun createLogDirectory(): java.io.File? {
        // Tries a "logs" folder under external files, then filesDir, then cacheDir, and takes the
        // first one that exists, is a directory and is writable. Each attempt has its own try, so
        // a failure falls through to the next. The mkdirs result is ignored because the check that
        // follows decides.
        return try {
            // 方案1：使用外部存储
            try {
                // Null when shared storage is unavailable, which moves straight on to internal
                // storage.
                val externalFilesDir = getExternalFilesDir("")
                if (externalFilesDir != null) {
                    val logDir = java.io.File(externalFilesDir, "logs")
                    if (!logDir.exists()) {
                        logDir.mkdirs()
                    }
                    
                    if (logDir.exists() && logDir.isDirectory && logDir.canWrite()) {
                        Logcat.i("CoreApplication", "外部存储日志目录创建成功: ${logDir.absolutePath}")
                        return logDir
                    }
                }
            } catch (e: Exception) {
                Logcat.w("CoreApplication", "外部存储目录创建失败: ${e.message}")
            }
            
            // 方案2：使用内部存储
            try {
                val logDir = java.io.File(filesDir, "logs")
                if (!logDir.exists()) {
                    logDir.mkdirs()
                }
                if (logDir.exists() && logDir.isDirectory && logDir.canWrite()) {
                    Logcat.i("CoreApplication", "内部存储日志目录创建成功: ${logDir.absolutePath}")
                    return logDir
                }
            } catch (e: Exception) {
                Logcat.w("CoreApplication", "内部存储目录创建失败: ${e.message}")
            }
            
            // 方案3：使用应用缓存目录
            try {
                val logDir = java.io.File(cacheDir, "logs")
                if (!logDir.exists()) {
                    logDir.mkdirs()
                }
                if (logDir.exists() && logDir.isDirectory && logDir.canWrite()) {
                    Logcat.i("CoreApplication", "缓存目录日志目录创建成功: ${logDir.absolutePath}")
                    return logDir
                }
            } catch (e: Exception) {
                Logcat.w("CoreApplication", "缓存目录创建失败: ${e.message}")
            }
            
            Logcat.e("CoreApplication", "所有日志目录创建方案都失败")
            // Reached only when all three locations fail the writability check.
            null
            
        } catch (e: Exception) {
            Logcat.e("CoreApplication", "创建日志目录时发生异常: ${e.message}")
            null
        }
    }

    /**
     * The callback stores the service on connect. On disconnect it clears the field and calls this
     * method again, so a new binding is attempted every time the connection drops.
     */
    private fun bindSunmiService() {
        AppLogger.i("CoreApplication", "开始绑定商米打印机服务")
        InnerPrinterManager.getInstance()
            .bindService(mContext, object : InnerPrinterCallback() {
                override fun onConnected(service: SunmiPrinterService) {
                    mSunmiService = service
                    AppLogger.i("CoreApplication", "商米打印机服务连接成功")
                }

                override fun onDisconnected() {
                    AppLogger.w("CoreApplication", "商米打印机服务连接断开，尝试重新连接")
                    mSunmiService = null
                    bindSunmiService()
                }
            })
    }

    private fun bindJiaBoService() {
        try {
            Logcat.d("-----> bindService com.zkc.aidl.all mIzkcService")
            // Setting the package makes the intent explicit, which bindService requires for
            // service intents on current Android versions.
            val serviceIntent = Intent("com.zkc.aidl.all").apply {
                setPackage("com.smartdevice.aidl")
            }
            bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            // 记录AIDL绑定异常
            Logcat.e("CoreApplication", "Service binding failed: ${e.message}")
            // 尝试延迟重连
            Handler(Looper.getMainLooper()).postDelayed({ bindJiaBoService() }, 5000)
        }
    }

    /**
     * A single connection object used for every bind, so the connect and disconnect callbacks
     * always update the same companion fields.
     */
    private val mServiceConn: ServiceConnection = object : ServiceConnection {
        // 当服务连接成功时会调用
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Logcat.d("-----> onServiceConnected mIzkcService  --in")
            AppLogger.i("CoreApplication", "AIDL服务连接成功，服务名称: $name")
            
            // 使用AIDL实例IZKCService的asInterface方法将返回的IBinder转换为AIDL接口
            mIzkcService = IZKCService.Stub.asInterface(service)

            Logcat.d("-----> onServiceConnected mIzkcService mIzkcService === null ${mIzkcService != null}")

            // asInterface returns null for a null binder, so configuration runs only when a usable
            // interface was obtained.
            if (null != mIzkcService) {
                try {
                    toastS("service_bind_success")
                    AppLogger.i("CoreApplication", "AIDL服务绑定成功")
                } catch (e: RemoteException) {
                    AppLogger.e("CoreApplication", "AIDL服务调用失败", e)
                    e.printStackTrace()
                }
                // The flag is set only after the raw bytes and printer language are sent.
                try {
                    // The bytes go out unchanged on the "print" channel before the code page is
                    // set. If either call throws RemoteException, the error is logged and
                    // bindSuccessFlag stays false.
                    val byte = byteArrayOf(0x1b, 0x23, 0x23, 0x43, 0x44, 0x54, 0x59, 0x02)
                    mIzkcService?.sendRAWData("print",byte)
                    mIzkcService?.setPrinterLanguage("CP1251", 0x22)
                    bindSuccessFlag = true
                } catch (e: RemoteException) {
                    AppLogger.e("CoreApplication", "AIDL服务调用失败", e)
                }

                Logcat.d("-----> onServiceConnected done")
                AppLogger.i("CoreApplication", "AIDL服务配置完成")
            }
        }

        // 当服务意外断开连接时调用
        override fun onServiceDisconnected(name: ComponentName) {
            // Asks for a new binding, then resets the shared state and shows the failure toast; a
            // later onServiceConnected sets the field and flag again.
            Log.e("client", "onServiceDisconnected")
            Logcat.d("-----> onServiceDisconnected mIzkcService name $name")
            AppLogger.w("CoreApplication", "AIDL服务连接断开，服务名称: $name")
            // 尝试重新连接
            bindJiaBoService()
            mIzkcService = null
            bindSuccessFlag = false
            toastS("service_bind_fail")
        }
    }

    /**
     * 初始化二维码功能
     * 
     * 使用ZXing二维码扫描库
     */
    private fun initQrcode() {          
        // Whether or not the try succeeds, isWeChatQRCodeAvailable ends false.
        try {
            // 使用ZXing二维码扫描库
            AppLogger.i("CoreApplication", "使用ZXing二维码扫描库")
            
            // 不使用微信二维码库
            isWeChatQRCodeAvailable = false
            
            AppLogger.i("CoreApplication", "ZXing二维码扫描库已就绪")
            
        } catch (e: Exception) {
            AppLogger.e("CoreApplication", "二维码扫描功能初始化失败", e)
            isWeChatQRCodeAvailable = false
        }
    }

    private fun initPrinter(context: Context) {
        try {
            // The default-printer callback fills selectPrinter only if nothing has set it yet, so
            // an earlier choice is kept. The printer-list callback does nothing. Any exception
            // from the SDK is caught without logging.
            PrinterSdk.getInstance().getPrinter(context, object : PrinterSdk.PrinterListen {
                override fun onDefPrinter(printer: PrinterSdk.Printer?) {
                    if (selectPrinter == null) {
                        selectPrinter = printer
                    }
                }

                override fun onPrinters(printers: MutableList<PrinterSdk.Printer>?) {
                }
            })
        } catch (e: Exception) {

        }
    }
    
    /**
     * 初始化开源语音识别功能
     */
    private fun initOpenSourceVoice() {
        // This step has no try of its own, so a constructor exception here goes to onCreate's
        // catch and skips creating the notification channel.
        openSourceVoiceUtils = OpenSourceVoiceUtils(this)
        modelDownloadManager = ModelDownloadManager(this)
    }

    
    /**
     * 测试日志系统是否正常工作
     */
    private fun testLogSystem(logDir: java.io.File) {
        // Writes entries at each level through both loggers and flushes AppLogger. It then looks
        // in logDir for files named app_*.log and checks that the most recently modified one is
        // non-empty. The result is only logged and nothing is returned, so a failed check never
        // stops startup.
        try {
            // 测试AppLogger
            AppLogger.i("CoreApplication", "=== 日志系统测试开始 ===")
            AppLogger.d("CoreApplication", "这是一条调试日志")
            AppLogger.w("CoreApplication", "这是一条警告日志")
            AppLogger.e("CoreApplication", "这是一条错误日志")
            AppLogger.systemEvent("CoreApplication", "系统事件测试", "日志系统初始化完成")
            AppLogger.userAction("CoreApplication", "用户操作测试", "应用启动")
            
            // 测试Logcat
            Logcat.i("CoreApplication", "Logcat测试: 信息日志")
            Logcat.d("CoreApplication", "Logcat测试: 调试日志")
            Logcat.w("CoreApplication", "Logcat测试: 警告日志")
            Logcat.e("CoreApplication", "Logcat测试: 错误日志")
            
            // 强制刷新缓冲区
            AppLogger.flushLogs()
            
            // 检查日志文件是否存在
            val logFiles = logDir.listFiles { file ->
                file.isFile && file.name.startsWith("app_") && file.name.endsWith(".log")
            }
            
            if (!logFiles.isNullOrEmpty()) {
                // Picks the file with the largest lastModified; for example, app_a.log at 100 and
                // app_b.log at 200 gives app_b.log.
                val latestLogFile = logFiles.maxByOrNull { it.lastModified() }
                if (latestLogFile != null && latestLogFile.exists() && latestLogFile.length() > 0) {
                    Logcat.i("CoreApplication", "日志系统测试成功！日志文件: ${latestLogFile.name}, 大小: ${latestLogFile.length()} bytes")
                    AppLogger.i("CoreApplication", "日志系统测试完成，文件写入正常")
                } else {
                    Logcat.w("CoreApplication", "日志系统测试: 日志文件存在但为空")
                }
            } else {
                Logcat.w("CoreApplication", "日志系统测试: 未找到日志文件")
            }
            
        } catch (e: Exception) {
            Logcat.e("CoreApplication", "日志系统测试失败: ${e.message}")
        }
    }


    /**
     * OpenCV库已移除，此方法不再使用
     */
    @Deprecated("OpenCV库已移除，此方法不再使用")
    private fun isOpenCVAvailable(): Boolean {
        // Always returns false, whatever the device state.
        return false
    }

}
