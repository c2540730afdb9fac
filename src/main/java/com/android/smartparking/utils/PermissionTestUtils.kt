/*
 * Probes whether the app can write a small file into three storage locations (app-specific
 * external files, the public Downloads folder, and internal files) and summarises the outcome.
 * testFileWritePermission runs the three probes in a fixed order, and each probe fills its own
 * group of fields in one shared FileTestResult. The overall flag is then recomputed as the OR of
 * the three per-location flags. generateTestReport runs a fresh probe pass and formats that result
 * as a multi-line text report. No state is kept between calls.
 */
package com.android.smartparking.utils

import android.content.Context
import android.os.Build
import android.os.Environment
import com.brirotra.library.logging.Logcat
import java.io.File

/**
 * 权限测试工具类
 * 用于验证各种目录的文件写入权限
 */
class PermissionTestUtils {
    
    /**
     * Holds no state beyond the tag, so both public functions can be called directly on the class
     * without an instance.
     */
    companion object {
        private const val TAG = "PermissionTestUtils"
        
        /**
         * 测试文件写入权限
         * @param context 上下文
         * @return 测试结果
         */
        fun testFileWritePermission(context: Context): FileTestResult {
            // The init block runs with all three location flags false, so success starts false
            // here even though the constructor default is true.
            val result = FileTestResult()
            
            // Each helper catches its own exceptions and records them in its own fields, so this
            // outer catch only sees failures outside those helpers, such as the log calls. Only
            // this catch writes errorMessage.
            try {
                Logcat.i(TAG, "=== 开始测试文件写入权限 ===")
                
                // 1. 测试应用专属目录
                testAppSpecificDirectory(context, result)
                
                // 2. 测试公共下载目录
                testPublicDownloadDirectory(context, result)
                
                // 3. 测试内部存储
                testInternalStorage(context, result)
                
                // 只要有一个目录成功就算总体成功
                result.success = result.appSpecificDirSuccess || result.publicDirSuccess || result.internalDirSuccess
                
                Logcat.i(TAG, "=== 文件写入权限测试完成 ===")
                
            } catch (e: Exception) {
                result.success = false
                result.errorMessage = "测试过程中发生异常: ${e.message}"
                Logcat.w(TAG, "文件写入权限测试异常: ${e.message}")
            }
            
            return result
        }
        
        /**
         * 测试应用专属目录
         */
        private fun testAppSpecificDirectory(context: Context, result: FileTestResult) {
            // getExternalFilesDir returns null when external storage is not available, and the
            // else branch records that case as a failure.
            try {
                val appSpecificDir = context.getExternalFilesDir("test")
                if (appSpecificDir != null) {
                    Logcat.i(TAG, "应用专属目录: ${appSpecificDir.absolutePath}")
                    
                    // The mkdirs result is only logged. The exists() check below decides whether
                    // the probe continues, so a directory created concurrently is still accepted.
                    if (!appSpecificDir.exists()) {
                        val mkdirsResult = appSpecificDir.mkdirs()
                        Logcat.i(TAG, "创建应用专属目录结果: $mkdirsResult")
                    }
                    
                    if (appSpecificDir.exists() && appSpecificDir.canWrite()) {
                        val testFile = File(appSpecificDir, "app_specific_test.txt")
                        // writeText encodes as UTF-8, so each of the eight Chinese characters
                        // takes 3 bytes. With " - " and a 13-digit millisecond timestamp, the file
                        // is 24 + 3 + 13 = 40 bytes, and that value lands in appSpecificDirSize.
                        testFile.writeText("应用专属目录测试 - ${System.currentTimeMillis()}")
                        
                        // Since the written text is never empty, a zero length means the write did
                        // not persist. The size is read before delete(), so the recorded value
                        // survives the cleanup.
                        if (testFile.exists() && testFile.length() > 0) {
                            result.appSpecificDirSuccess = true
                            result.appSpecificDirPath = appSpecificDir.absolutePath
                            result.appSpecificDirSize = testFile.length()
                            Logcat.i(TAG, "应用专属目录测试成功，文件大小: ${testFile.length()} bytes")
                            
                            // 清理测试文件
                            testFile.delete()
                        } else {
                            result.appSpecificDirSuccess = false
                            result.appSpecificDirError = "文件写入后无法读取或为空"
                            Logcat.w(TAG, "应用专属目录测试失败：文件写入后无法读取或为空")
                        }
                    } else {
                        result.appSpecificDirSuccess = false
                        result.appSpecificDirError = "目录不可写"
                        Logcat.w(TAG, "应用专属目录不可写")
                    }
                } else {
                    result.appSpecificDirSuccess = false
                    result.appSpecificDirError = "无法获取应用专属目录"
                    Logcat.w(TAG, "无法获取应用专属目录")
                }
                
            } catch (e: Exception) {
                result.appSpecificDirSuccess = false
                result.appSpecificDirError = "测试异常: ${e.message}"
                Logcat.w(TAG, "应用专属目录测试异常: ${e.message}")
            }
        }
        
        /**
         * 测试公共下载目录
         */
        private fun testPublicDownloadDirectory(context: Context, result: FileTestResult) {
            // Build.VERSION_CODES.R is API 30. From that level the probe writes nothing and leaves
            // publicDirPath empty, and generateTestReport relies on that empty path to tell a
            // skipped probe from a real write.
            try {
                // Android 11+ 不需要测试公共下载目录，直接使用应用专属目录
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Logcat.i(TAG, "Android 11+ 使用应用专属目录，跳过公共下载目录测试")
                    result.publicDirSuccess = true
                    result.publicDirMessage = "Android 11+ 使用应用专属目录"
                    return
                }
                
                // Builds the path of the shared Downloads folder. Whether it can be written
                // depends on the storage permissions granted and on the Android version, which the
                // canWrite check below reflects.
                val publicDownloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                Logcat.i(TAG, "公共下载目录: ${publicDownloadDir.absolutePath}")
                
                if (!publicDownloadDir.exists()) {
                    val mkdirsResult = publicDownloadDir.mkdirs()
                    Logcat.i(TAG, "创建公共下载目录结果: $mkdirsResult")
                }
                
                if (publicDownloadDir.exists() && publicDownloadDir.canWrite()) {
                    val testFile = File(publicDownloadDir, "public_download_test.txt")
                    // Same size arithmetic as the app-specific probe: eight Chinese characters
                    // give 24 bytes, plus 3 for the separator and 13 for the timestamp, making 40
                    // bytes.
                    testFile.writeText("公共下载目录测试 - ${System.currentTimeMillis()}")
                    
                    if (testFile.exists() && testFile.length() > 0) {
                        result.publicDirSuccess = true
                        result.publicDirPath = publicDownloadDir.absolutePath
                        result.publicDirSize = testFile.length()
                        Logcat.i(TAG, "公共下载目录测试成功，文件大小: ${testFile.length()} bytes")
                        
                        // 清理测试文件
                        testFile.delete()
                    } else {
                        result.publicDirSuccess = false
                        result.publicDirError = "文件写入后无法读取或为空"
                        Logcat.w(TAG, "公共下载目录测试失败：文件写入后无法读取或为空")
                    }
                } else {
                    result.publicDirSuccess = false
                    result.publicDirError = "目录不可写"
                    Logcat.w(TAG, "公共下载目录不可写")
                }
                
            } catch (e: Exception) {
                result.publicDirSuccess = false
                result.publicDirError = "测试异常: ${e.message}"
                Logcat.w(TAG, "公共下载目录测试异常: ${e.message}")
            }
        }
        
