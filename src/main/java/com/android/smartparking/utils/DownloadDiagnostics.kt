/*
 * Runs five independent checks on the download environment (storage permission, free space, the
 * app's external files directory, network permission and SDK level) and gathers them into one
 * mutable DownloadDiagnosisResult. The result's generateReport logs it through Logcat. Each check
 * fills its own small data class and catches its own exceptions, so a failed check keeps its
 * defaults, where false reads as "not granted" or "not sufficient". Callers run
 * diagnoseDownloadEnvironment first, then pass its result to generateFixSuggestions, which turns
 * the boolean flags into user-facing advice.
 */
package com.android.smartparking.utils

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import androidx.core.content.ContextCompat
import com.brirotra.library.logging.Logcat

/**
 * 下载诊断工具
 * 用于诊断和修复下载环境问题
 */
object DownloadDiagnostics {
    
    /**
     * 诊断下载环境
     * @param context 上下文
     * @return 诊断结果
     */
    fun diagnoseDownloadEnvironment(context: Context): DownloadDiagnosisResult {
        // Starts with default sub-results; each field is replaced in turn below.
        val result = DownloadDiagnosisResult()
        
        // Exceptions that escape a check land in the outer catch. The version check has no try of
        // its own, and generateReport can also throw. Fields assigned before the exception keep
        // their values.
        try {
            // 1. 检查存储权限
            result.storagePermission = checkStoragePermission(context)

            // 2. 检查存储空间
            result.storageSpace = checkStorageSpace()

            // 3. 检查下载目录
            result.downloadDirectory = checkDownloadDirectory(context)

            // 4. 检查网络权限
            result.networkPermission = checkNetworkPermission(context)

            // 5. 检查Android版本兼容性
            result.androidVersionCompatibility = checkAndroidVersionCompatibility()

            // Runs only after all five fields are assigned, so the logged report reflects every
            // check; it logs and stores nothing.
            result.generateReport()
            
        } catch (e: Exception) {
            result.error = e
            result.errorMessage = "诊断过程发生异常: ${e.message}"
        }
        
        // Returned even after an exception, so callers must check error before trusting the
        // sub-results.
        return result
    }
    
    /**
     * 检查存储权限
     */
    private fun checkStoragePermission(context: Context): PermissionCheckResult {
        val result = PermissionCheckResult()
        
        try {
            // Runtime permissions exist only from Android 6.0 (API 23); on older versions all
            // three flags are set to true below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val writePermission = context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                val readPermission = context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)

                result.writePermission = writePermission == android.content.pm.PackageManager.PERMISSION_GRANTED
                result.readPermission = readPermission == android.content.pm.PackageManager.PERMISSION_GRANTED
                // Both read and write must be granted; for example, read granted but write denied
                // gives granted = false.
                result.granted = result.writePermission && result.readPermission

                if (!result.granted) {
                    result.suggestion = "请在设置中授予存储权限"
                }
            } else {
                // Android 6.0以下版本权限在安装时已授予
                result.granted = true
                result.writePermission = true
                result.readPermission = true
            }
        } catch (e: Exception) {
            // After an exception the flags stay at their default false, so generateFixSuggestions
            // will treat storage permission as missing.
            result.error = e.message
        }
        
