/*
 * Collects a storage-permission snapshot for the running device and turns it into a readable text
 * report. `diagnoseStoragePermissions` builds one mutable result and chooses a check by API level:
 * media read permissions from API 33, an unconditional grant on API 30–32, and legacy read/write
 * permissions below that. Each check fills the shared result, and then the app-specific directory
 * probe appends to its details and suggestion. `generateReport` runs a fresh diagnosis on every
 * call and formats every field, with the details list last.
 */
package com.android.smartparking.utils

import android.content.Context
import android.os.Build
import androidx.core.content.ContextCompat
import com.brirotra.library.logging.Logcat

/**
 * 权限诊断工具类
 * 提供权限状态的详细诊断和问题排查建议
 */
class PermissionDiagnostics {

    /**
     * 权限诊断结果
     */
    data class PermissionDiagnosisResult(
        var androidVersion: String = "",        // Android版本
        var deviceInfo: String = "",            // 设备信息
        var status: String = "",                 // 权限状态描述
        var hasPermission: Boolean = false,      // 是否有权限
        var appSpecificDirAvailable: Boolean = false, // 应用专属目录是否可用
        var suggestion: String = "",             // 修复建议
        var details: MutableList<String> = mutableListOf() // 详细信息
    )
    
    companion object {
        private const val TAG = "PermissionDiagnostics"
        
        /**
         * 诊断存储权限状态
         */
        fun diagnoseStoragePermissions(context: Context): PermissionDiagnosisResult {
            // The private helpers all write into this one instance, so any field no branch sets
            // keeps its default: an empty string, false, or an empty list.
            val result = PermissionDiagnosisResult()
            
            try {
                // 获取系统信息
                result.androidVersion = "${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
                result.deviceInfo = "${Build.MANUFACTURER} ${Build.MODEL}"
                
                // 根据Android版本检查权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Android 13+ 媒体权限检查
                    diagnoseMediaPermissions(context, result)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Android 11+ 应用专属目录无需权限
                    result.status = "Android 11+ 使用应用专属目录，无需额外权限"
                    // This branch checks no permission at all, so on API 30–32 the details list
                    // only ever gets the directory probe's entries.
                    result.hasPermission = true
                    result.suggestion = "应用可以正常使用存储功能"
                } else {
                    // Android 10及以下传统存储权限
                    diagnoseLegacyStoragePermissions(context, result)
                }
                
                // 检查应用专属目录（供参考）
                checkAppSpecificDirectory(context, result)
                
            } catch (e: Exception) {
                // Fields set before the exception, such as version, device info or some detail
                // lines, are kept. The directory probe is also inside this try, so it is skipped
                // if an earlier step threw.
                result.status = "权限诊断失败: ${e.message}"
                result.hasPermission = false
                result.suggestion = "请检查应用权限设置"
                Logcat.w("权限诊断异常: ${e.message}")
            }
            
            return result
        }
        
        /**
         * 诊断Android 13+媒体权限
         */
        private fun diagnoseMediaPermissions(context: Context, result: PermissionDiagnosisResult) {
            // Each check compares the result against PERMISSION_GRANTED, so any other result,
            // including denied, counts as false.
            val hasImages = ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.READ_MEDIA_IMAGES
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
            
            val hasVideo = ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.READ_MEDIA_VIDEO
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
            
            val hasAudio = ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.READ_MEDIA_AUDIO
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
            
            result.details.add("READ_MEDIA_IMAGES: $hasImages")
            result.details.add("READ_MEDIA_VIDEO: $hasVideo")
            result.details.add("READ_MEDIA_AUDIO: $hasAudio")
            
            // One granted media type is enough. For example, images granted with video and audio
            // denied gives true and the "granted" status.
            val hasAnyPermission = hasImages || hasVideo || hasAudio
            result.hasPermission = hasAnyPermission
            
            if (hasAnyPermission) {
                result.status = "媒体权限已授予"
                result.suggestion = "应用可以访问媒体文件"
            } else {
                result.status = "媒体权限未授予"
                result.suggestion = "请在设置中开启媒体访问权限"
            }
        }
        
        /**
         * 诊断传统存储权限
         */
        private fun diagnoseLegacyStoragePermissions(context: Context, result: PermissionDiagnosisResult) {
            val hasWrite = ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
            
            val hasRead = ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
            
            result.details.add("WRITE_EXTERNAL_STORAGE: $hasWrite")
            result.details.add("READ_EXTERNAL_STORAGE: $hasRead")
            
            // Both permissions are required. For example, read granted but write denied gives
            // false and the "not fully granted" status.
            result.hasPermission = hasWrite && hasRead
            
            if (result.hasPermission) {
                result.status = "存储权限已授予"
                result.suggestion = "应用可以正常读写外部存储"
            } else {
                result.status = "存储权限未完全授予"
                result.suggestion = "请在设置中开启存储权限"
            }
        }
        
        /**
         * 检查应用专属目录
         */
        private fun checkAppSpecificDirectory(context: Context, result: PermissionDiagnosisResult) {
            try {
                // `getExternalFilesDir` can return null when shared storage is not available,
                // which the else branch records. The "test" subdirectory is only used to probe
                // writability.
                val testDir = context.getExternalFilesDir("test")
                if (testDir != null) {
                    val canWrite = testDir.canWrite()
                    result.details.add("应用专属目录可写: $canWrite")
                    result.details.add("应用专属目录路径: ${testDir.absolutePath}")
                    
                    if (canWrite) {
                        result.appSpecificDirAvailable = true
                        // This appends after a newline to whatever suggestion the version branch
                        // wrote. A writable directory therefore yields a two-line suggestion,
                        // while a non-writable one leaves the suggestion unchanged.
                        result.suggestion += "\n应用专属目录可用，可以正常保存文件"
                    }
                } else {
                    result.details.add("无法获取应用专属目录")
                    // Set explicitly even though false is already the default, so each failure
                    // path states the outcome.
                    result.appSpecificDirAvailable = false
                }
            } catch (e: Exception) {
                result.details.add("检查应用专属目录失败: ${e.message}")
                // An exception here stays local. The permission status and suggestion already
                // written are not touched.
                result.appSpecificDirAvailable = false
            }
        }
        
        /**
         * 生成诊断报告
         */
        fun generateReport(context: Context): String {
            // Nothing is cached, so each report reflects the permission and storage state at the
            // moment of the call.
            val result = diagnoseStoragePermissions(context)
            val report = StringBuilder()
            
            report.append("=== 权限诊断报告 ===\n")
            report.append("设备信息: ${result.deviceInfo}\n")
            report.append("Android版本: ${result.androidVersion}\n")
            report.append("权限状态: ${result.status}\n")
            report.append("是否有权限: ${result.hasPermission}\n")
            report.append("应用专属目录可用: ${result.appSpecificDirAvailable}\n")
            report.append("建议: ${result.suggestion}\n")
            
            // The details list is normally non-empty, because the directory probe always adds a
            // line. It can only be empty when the diagnosis threw before anything was added, and
            // then the section header is skipped.
            if (result.details.isNotEmpty()) {
                report.append("\n详细信息:\n")
                result.details.forEach { detail ->
                    report.append("  - $detail\n")
                }
            }
            
            return report.toString()
        }
    }
}
