/*
 * Checks whether the app can write log files by probing three candidate logs directories
 * (app-specific external files, internal files and cache), writing a small test file in each
 * usable one, checking two logger flags and finally appending a test log line to the best
 * directory. Each run creates one mutable LogSystemDiagnosisResult and passes it to each private
 * step in turn. Every step reads flags set by earlier steps and fills in its own, so the steps
 * must run in the order diagnoseLogSystem calls them. Each step catches its own exceptions, logs a
 * warning and leaves fields it did not reach at their defaults. generateDiagnosisReport runs a
 * fresh diagnosis and turns the result into a multi-line text report with suggestions.
 */
package com.android.smartparking.utils

import android.content.Context
import com.brirotra.library.logging.Logcat
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日志系统诊断工具
 * 用于诊断日志系统是否正常工作
 */
class LogSystemDiagnostics {

    /**
     * 诊断结果实体类
     */
    data class LogSystemDiagnosisResult(
        var success: Boolean = true,
        var errorMessage: String = "",
        var appSpecificDirPath: String = "",
        var appSpecificDirExists: Boolean = false,
        var appSpecificDirWritable: Boolean = false,
        var appSpecificDirCreated: Boolean = false,
        var appSpecificDirWriteTest: Boolean = false,
        var appSpecificDirWriteSize: Long = 0,
        var appSpecificDirWriteError: String = "",
        var internalDirPath: String = "",
        var internalDirExists: Boolean = false,
        var internalDirWritable: Boolean = false,
        var internalDirCreated: Boolean = false,
        var internalDirWriteTest: Boolean = false,
        var internalDirWriteSize: Long = 0,
        var internalDirWriteError: String = "",
        var cacheDirPath: String = "",
        var cacheDirExists: Boolean = false,
        var cacheDirWritable: Boolean = false,
        var cacheDirCreated: Boolean = false,
        var cacheDirWriteTest: Boolean = false,
        var cacheDirWriteSize: Long = 0,
        var cacheDirWriteError: String = "",
        var appLoggerInitialized: Boolean = false,
        var logcatInitialized: Boolean = false,
        var bestLogDirPath: String = "",
        var manualLogCreationSuccess: Boolean = false,
        var manualLogFileSize: Long = 0,
        var manualLogCreationError: String = ""
    ) {
        /**
         * Runs only when an instance is constructed, including through copy(), so any success
         * value passed to the constructor is overwritten. With all defaults the write-test flags
         * are false, so a fresh result starts with success = false. Later changes to the fields do
         * not re-run this block, which is why diagnoseLogSystem recomputes the same expression
         * after all steps. For example, if only the cache write test passed and both logger flags
         * are true, success ends up true; the manual log result never affects it.
         */
        init {
            success = (appSpecificDirWriteTest || internalDirWriteTest || cacheDirWriteTest) && 
                     appLoggerInitialized && logcatInitialized
        }
    }
    
