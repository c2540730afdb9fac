/*
 * Buffers formatted log lines in memory, appends them to a dated file in a caller-given directory,
 * and echoes each message to Android's system log. init must run first: it picks the file, prunes
 * old files, starts a task that flushes every 5 seconds, and only then sets the flag that lets log
 * and flushLogs act. Each level-specific method builds a message and hands it to log, which adds
 * it to the shared buffer and flushes at 100 lines; crash and downloadError flush at once. Before
 * a write, flushLogs switches to a new timestamped file once the current one is past 10MB.
 */
package com.android.smartparking.utils

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * 应用日志管理器
 * 提供完整的日志记录、轮转、清理功能
 */
object AppLogger {

    private const val TAG = "AppLogger"
    /**
     * Size is checked only before a write, so a file can grow past this by one batch; rotation
     * needs length strictly greater.
     */
    private const val MAX_LOG_FILE_SIZE = 10 * 1024 * 1024 // 10MB
    /**
     * Applied only by cleanOldLogs during init; with 13 matching files, the 3 oldest by
     * modification time are deleted.
     */
    private const val MAX_LOG_FILES = 10 // 保留10个日志文件
    /**
     * When the buffer reaches this count, log flushes on the caller's own thread.
     */
    private const val LOG_BUFFER_SIZE = 100 // 日志缓冲区大小

    /**
     * These lateinit fields are set only by init, so the getters, getLogFiles and clearAllLogs
     * must not be called before it.
     */
    private lateinit var context: Context
    private lateinit var logDir: File
    private lateinit var currentLogFile: File
    private lateinit var scheduledExecutor: ScheduledExecutorService
    /**
     * Guarded by its own monitor; log, flushLogs and the scheduled task all lock on it.
     */
    private val logBuffer = mutableListOf<String>()
    /**
     * SimpleDateFormat is not thread-safe, so log formats timestamps under this formatter's own
     * lock.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
    /**
     * Gives the day part of file names; the file chosen at init keeps collecting lines past
     * midnight until a rotation or the next init.
     */
    private val fileDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    /**
     * Checked by log and flushLogs; calls before init or after shutdown are dropped without error.
     */
    private var isInitialized = false

    /**
     * 初始化日志管理器
     */
    fun init(context: Context, logDir: File) {
        // Holding the application context keeps this long-lived object from retaining an Activity.
        this.context = context.applicationContext
        this.logDir = logDir

        // 创建当前日志文件
        currentLogFile = File(logDir, "app_${fileDateFormat.format(Date())}.log")

        // 确保日志目录存在
        if (!logDir.exists()) {
            logDir.mkdirs()
        }

        // 清理旧日志文件
        cleanOldLogs()

        // 启动定时写入任务
        startScheduledWrite()

        // Set before the messages below, or log would drop them.
        isInitialized = true
        i(TAG, "AppLogger初始化完成")
        i(TAG, "日志目录: ${logDir.absolutePath}")
        i(TAG, "当前日志文件: ${currentLogFile.name}")
    }

    /**
     * 记录DEBUG级别日志
     */
    fun d(tag: String, message: String) {
        log(LogLevel.DEBUG, tag, message)
    }

    /**
     * 记录INFO级别日志
     */
    fun i(tag: String, message: String) {
        log(LogLevel.INFO, tag, message)
    }

    /**
     * 记录WARN级别日志
     */
    fun w(tag: String, message: String) {
        log(LogLevel.WARN, tag, message)
    }

    /**
     * 记录ERROR级别日志
     */
    fun e(tag: String, message: String) {
        log(LogLevel.ERROR, tag, message)
    }

    /**
     * 记录ERROR级别日志（带异常信息）
     */
    fun e(tag: String, message: String, throwable: Throwable?) {
        // With a null throwable only the message is logged.
        val fullMessage = if (throwable != null) {
            "$message\n${Log.getStackTraceString(throwable)}"
        } else {
            message
        }
        log(LogLevel.ERROR, tag, fullMessage)
    }

    /**
     * 记录CRASH级别日志
     */
    fun crash(tag: String, message: String, throwable: Throwable?) {
        // Log.getStackTraceString returns an empty string for a null throwable, so the header and
        // message still go out.
        val fullMessage = "=== CRASH LOG ===\n$message\n${Log.getStackTraceString(throwable)}"
        log(LogLevel.CRASH, tag, fullMessage)
        // 崩溃日志立即写入
        flushLogs()
    }

    /**
     * 记录性能监控日志
     */
    fun performance(tag: String, operation: String, duration: Long) {
        val message = "性能监控: $operation 耗时 ${duration}ms"
        log(LogLevel.PERFORMANCE, tag, message)
    }