        /**
         * 测试内部存储
         */
        private fun testInternalStorage(context: Context, result: FileTestResult) {
            // filesDir lies in the app's private internal storage, so this probe does not depend
            // on external storage being present.
            try {
                val internalDir = File(context.filesDir, "test")
                Logcat.i(TAG, "内部存储目录: ${internalDir.absolutePath}")
                
                if (!internalDir.exists()) {
                    val mkdirsResult = internalDir.mkdirs()
                    Logcat.i(TAG, "创建内部存储目录结果: $mkdirsResult")
                }
                
                if (internalDir.exists() && internalDir.canWrite()) {
                    val testFile = File(internalDir, "internal_storage_test.txt")
                    // Six Chinese characters give 18 bytes, and the separator and timestamp add 16
                    // more, so a successful write records 34 bytes.
                    testFile.writeText("内部存储测试 - ${System.currentTimeMillis()}")
                    
                    if (testFile.exists() && testFile.length() > 0) {
                        result.internalDirSuccess = true
                        result.internalDirPath = internalDir.absolutePath
                        result.internalDirSize = testFile.length()
                        Logcat.i(TAG, "内部存储测试成功，文件大小: ${testFile.length()} bytes")
                        
                        // 清理测试文件
                        testFile.delete()
                    } else {
                        result.internalDirSuccess = false
                        result.internalDirError = "文件写入后无法读取或为空"
                        Logcat.w(TAG, "内部存储测试失败：文件写入后无法读取或为空")
                    }
                } else {
                    result.internalDirSuccess = false
                    result.internalDirError = "目录不可写"
                    Logcat.w(TAG, "内部存储不可写")
                }
                
            } catch (e: Exception) {
                result.internalDirSuccess = false
                result.internalDirError = "测试异常: ${e.message}"
                Logcat.w(TAG, "内部存储测试异常: ${e.message}")
            }
        }
        