        return result
    }
    
    /**
     * 检查存储空间
     */
    private fun checkStorageSpace(): StorageSpaceResult {
        val result = StorageSpaceResult()
        
        try {
            // Measures the primary external storage volume, not the app-specific directory checked
            // later.
            val stat = StatFs(Environment.getExternalStorageDirectory().path)
            val blockSize = stat.blockSizeLong
            val availableBlocks = stat.availableBlocksLong
            val totalBlocks = stat.blockCountLong
            
            // Byte counts are blocks times block size; for example, 1,000,000 blocks of 4096 bytes
            // give 4,096,000,000 bytes.
            result.totalSpace = totalBlocks * blockSize
            result.availableSpace = availableBlocks * blockSize
            result.usedSpace = result.totalSpace - result.availableSpace
            // The percentage is truncated by toInt; 3 GB used of 4 GB gives 75. A total of 0
            // yields NaN, which toInt turns into 0.
            result.usagePercentage = (result.usedSpace * 100.0 / result.totalSpace).toInt()
            
            // 检查是否有足够空间（至少100MB）
            result.sufficientSpace = result.availableSpace >= 100 * 1024 * 1024
            
            // The threshold is 100 * 1024 * 1024 = 104,857,600 bytes; 50 MiB free fails it and
            // sets the suggestion.
            if (!result.sufficientSpace) {
                result.suggestion = "存储空间不足，建议清理一些文件"
            }
        } catch (e: Exception) {
            // On failure all sizes stay 0 and sufficientSpace stays false.
            result.error = e.message
        }
        
        return result
    }
    
    /**
     * 检查下载目录
     */
    private fun checkDownloadDirectory(context: Context): DirectoryCheckResult {
        val result = DirectoryCheckResult()
        
        try {
            // An empty type string asks for the root of the app-specific external files directory;
            // it can be null when external storage is unavailable.
            val downloadDir = context.getExternalFilesDir("")
            if (downloadDir != null) {
                result.path = downloadDir.absolutePath
                // These flags are read before any attempt to create the directory.
                result.exists = downloadDir.exists()
                result.accessible = downloadDir.canRead()
                result.writable = downloadDir.canWrite()
                
                if (!result.exists) {
                    // 尝试创建目录
                    val created = downloadDir.mkdirs()
                    // accessible and writable are re-read after mkdirs, but exists keeps its
                    // pre-creation value of false, so created is the field that shows whether
                    // creation worked.
                    result.created = created
                    result.accessible = downloadDir.canRead()
                    result.writable = downloadDir.canWrite()
                    if (!created) {
                        result.suggestion = "无法创建下载目录"
                    }
                }
                
                // This runs after the mkdirs attempt and uses the writability read after it. When
                // the directory could not be created, this message replaces the "cannot create" one.
                if (!result.writable) {
                    result.suggestion = "下载目录不可写，请检查权限"
                }
            } else {
                // With no directory, path stays an empty string and every flag is false.
                result.exists = false
                result.accessible = false
                result.writable = false
                result.suggestion = "无法访问外部存储目录"
            }
        } catch (e: Exception) {
            // Flags set before the exception keep their values; later ones stay at their defaults.
            result.error = e.message
        }
        
        return result
    }
    
    /**
     * 检查网络权限
     */
    private fun checkNetworkPermission(context: Context): PermissionCheckResult {
        val result = PermissionCheckResult()
        
        try {
            // ContextCompat works on every API level. Both permissions are install-time
            // permissions, granted whenever they are declared in the manifest.
            val internetPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.INTERNET)
            val networkStatePermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)
            
            result.internetPermission = internetPermission == android.content.pm.PackageManager.PERMISSION_GRANTED
            result.networkStatePermission = networkStatePermission == android.content.pm.PackageManager.PERMISSION_GRANTED
            // Reuses PermissionCheckResult, so writePermission and readPermission stay false here;
            // only the two network flags and granted matter.
            result.granted = result.internetPermission && result.networkStatePermission
            
            if (!result.granted) {
                result.suggestion = "请在设置中授予网络权限"
            }
        } catch (e: Exception) {
            result.error = e.message
        }
        
        return result
    }
    
    /**
     * 检查Android版本兼容性
     */
    private fun checkAndroidVersionCompatibility(): VersionCompatibilityResult {
        val result = VersionCompatibilityResult()
        
        // No try here; an exception from this method goes to the outer catch in
        // diagnoseDownloadEnvironment.
        val sdkVersion = Build.VERSION.SDK_INT
        result.currentVersion = sdkVersion
        result.versionName = Build.VERSION.RELEASE
        // LOLLIPOP is API 21; an SDK_INT of 19 gives compatible = false.
        result.minSupportedVersion = Build.VERSION_CODES.LOLLIPOP
        result.compatible = sdkVersion >= result.minSupportedVersion
        
        if (!result.compatible) {
            result.suggestion = "当前Android版本过低，建议升级到Android 5.0或更高版本"
        }
        
        return result
    }
    
    /**
     * 生成修复建议
     */
    fun generateFixSuggestions(diagnosis: DownloadDiagnosisResult): List<String> {
        // Reads only the boolean flags, not each check's suggestion or error text, and appends in
        // a fixed order. For example, a result with too little space and no network permission
        // yields two entries, storage first.
        val suggestions = mutableListOf<String>()
        
        if (!diagnosis.storagePermission.granted) {
            // appName is never set by diagnoseDownloadEnvironment, so the default string appears
            // unless the caller changes it.
            suggestions.add("授予存储权限：设置 > 应用 > ${diagnosis.appName} > 权限")
        }
        
        if (!diagnosis.storageSpace.sufficientSpace) {
            suggestions.add("清理存储空间：删除不需要的文件和应用")
        }
        
        // Depends only on writable, so a directory that exists but cannot be read does not trigger
        // this suggestion.
        if (!diagnosis.downloadDirectory.writable) {
            suggestions.add("检查下载目录权限：确保应用有写入权限")
        }
        
        if (!diagnosis.networkPermission.granted) {
            suggestions.add("授予网络权限：设置 > 应用 > ${diagnosis.appName} > 权限")
        }
        
        if (!diagnosis.androidVersionCompatibility.compatible) {
            suggestions.add("升级Android系统：当前版本过低")
        }
        
        // The fallback message is added only when none of the five conditions above added
        // anything.
        if (suggestions.isEmpty()) {
            suggestions.add("环境检查正常，问题可能在其他方面")
        }
        
        return suggestions
    }
    
    /**
     * 下载诊断结果
     */
    data class DownloadDiagnosisResult(
        var storagePermission: PermissionCheckResult = PermissionCheckResult(),
        var storageSpace: StorageSpaceResult = StorageSpaceResult(),
        var downloadDirectory: DirectoryCheckResult = DirectoryCheckResult(),
        var networkPermission: PermissionCheckResult = PermissionCheckResult(),
        var androidVersionCompatibility: VersionCompatibilityResult = VersionCompatibilityResult(),
        var error: Exception? = null,
        var errorMessage: String? = null,
        var appName: String = "应用"
    ) {
        
        /**
         * Each line relies on the nested data classes' generated toString, so every field,
         * including suggestion and error, shows up in the log.
         */
        fun generateReport() {
            val report = StringBuilder("=== 下载环境诊断报告 ===\n")
            report.append("存储权限: $storagePermission\n")
            report.append("存储空间: $storageSpace\n")
            report.append("下载目录: $downloadDirectory\n")
            report.append("网络权限: $networkPermission\n")
            report.append("Android版本兼容性: $androidVersionCompatibility\n")
            Logcat.i("DownloadDiagnostics", report.toString())
        }
    }
    
    /**
     * 权限检查结果
     */
    data class PermissionCheckResult(
        var granted: Boolean = false,
        var writePermission: Boolean = false,
        var readPermission: Boolean = false,
        var internetPermission: Boolean = false,
        var networkStatePermission: Boolean = false,
        var suggestion: String? = null,
        var error: String? = null
    )
    
    /**
     * 存储空间检查结果
     */
    data class StorageSpaceResult(
        var totalSpace: Long = 0,
        var availableSpace: Long = 0,
        var usedSpace: Long = 0,
        var usagePercentage: Int = 0,
        var sufficientSpace: Boolean = false,
        var suggestion: String? = null,
        var error: String? = null
    )
    
    /**
     * 目录检查结果
     */
    data class DirectoryCheckResult(
        var path: String = "",
        var exists: Boolean = false,
        var accessible: Boolean = false,
        var writable: Boolean = false,
        var created: Boolean = false,
        var suggestion: String? = null,
        var error: String? = null
    )
    
    /**
     * 版本兼容性检查结果
     */
    data class VersionCompatibilityResult(
        var currentVersion: Int = 0,
        var versionName: String = "",
        var minSupportedVersion: Int = 0,
        var compatible: Boolean = false,
        var suggestion: String? = null
    )
}
