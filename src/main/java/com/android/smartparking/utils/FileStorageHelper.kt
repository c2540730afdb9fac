/*
 * Chooses the directory that downloaded files are written to, based on the running Android API
 * level and on which storage permission is granted. getBestStorageDirectory branches three ways by
 * SDK level and sends each branch to either the public Downloads directory or the app's external
 * "downloads" directory, logging each decision; createFile builds a File on top of that choice.
 * Both directory helpers create a missing directory but return it whether or not creation
 * succeeded. The class holds no state apart from the Context, so every call re-checks the version
 * and permissions.
 */
package com.android.smartparking.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.content.ContextCompat
import com.brirotra.library.logging.Logcat
import java.io.File

/**
 * 文件存储助手类
 * 根据Android版本和权限情况选择最佳的存储目录
 * 
 * 存储策略说明：
 * - Android 13+ (API 33): 有READ_MEDIA_IMAGES权限时使用公共下载目录(Download)，否则使用应用专属目录
 * - Android 11+ (API 30): 使用应用专属目录，无需写入存储权限
 * - Android 10及以下 (API 29): 需要WRITE_EXTERNAL_STORAGE权限访问公共下载目录
 */
class FileStorageHelper(private val context: Context) {

    companion object {
        private const val TAG = "FileStorageHelper"
    }

    /**
     * 获取最佳的存储目录
     * 优先级：
     * 1. Android 13+：有媒体权限时使用公共下载目录
     * 2. Android 11/12：使用应用专属目录（无需权限）
     * 3. Android 10及以下：有WRITE_EXTERNAL_STORAGE权限时使用公共下载目录
     * 4. 权限不足时，回退到应用专属目录
     * 
     * @return 可用的存储目录
     */
    fun getBestStorageDirectory(): File {
        // Nothing is cached, so a permission granted after one call changes the result of the
        // next.
        Logcat.i(TAG, "=== 开始选择最佳存储目录 ===")
        Logcat.i(TAG, "当前Android版本: ${Build.VERSION.SDK_INT}")
        Logcat.i(TAG, "Android版本名称: ${Build.VERSION.RELEASE}")
        
        // Branches are tried top to bottom, so API 33 and up never reaches the R check; for
        // example, API 31 fails the first test and always gets the app-specific directory,
        // whatever permissions are held.
        val result = when {
            // Android 13+ (API 33) - 使用媒体权限访问公共下载目录
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                Logcat.i(TAG, "Android 13+ 使用媒体权限策略")
                // On API 33 and up only READ_MEDIA_IMAGES decides; no write permission is checked.
                if (hasMediaPermissions()) {
                    Logcat.i(TAG, "有媒体权限，使用公共下载目录")
                    getPublicDownloadDirectory()
                } else {
                    Logcat.w(TAG, "无媒体权限，回退到应用专属目录")
                    getAppSpecificDirectory()
                }
            }
            
            // Android 11+ (API 30) - 使用应用专属目录，无需权限
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                Logcat.i(TAG, "Android 11+ 使用应用专属目录策略")
                getAppSpecificDirectory()
            }
            
