package com.android.smartparking.utils

import androidx.fragment.app.FragmentActivity

/**
 * 存储权限辅助工具
 * AndroidInterface为当前Activity创建
 */
class StoragePermissionHelper(activity: FragmentActivity)
