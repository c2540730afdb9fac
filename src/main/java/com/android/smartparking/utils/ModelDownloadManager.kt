package com.android.smartparking.utils

import android.content.Context

/**
 * 模型下载管理器
 * 应用启动时由CoreApplication创建
 */
class ModelDownloadManager(context: Context)