            // Android 10及以下 (API 29) - 需要WRITE_EXTERNAL_STORAGE权限访问公共下载目录
            else -> {
                Logcat.i(TAG, "Android 10及以下使用传统存储权限策略")
                // Below API 30 the choice rests on WRITE_EXTERNAL_STORAGE alone.
                if (hasLegacyStoragePermissions()) {
                    Logcat.i(TAG, "有传统存储权限，使用公共下载目录")
                    getPublicDownloadDirectory()
                } else {
                    Logcat.w(TAG, "无传统存储权限，回退到应用专属目录")
                    getAppSpecificDirectory()
                }
            }
        }
        
        Logcat.i(TAG, "最终选择的存储目录: ${result.absolutePath}")
        return result
    }

    /**
     * 获取公共下载目录
     * 需要相应的存储权限才能访问
     * 
     * @return 公共下载目录
     */
    private fun getPublicDownloadDirectory(): File {
        Logcat.i(TAG, "=== 获取公共下载目录 ===")
        
        val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        Logcat.i(TAG, "系统公共下载目录: ${downloadDir.absolutePath}")
        Logcat.i(TAG, "目录是否存在: ${downloadDir.exists()}")
        
        // A failed mkdirs only shows in the log; the directory is still returned even if it does
        // not exist or cannot be written, so the caller meets the failure when it writes.
        if (!downloadDir.exists()) {
            Logcat.i(TAG, "目录不存在，尝试创建")
            val created = downloadDir.mkdirs()
            Logcat.i(TAG, "目录创建结果: $created")
        }
        
        // These readings feed the log only and do not change the returned directory.
        Logcat.i(TAG, "最终目录状态 - 存在: ${downloadDir.exists()}, 可读: ${downloadDir.canRead()}, 可写: ${downloadDir.canWrite()}")
        Logcat.i(TAG, "使用公共下载目录: ${downloadDir.absolutePath}")
        return downloadDir
    }

    /**
     * 获取应用专属目录
     * 无需额外权限，应用卸载时会自动清理
     * 
     * @return 应用专属下载目录
     */
    private fun getAppSpecificDirectory(): File {
        Logcat.i(TAG, "=== 获取应用专属目录 ===")
        
        // 使用应用专属的外部存储目录
        val appDir = context.getExternalFilesDir("downloads")
        
        // getExternalFilesDir returns null when shared external storage is unavailable; the
        // fallback is the app's internal files directory itself, without a "downloads" subfolder.
        if (appDir != null) {
            Logcat.i(TAG, "应用专属目录: ${appDir.absolutePath}")
            Logcat.i(TAG, "目录是否存在: ${appDir.exists()}")
            
            // As with the public directory, a failed mkdirs is only logged.
            if (!appDir.exists()) {
                Logcat.i(TAG, "目录不存在，尝试创建")
                val created = appDir.mkdirs()
                Logcat.i(TAG, "目录创建结果: $created")
            }
            
            Logcat.i(TAG, "最终目录状态 - 存在: ${appDir.exists()}, 可读: ${appDir.canRead()}, 可写: ${appDir.canWrite()}")
            Logcat.i(TAG, "使用应用专属目录: ${appDir.absolutePath}")
            return appDir
        } else {
            // 如果外部存储不可用，回退到内部存储
            Logcat.w("无法获取应用专属目录，context.getExternalFilesDir返回null")
            val internalDir = context.filesDir
            Logcat.w(TAG, "回退到内部存储目录: ${internalDir.absolutePath}")
            return internalDir
        }
    }

    /**
     * 检查是否有Android 13+的媒体权限
     * 
     * @return 是否有媒体权限
     */
    private fun hasMediaPermissions(): Boolean {
        // A permission that is denied, or not declared in the manifest, yields false here.
        val hasImages = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_MEDIA_IMAGES
        ) == PackageManager.PERMISSION_GRANTED
        
        Logcat.i(TAG, "检查媒体权限 - READ_MEDIA_IMAGES: $hasImages")
        return hasImages
    }

    /**
     * 检查是否有传统的存储权限（Android 10及以下）
     * 
     * @return 是否有传统存储权限
     */
    private fun hasLegacyStoragePermissions(): Boolean {
        val hasWritePermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
        
        Logcat.i(TAG, "检查传统存储权限 - WRITE_EXTERNAL_STORAGE: $hasWritePermission")
        return hasWritePermission
    }

    /**
     * 在最佳存储目录下构造文件对象，并确保其父目录存在
     * （不会在磁盘上创建文件本身）
     * 
     * @param fileName 文件名
     * @return 目标文件对象
     */
    fun createFile(fileName: String): File {
        Logcat.i(TAG, "=== 创建文件 ===")
        Logcat.i(TAG, "文件名: $fileName")
        
        // The directory is chosen afresh for every file, so two calls can land in different
        // directories if permissions change between them.
        val storageDir = getBestStorageDirectory()
        Logcat.i(TAG, "选择的目录: ${storageDir.absolutePath}")
        
        // fileName may contain subfolders: "logs/a.txt" gives the parent storageDir/logs, which
        // the next step creates, while a plain name's parent is storageDir itself.
        val file = File(storageDir, fileName)
        Logcat.i(TAG, "完整文件路径: ${file.absolutePath}")
        
        // 确保父目录存在
        file.parentFile?.let { parentDir ->
            Logcat.i(TAG, "父目录: ${parentDir.absolutePath}")
            Logcat.i(TAG, "父目录是否存在: ${parentDir.exists()}")
            // Only the parent is created; the file itself is left for the caller to create on
            // first write.
            if (!parentDir.exists()) {
                Logcat.i(TAG, "父目录不存在，尝试创建")
                val created = parentDir.mkdirs()
                Logcat.i(TAG, "父目录创建结果: $created")
            }
        }
        
        Logcat.i(TAG, "文件创建完成: ${file.absolutePath}")
        return file
    }

    /**
     * 获取存储策略说明
     * 用于调试和日志记录
     * 
     * @return 存储策略描述
     */
    fun getStorageStrategyDescription(): String {
        // Decided by SDK level alone, without checking permissions. So on API 33+ without
        // READ_MEDIA_IMAGES, or below API 30 without WRITE_EXTERNAL_STORAGE, the text names the
        // public directory while getBestStorageDirectory returns the app-specific one.
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                "Android 13+ 使用媒体权限访问公共下载目录"
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                "Android 11+ 使用应用专属目录，无需额外权限"
            }
            else -> {
                "Android 10及以下版本使用传统存储权限访问公共下载目录"
            }
        }
    }
}