        /**
         * 生成测试报告
         * @param context 上下文
         * @return 测试报告字符串
         */
        fun generateTestReport(context: Context): String {
            // Each call re-runs every probe from scratch, creating and deleting the test files
            // again rather than reusing an earlier result.
            val result = testFileWritePermission(context)
            
            val report = StringBuilder()
            report.appendLine("=== 文件写入权限测试报告 ===")
            // The time is written as raw epoch milliseconds, with no date formatting applied.
            report.appendLine("测试时间: ${System.currentTimeMillis()}")
            report.appendLine("总体结果: ${if (result.success) "成功" else "失败"}")
            
            // errorMessage stays empty unless the outer catch in testFileWritePermission fired, so
            // this line appears only in that case.
            if (result.errorMessage.isNotEmpty()) {
                report.appendLine("错误信息: ${result.errorMessage}")
            }
            
            report.appendLine()
            report.appendLine("应用专属目录测试:")
            report.appendLine("  结果: ${if (result.appSpecificDirSuccess) "成功" else "失败"}")
            // Every location shows either its path and size or its error text, never both, because
            // each probe sets exactly one side.
            if (result.appSpecificDirSuccess) {
                report.appendLine("  路径: ${result.appSpecificDirPath}")
                report.appendLine("  文件大小: ${result.appSpecificDirSize} bytes")
            } else {
                report.appendLine("  错误: ${result.appSpecificDirError}")
            }
            
            report.appendLine()
            report.appendLine("公共下载目录测试:")
            report.appendLine("  结果: ${if (result.publicDirSuccess) "成功" else "失败"}")
            if (result.publicDirSuccess) {
                // A successful public probe with an empty path can only come from the API 30+
                // skip, so the explanatory message is shown in place of a path and size.
                if (result.publicDirPath.isNotEmpty()) {
                    report.appendLine("  路径: ${result.publicDirPath}")
                    report.appendLine("  文件大小: ${result.publicDirSize} bytes")
                } else {
                    report.appendLine("  说明: ${result.publicDirMessage}")
                }
            } else {
                report.appendLine("  错误: ${result.publicDirError}")
            }
            
            report.appendLine()
            report.appendLine("内部存储测试:")
            report.appendLine("  结果: ${if (result.internalDirSuccess) "成功" else "失败"}")
            if (result.internalDirSuccess) {
                report.appendLine("  路径: ${result.internalDirPath}")
                report.appendLine("  文件大小: ${result.internalDirSize} bytes")
            } else {
                report.appendLine("  错误: ${result.internalDirError}")
            }
            
            return report.toString()
        }
    }
    
    /**
     * 文件测试结果数据类
     */
    data class FileTestResult(
        var success: Boolean = true,
        var errorMessage: String = "",
        
        // 应用专属目录测试结果
        var appSpecificDirSuccess: Boolean = false,
        var appSpecificDirPath: String = "",
        var appSpecificDirSize: Long = 0,
        var appSpecificDirError: String = "",
        
        // 公共下载目录测试结果
        var publicDirSuccess: Boolean = false,
        var publicDirPath: String = "",
        var publicDirSize: Long = 0,
        var publicDirError: String = "", // 错误信息

        var publicDirMessage: String = "" ,// 说明信息

        // 内部存储测试结果
        var internalDirSuccess: Boolean = false,
        var internalDirPath: String = "",
        var internalDirSize: Long = 0,
        var internalDirError: String = ""
    ) {
        /**
         * success is derived from the three location flags when the object is constructed. Because
         * those flags are mutable vars, later assignments do not update it, and callers must
         * reassign success themselves.
         */
        init {
            // 只要有一个目录成功就算总体成功
            success = appSpecificDirSuccess || publicDirSuccess || internalDirSuccess
        }
    }
}