    /**
     * Callers use these members without an instance; nothing is cached between calls, so each call
     * builds a new result and repeats the file tests.
     */
    companion object {
        private const val TAG = "LogSystemDiagnostics"
        
        /**
         * 诊断日志系统是否正常工作
         * @param context 上下文
         * @return 诊断结果
         */
        fun diagnoseLogSystem(context: Context): LogSystemDiagnosisResult {
            // Starts with success = false from the init block and only becomes true through the
            // recomputation after the four steps.
            val result = LogSystemDiagnosisResult()
            
            // The write tests run only for directories that step 1 found existing and writable,
            // and the manual log goes to a directory chosen from the write-test results, so
            // reordering these calls changes the outcome.
            try {
                Logcat.i(TAG, "=== 开始诊断日志系统 ===")
                
                // 1. 检查存储目录
                checkStorageDirectories(context, result)
                
                // 2. 测试文件写入权限
                testFileWritePermissions(context, result)
                
                // 3. 检查日志系统初始化状态
                checkLogSystemInitialization(context, result)
                
                // 4. 尝试手动创建日志文件
                attemptManualLogCreation(context, result)
                
                // 根据检查结果更新总体结果
                result.success = (result.appSpecificDirWriteTest || result.internalDirWriteTest || result.cacheDirWriteTest) &&
                        result.appLoggerInitialized && result.logcatInitialized
                
                Logcat.i(TAG, "=== 日志系统诊断完成 ===")
                
            } catch (e: Exception) {
                // Reached only for exceptions thrown outside the helpers, since each helper
                // catches its own; e.message may be null, which the template prints as the text
                // null.
                result.success = false
                result.errorMessage = "诊断过程中发生异常: ${e.message}"
                Logcat.w(TAG, "日志系统诊断异常: ${e.message}")
            }
            
            return result
        }
        
        /**
         * 检查存储目录
         */
        private fun checkStorageDirectories(context: Context, result: LogSystemDiagnosisResult) {
            // The exists and writable flags are read again after mkdirs, so a directory created
            // during this run gets its write test below.
            try {
                Logcat.i(TAG, "检查存储目录...")
                
                // 检查应用专属外部存储目录
                val externalLogsDir = context.getExternalFilesDir("logs")
                // getExternalFilesDir can return null when external storage is unavailable; then
                // the path stays empty and exists stays false, which also makes this directory's
                // write test skip.
                if (externalLogsDir != null) {
                    result.appSpecificDirPath = externalLogsDir.absolutePath
                    result.appSpecificDirExists = externalLogsDir.exists()
                    // canWrite is read before any mkdirs, so a directory missing at this point
                    // reports false until the re-check after creation.
                    result.appSpecificDirWritable = externalLogsDir.canWrite()
                    
                    Logcat.i(TAG, "应用专属目录: ${externalLogsDir.absolutePath}")
                    Logcat.i(TAG, "  存在: ${externalLogsDir.exists()}")
                    Logcat.i(TAG, "  可写: ${externalLogsDir.canWrite()}")
                    
                    // 尝试创建目录
                    if (!externalLogsDir.exists()) {
                        // mkdirs returns false both on failure and when the directory already
                        // exists, so created alone does not prove the directory is usable; exists
                        // and canWrite are read again right after.
                        val created = externalLogsDir.mkdirs()
                        result.appSpecificDirCreated = created
                        result.appSpecificDirExists = externalLogsDir.exists()
                        result.appSpecificDirWritable = externalLogsDir.canWrite()
                        Logcat.i(TAG, "  创建结果: $created")
                    }
                } else {
                    result.appSpecificDirExists = false
                    Logcat.w(TAG, "无法获取应用专属目录")
                }
                
                // 检查内部存储目录
                val internalLogsDir = File(context.filesDir, "logs")
                // Unlike the external directory this path is never null, so internalDirPath is
                // always filled once this line is reached.
                result.internalDirPath = internalLogsDir.absolutePath
                result.internalDirExists = internalLogsDir.exists()
                result.internalDirWritable = internalLogsDir.canWrite()
                
                Logcat.i(TAG, "内部存储目录: ${internalLogsDir.absolutePath}")
                Logcat.i(TAG, "  存在: ${internalLogsDir.exists()}")
                Logcat.i(TAG, "  可写: ${internalLogsDir.canWrite()}")
                
                // 尝试创建目录
                if (!internalLogsDir.exists()) {
                    val created = internalLogsDir.mkdirs()
                    result.internalDirCreated = created
                    result.internalDirExists = internalLogsDir.exists()
                    result.internalDirWritable = internalLogsDir.canWrite()
                    Logcat.i(TAG, "  创建结果: $created")
                }
                
                // 检查缓存目录
                val cacheLogsDir = File(context.cacheDir, "logs")
                // Same probe as for the internal directory; the cache directory may be cleared by
                // the system, so its files are not guaranteed to persist.
                result.cacheDirPath = cacheLogsDir.absolutePath
                result.cacheDirExists = cacheLogsDir.exists()
                result.cacheDirWritable = cacheLogsDir.canWrite()
                
                Logcat.i(TAG, "缓存目录: ${cacheLogsDir.absolutePath}")
                Logcat.i(TAG, "  存在: ${cacheLogsDir.exists()}")
                Logcat.i(TAG, "  可写: ${cacheLogsDir.canWrite()}")
                
                // 尝试创建目录
                if (!cacheLogsDir.exists()) {
                    val created = cacheLogsDir.mkdirs()
                    result.cacheDirCreated = created
                    result.cacheDirExists = cacheLogsDir.exists()
                    result.cacheDirWritable = cacheLogsDir.canWrite()
                    Logcat.i(TAG, "  创建结果: $created")
                }
                
            } catch (e: Exception) {
                // An exception here stops the remaining directory checks; for example, a failure
                // while probing the internal directory leaves every cache field at its default,
                // and the cache write test is then skipped.
                Logcat.w(TAG, "检查存储目录失败: ${e.message}")
            }
        }
        
        /**
         * 测试文件写入权限
         */
        private fun testFileWritePermissions(context: Context, result: LogSystemDiagnosisResult) {
            try {
                Logcat.i(TAG, "测试文件写入权限...")
                
                // 测试应用专属目录写入
                if (result.appSpecificDirExists && result.appSpecificDirWritable) {
                    // getExternalFilesDir is queried again instead of reusing the File from the
                    // directory check; all three tests use the name write_test.txt, each in its
                    // own directory.
                    val testFile = File(context.getExternalFilesDir("logs"), "write_test.txt")
                    try {
                        // writeText replaces any existing file and encodes as UTF-8; with a
                        // 13-digit millisecond value the text is 12 bytes for the four Chinese
                        // characters, 3 for the separator and 13 digits, so the recorded size is
                        // 28 bytes.
                        testFile.writeText("写入测试 - ${System.currentTimeMillis()}")
                        // A write that returns normally still counts as failed if the file is
                        // missing or empty afterwards; the error field then stays empty, so the
                        // report shows 失败 () for this directory.
                        if (testFile.exists() && testFile.length() > 0) {
                            result.appSpecificDirWriteTest = true
                            result.appSpecificDirWriteSize = testFile.length()
                            Logcat.i(TAG, "应用专属目录写入测试成功，文件大小: ${testFile.length()} bytes")
                        } else {
                            result.appSpecificDirWriteTest = false
                            Logcat.w(TAG, "应用专属目录写入测试失败：文件写入后无法读取或为空")
                        }
                        // Runs after either outcome of the check, but only when writeText
                        // returned; if it threw, control jumps to the catch and no delete is
                        // attempted.
                        testFile.delete()
                    } catch (e: Exception) {
                        // Because of this inner catch the exception does not reach the outer one,
                        // so the internal and cache tests still run.
                        result.appSpecificDirWriteTest = false
                        result.appSpecificDirWriteError = e.message ?: "未知错误"
                        Logcat.w(TAG, "应用专属目录写入测试异常: ${e.message}")
                    }
                }
                
                // 测试内部存储目录写入
                if (result.internalDirExists && result.internalDirWritable) {
                    val testFile = File(context.filesDir, "logs/write_test.txt")
                    try {
                        testFile.writeText("写入测试 - ${System.currentTimeMillis()}")
                        if (testFile.exists() && testFile.length() > 0) {
                            result.internalDirWriteTest = true
                            result.internalDirWriteSize = testFile.length()
                            Logcat.i(TAG, "内部存储写入测试成功，文件大小: ${testFile.length()} bytes")
                        } else {
                            result.internalDirWriteTest = false
                            Logcat.w(TAG, "内部存储写入测试失败：文件写入后无法读取或为空")
                        }
                        testFile.delete()
                    } catch (e: Exception) {
                        result.internalDirWriteTest = false
                        result.internalDirWriteError = e.message ?: "未知错误"
                        Logcat.w(TAG, "内部存储写入测试异常: ${e.message}")
                    }
                }
                
                // 测试缓存目录写入
                if (result.cacheDirExists && result.cacheDirWritable) {
                    val testFile = File(context.cacheDir, "logs/write_test.txt")
                    try {
                        testFile.writeText("写入测试 - ${System.currentTimeMillis()}")
                        if (testFile.exists() && testFile.length() > 0) {
                            result.cacheDirWriteTest = true
                            result.cacheDirWriteSize = testFile.length()
                            Logcat.i(TAG, "缓存目录写入测试成功，文件大小: ${testFile.length()} bytes")
                        } else {
                            result.cacheDirWriteTest = false
                            Logcat.w(TAG, "缓存目录写入测试失败：文件写入后无法读取或为空")
                        }
                        testFile.delete()
                    } catch (e: Exception) {
                        result.cacheDirWriteTest = false
                        result.cacheDirWriteError = e.message ?: "未知错误"
                        Logcat.w(TAG, "缓存目录写入测试异常: ${e.message}")
                    }
                }
                
            } catch (e: Exception) {
                Logcat.w(TAG, "测试文件写入权限失败: ${e.message}")
            }
        }
        
        /**
         * 检查日志系统初始化状态
         */
        private fun checkLogSystemInitialization(context: Context, result: LogSystemDiagnosisResult) {
            try {
                Logcat.i(TAG, "检查日志系统初始化状态...")
                
                // 检查AppLogger初始化状态
                // 通过反射检查AppLogger的初始化状态，如果抛出异常说明未初始化
                try {
                    // The class is looked up by its fully qualified name at run time, so renaming
                    // or moving AppLogger, or renaming its isInitialized field, makes this check
                    // report false without any compile error.
                    val appLoggerClass = Class.forName("com.android.smartparking.utils.AppLogger")
                    val initField = appLoggerClass.getDeclaredField("isInitialized")
                    initField.isAccessible = true
                    // Passing null as the instance reads a static field; if the field is an
                    // instance field, is not a boolean, or cannot be read, the resulting exception
                    // sends the flag to false.
                    val isInitialized = initField.getBoolean(null)
                    result.appLoggerInitialized = isInitialized
                } catch (e: Exception) {
                    // Reflection failures are reported as not initialized, not as a diagnosis
                    // error.
                    result.appLoggerInitialized = false
                }
                Logcat.i(TAG, "AppLogger初始化状态: ${result.appLoggerInitialized}")
                
                // 检查Logcat初始化状态
                // 尝试调用Logcat的方法，如果抛出异常说明未初始化
                result.logcatInitialized = try {
                    // The flag is true whenever this call returns normally and false only if
                    // Logcat.i throws an Exception.
                    Logcat.i(TAG, "Logcat初始化状态检查")
                    true
                } catch (e: Exception) {
                    false
                }
                Logcat.i(TAG, "Logcat初始化状态: ${result.logcatInitialized}")
                
            } catch (e: Exception) {
                Logcat.w(TAG, "检查日志系统初始化状态失败: ${e.message}")
            }
        }
        
        /**
         * 尝试手动创建日志文件
         */
        private fun attemptManualLogCreation(context: Context, result: LogSystemDiagnosisResult) {
            try {
                Logcat.i(TAG, "尝试手动创建日志文件...")
                
                // 选择最佳的日志目录
                val bestLogDir = selectBestLogDirectory(context, result)
                // Null means no directory passed all three of its checks; the error message is
                // then set instead of attempting a write.
                if (bestLogDir != null) {
                    result.bestLogDirPath = bestLogDir.absolutePath
                    val logFile = File(bestLogDir, "manual_test.log")
                    
                    try {
                        // The line starts with a bracketed timestamp in the yyyy-MM-dd
                        // HH:mm:ss.SSS pattern under the default locale, adds the raw millisecond
                        // value and ends with a newline.
                        val content = "[${SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date())}] 手动测试日志 - 系统时间: ${System.currentTimeMillis()}\n"
                        // Opened in append mode, so an existing manual_test.log would be extended
                        // rather than replaced and its full length recorded; use closes the writer
                        // even if write throws, and FileWriter encodes with the platform default
                        // charset.
                        FileWriter(logFile, true).use { writer ->
                            writer.write(content)
                            writer.flush()
                        }
                        
                        if (logFile.exists() && logFile.length() > 0) {
                            result.manualLogCreationSuccess = true
                            result.manualLogFileSize = logFile.length()
                            Logcat.i(TAG, "手动日志创建成功！文件: ${logFile.absolutePath}, 大小: ${logFile.length()} bytes")
                        } else {
                            result.manualLogCreationSuccess = false
                            Logcat.w(TAG, "手动日志创建失败：文件写入后无法读取或为空")
                        }
                        
                        // 清理测试文件
                        logFile.delete()
                        
                    } catch (e: Exception) {
                        // As in the write tests, an exception here skips the delete, so
                        // manual_test.log may remain in the chosen directory.
                        result.manualLogCreationSuccess = false
                        result.manualLogCreationError = e.message ?: "未知错误"
                        Logcat.w(TAG, "手动日志创建异常: ${e.message}")
                    }
                } else {
                    result.manualLogCreationSuccess = false
                    result.manualLogCreationError = "无法找到可用的日志目录"
                    Logcat.w(TAG, "无法找到可用的日志目录")
                }
                
            } catch (e: Exception) {
                Logcat.w(TAG, "尝试手动创建日志文件失败: ${e.message}")
            }
        }
        
        /**
         * 选择最佳的日志目录
         */
        private fun selectBestLogDirectory(context: Context, result: LogSystemDiagnosisResult): File? {
            // Returns the first directory whose exists, writable and write-test flags are all
            // true, in the order app-specific external, internal, cache. For example, if the
            // external write test failed but the internal one passed, the internal logs directory
            // is returned even when the cache also passed. Each branch builds a new File rather
            // than reusing those from the check step.
            return when {
                // 首选应用专属外部存储
                result.appSpecificDirExists && result.appSpecificDirWritable && result.appSpecificDirWriteTest -> {
                    File(context.getExternalFilesDir("logs"), "")
                }
                // 其次选择内部存储
                result.internalDirExists && result.internalDirWritable && result.internalDirWriteTest -> {
                    File(context.filesDir, "logs")
                }
                // 再次选择缓存目录
                result.cacheDirExists && result.cacheDirWritable && result.cacheDirWriteTest -> {
                    File(context.cacheDir, "logs")
                }
                else -> null
            }
        }
        
        /**
         * 生成诊断报告
         */
        fun generateDiagnosisReport(context: Context): String {
            // Every call runs a full new diagnosis, so test files are written and deleted again
            // and Logcat receives the whole diagnosis output each time.
            val result = diagnoseLogSystem(context)
            val report = StringBuilder()
            
            report.append("=== 日志系统诊断报告 ===\n")
            report.append("诊断时间: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date())}\n")
            report.append("总体结果: ${if (result.success) "成功" else "失败"}\n")
            // errorMessage is set only by diagnoseLogSystem's outer catch, so this line is usually
            // absent.
            if (result.errorMessage.isNotEmpty()) {
                report.append("错误信息: ${result.errorMessage}\n")
            }
            
            report.append("\n存储目录状态:\n")
            report.append("  应用专属目录: ${result.appSpecificDirPath}\n")
            report.append("    存在: ${result.appSpecificDirExists}\n")
            report.append("    可写: ${result.appSpecificDirWritable}\n")
            report.append("    创建: ${result.appSpecificDirCreated}\n")
            // A skipped test and a test that failed without an exception both leave the error
            // empty and print 失败 (); the size is shown only on success.
            report.append("    写入测试: ${if (result.appSpecificDirWriteTest) "成功 (${result.appSpecificDirWriteSize} bytes)" else "失败 (${result.appSpecificDirWriteError})"}\n")
            
            report.append("  内部存储目录: ${result.internalDirPath}\n")
            report.append("    存在: ${result.internalDirExists}\n")
            report.append("    可写: ${result.internalDirWritable}\n")
            report.append("    创建: ${result.internalDirCreated}\n")
            report.append("    写入测试: ${if (result.internalDirWriteTest) "成功 (${result.internalDirWriteSize} bytes)" else "失败 (${result.internalDirWriteError})"}\n")
            
            report.append("  缓存目录: ${result.cacheDirPath}\n")
            report.append("    存在: ${result.cacheDirExists}\n")
            report.append("    可写: ${result.cacheDirWritable}\n")
            report.append("    创建: ${result.cacheDirCreated}\n")
            report.append("    写入测试: ${if (result.cacheDirWriteTest) "成功 (${result.cacheDirWriteSize} bytes)" else "失败 (${result.cacheDirWriteError})"}\n")
            
            report.append("\n日志系统状态:\n")
            report.append("  AppLogger初始化: ${result.appLoggerInitialized}\n")
            report.append("  Logcat初始化: ${result.logcatInitialized}\n")
            
            report.append("\n手动日志创建:\n")
            report.append("  最佳日志目录: ${result.bestLogDirPath}\n")
            report.append("  创建结果: ${if (result.manualLogCreationSuccess) "成功 (${result.manualLogFileSize} bytes)" else "失败 (${result.manualLogCreationError})"}\n")
            
            report.append("\n建议:\n")
            // Suggestions cover only the app-specific and internal directory flags and the two
            // logger flags; cache and write-test results add no line, so the list under the header
            // can be empty even when success is false.
            if (result.success) {
                report.append("  日志系统工作正常，可以正常记录日志\n")
            } else {
                report.append("  日志系统存在问题，建议检查以下方面:\n")
                if (!result.appSpecificDirExists || !result.appSpecificDirWritable) {
                    report.append("  - 检查应用专属目录权限\n")
                }
                if (!result.internalDirExists || !result.internalDirWritable) {
                    report.append("  - 检查内部存储权限\n")
                }
                if (!result.appLoggerInitialized) {
                    report.append("  - 检查AppLogger初始化\n")
                }
                if (!result.logcatInitialized) {
                    report.append("  - 检查Logcat初始化\n")
                }
            }
            
            return report.toString()
        }
    }
}