    /**
     * 记录网络请求日志
     */
    fun network(tag: String, url: String, method: String, responseCode: Int, duration: Long) {
        val message = "网络请求: $method $url - 状态码: $responseCode, 耗时: ${duration}ms"
        log(LogLevel.NETWORK, tag, message)
    }

    /**
     * 记录用户操作日志
     */
    fun userAction(tag: String, action: String, details: String? = null) {
        val message = "用户操作: $action${if (details != null) " - $details" else ""}"
        log(LogLevel.USER_ACTION, tag, message)
    }

    /**
     * 记录系统事件日志
     */
    fun systemEvent(tag: String, event: String, details: String? = null) {
        val message = "系统事件: $event${if (details != null) " - $details" else ""}"
        log(LogLevel.SYSTEM_EVENT, tag, message)
    }

    /**
     * With two arguments Kotlin picks this overload over the one with a default parameter; it
     * passes null, so no " - details" suffix is added.
     */
    fun systemEvent(tag: String, event: String) {
        systemEvent(tag, event, null)
    }

    fun userAction(tag: String, action: String) {
        userAction(tag, action, null)
    }

    /**
     * Logs a duration of 0ms.
     */
    fun performance(tag: String, operation: String) {
        performance(tag, operation, 0L)
    }

    /**
     * 记录下载相关日志
     */
    fun download(tag: String, operation: String, details: String? = null) {
        val message = "下载操作: $operation${if (details != null) " - $details" else ""}"
        log(LogLevel.DOWNLOAD, tag, message)
    }

    /**
     * 记录下载异常日志
     */
    fun downloadError(tag: String, url: String, targetFile: String, error: Throwable) {
        // Only the exception message is kept, not its stack trace; a null message shows as "null".
        val message = "下载异常: URL=$url, 目标文件=$targetFile, 错误=${error.message}"
        log(LogLevel.DOWNLOAD_ERROR, tag, message)
        // 下载异常立即写入
        flushLogs()
    }

    /**
     * 核心日志记录方法
     */
    private fun log(level: LogLevel, tag: String, message: String) {
        if (!isInitialized) return

        // SimpleDateFormat is not thread-safe, so formatting happens under the formatter's lock.
        val timestamp = synchronized(dateFormat) { dateFormat.format(Date()) }
        val threadName = Thread.currentThread().name
        val processId = android.os.Process.myPid()
        val threadId = android.os.Process.myTid()

        // Produces e.g. "[<timestamp>] [INFO] [Tag] P:1234 T:1240 [main] text", with the enum name
        // as the level.
        val logLine = buildString {
            append("[$timestamp] ")
            append("[$level] ")
            append("[$tag] ")
            append("P:$processId T:$threadId ")
            append("[${threadName}] ")
            append(message)
        }

        // 添加到缓冲区
        synchronized(logBuffer) {
            logBuffer.add(logLine)

            // 缓冲区满了就写入
            if (logBuffer.size >= LOG_BUFFER_SIZE) {
                // flushLogs locks logBuffer again; the lock is reentrant, so this same thread gets
                // it.
                flushLogs()
            }
        }

        // 同时输出到系统日志
        when (level) {
            LogLevel.DEBUG -> Log.d(tag, message)
            LogLevel.INFO -> Log.i(tag, message)
            LogLevel.WARN -> Log.w(tag, message)
            LogLevel.ERROR -> Log.e(tag, message)
            LogLevel.CRASH -> Log.e(tag, message)
            LogLevel.PERFORMANCE -> Log.d(tag, message)
            LogLevel.NETWORK -> Log.i(tag, message)
            LogLevel.USER_ACTION -> Log.i(tag, message)
            LogLevel.SYSTEM_EVENT -> Log.i(tag, message)
            LogLevel.DOWNLOAD -> Log.i(tag, message)
            LogLevel.DOWNLOAD_ERROR -> Log.e(tag, message)
        }
    }

    /**
     * 强制写入所有缓冲区日志到文件
     */
    fun flushLogs() {
        if (!isInitialized) return

        synchronized(logBuffer) {
            // Returning here also releases the lock.
            if (logBuffer.isEmpty()) return

            try {
                // 检查文件大小，如果超过最大值则轮转
                if (currentLogFile.exists() && currentLogFile.length() > MAX_LOG_FILE_SIZE) {
                    // A file at 10MB plus one byte makes the whole pending batch go to the new
                    // file.
                    rotateLogFile()
                }

                // true opens in append mode, so earlier lines in the file stay.
                FileWriter(currentLogFile, true).use { writer ->
                    logBuffer.forEach { logLine ->
                        writer.write(logLine)
                        writer.write("\n")
                    }
                    writer.flush()
                }

                // Cleared only after a successful write; on IOException the lines stay and are
                // retried next flush, so the buffer can hold more than 100.
                logBuffer.clear()

            } catch (e: IOException) {
                Log.e(TAG, "写入日志文件失败", e)
            }
        }
    }

