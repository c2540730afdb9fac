/*
 * Carries a download failure together with its URL, target file path and an integer error code. A
 * caller can then pick a user-facing message from the code and log a multi-line report that also
 * includes the cause's message.
 */
package com.android.smartparking.utils

/**
 * 下载异常类
 * 包含详细的错误信息，便于处理潜在的异常
 */
class DownloadException(
    message: String,
    val url: String,
    val targetFile: String,
    val errorCode: Int = UNKNOWN_ERROR,
    cause: Throwable? = null
) : RuntimeException(message, cause) {

    companion object {
        // 错误码定义
        const val UNKNOWN_ERROR = 0
        const val NETWORK_ERROR = 1
        const val FILE_CREATE_ERROR = 2
        const val PERMISSION_ERROR = 3
        const val STORAGE_FULL_ERROR = 4
        const val INVALID_URL_ERROR = 5
    }

    /**
     * 获取用户友好的错误信息
     */
    fun getUserFriendlyMessage(): String {
        // Any code outside 1 to 5, including the default 0, gets the generic retry text.
        return when (errorCode) {
            NETWORK_ERROR -> "网络连接失败，请检查网络设置"
            FILE_CREATE_ERROR -> "无法创建下载文件，请检查存储空间"
            PERMISSION_ERROR -> "没有存储权限，请在设置中授予权限"
            STORAGE_FULL_ERROR -> "存储空间不足，请清理一些文件"
            INVALID_URL_ERROR -> "下载链接无效"
            else -> "下载失败，请稍后重试"
        }
    }

    /**
     * 获取详细的调试信息
     */
    fun getDetailedMessage(): String {
        return buildString {
            appendLine("下载异常详情:")
            appendLine("错误代码: $errorCode")
            appendLine("下载URL: $url")
            appendLine("目标文件: $targetFile")
            appendLine("错误消息: $message")
            // When no cause was given, the original-exception line is left out of the report.
            cause?.let { 
                appendLine("原始异常: ${it.message}")
            }
        }
    }
}