    /**
     * 轮转日志文件
     */
    private fun rotateLogFile() {
        val timestamp = System.currentTimeMillis()
        // The millisecond suffix keeps the name apart from the day's base file while still
        // matching the app_*.log filter.
        val newFileName = "app_${fileDateFormat.format(Date())}_${timestamp}.log"
        currentLogFile = File(logDir, newFileName)

        // Runs inside flushLogs; the reentrant lock lets this notice join the buffer, and it is
        // written to the new file.
        i(TAG, "日志文件轮转: $newFileName")
    }

    /**
     * 清理旧日志文件
     */
    private fun cleanOldLogs() {
        try {
            // listFiles returns null when the directory can't be listed, and then nothing is
            // deleted.
            val logFiles = logDir.listFiles { file ->
                file.isFile && file.name.startsWith("app_") && file.name.endsWith(".log")
            } ?: return

            // 按修改时间排序
            logFiles.sortBy { it.lastModified() }

            // 删除超出最大数量的旧文件
            if (logFiles.size > MAX_LOG_FILES) {
                val filesToDelete = logFiles.take(logFiles.size - MAX_LOG_FILES)
                for (file in filesToDelete) {
                    if (file.delete()) {
                        Log.d(TAG, "删除旧日志文件: ${file.name}")
                    }
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "清理旧日志文件失败", e)
        }
    }

    /**
     * 启动定时写入任务
     */
    private fun startScheduledWrite() {
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor()
        // Starts 5 s after init, then 5 s after each run ends; exceptions are caught because an
        // uncaught one stops all later runs.
        scheduledExecutor.scheduleWithFixedDelay({
            try {
                flushLogs()
            } catch (e: Exception) {
                Log.e(TAG, "定时写入日志失败", e)
            }
        }, 5, 5, TimeUnit.SECONDS) // 每5秒写入一次
    }

    /**
     * 获取所有日志文件
     */
    fun getLogFiles(): List<File> {
        // Newest first; empty when listing fails.
        return logDir.listFiles { file ->
            file.isFile && file.name.startsWith("app_") && file.name.endsWith(".log")
        }?.sortedByDescending { it.lastModified() } ?: emptyList()
    }

    /**
     * 获取当前日志文件路径
     */
    fun getCurrentLogFilePath(): String {
        return currentLogFile.absolutePath
    }

    /**
     * 获取日志目录路径
     */
    fun getLogDirectoryPath(): String {
        return logDir.absolutePath
    }

    /**
     * 清理所有日志文件
     */
    fun clearAllLogs() {
        try {
            // The current file is deleted too; the next flush recreates it, starting with the
            // message logged below.
            val logFiles = getLogFiles()
            for (file in logFiles) {
                if (file.delete()) {
                    Log.d(TAG, "删除日志文件: ${file.name}")
                }
            }

            i(TAG, "所有日志文件已清理")

        } catch (e: Exception) {
            Log.e(TAG, "清理日志文件失败", e)
        }
    }

    /**
     * 关闭日志管理器
     */
    fun shutdown() {
        try {
            // 最后一次写入所有日志
            flushLogs()

            // 关闭定时任务
            scheduledExecutor.shutdown()
            // Waits up to 5 s for a running flush, then interrupts it.
            if (!scheduledExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                scheduledExecutor.shutdownNow()
            }

            // Cleared last; from here log and flushLogs do nothing until init runs again, which
            // creates a new executor.
            isInitialized = false

        } catch (e: Exception) {
            Log.e(TAG, "关闭日志管理器失败", e)
        }
    }

    /**
     * 日志级别枚举
     */
    enum class LogLevel {
        DEBUG,      // 调试信息
        INFO,       // 一般信息
        WARN,       // 警告信息
        ERROR,      // 错误信息
        CRASH,      // 崩溃信息
        PERFORMANCE, // 性能监控
        NETWORK,    // 网络请求
        USER_ACTION, // 用户操作
        SYSTEM_EVENT, // 系统事件
        DOWNLOAD,   // 下载相关
        DOWNLOAD_ERROR // 下载错误
    }
}
