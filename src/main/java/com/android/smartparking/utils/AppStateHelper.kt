/*
 * Reports whether the app is visible and unlocked by combining the activity count in
 * BaseApplication with the keyguard lock state.
 */
package com.android.smartparking.utils

import android.app.KeyguardManager
import android.content.Context
import android.util.Log
import com.android.common.app.BaseApplication

/**
 * 应用状态检测工具类
 * 用于判断应用是在前台、后台还是锁屏状态
 */
object AppStateHelper {
    
    /**
     * 检测应用是否在前台
     * @return true表示应用在前台（有Activity可见），false表示在后台
     */
    fun isAppInForeground(): Boolean {
        // Any positive activity count counts as foreground.
        return BaseApplication.activityCount > 0
    }
    
    /**
     * 检测屏幕是否锁屏
     * @param context 上下文
     * @return true表示屏幕已锁屏，false表示未锁屏
     */
    fun isScreenLocked(context: Context): Boolean {
        return try {
            // The safe cast gives null if the service is not a KeyguardManager; a null manager or
            // any exception reads as unlocked.
            val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
            // 检查键盘锁屏状态（包括PIN、图案、密码等）
            keyguardManager?.isKeyguardLocked ?: false
        } catch (e: Exception) {
            Log.e("AppStateHelper", "检测锁屏状态失败: ${e.message}")
            false
        }
    }
    
    /**
     * 检测应用是否在后台或锁屏
     * @param context 上下文
     * @return true表示应用在后台或锁屏状态
     */
    fun isAppInBackgroundOrLocked(context: Context): Boolean {
        // The lock check runs only when the app is in the foreground; foreground while locked
        // still returns true.
        return !isAppInForeground() || isScreenLocked(context)
    }
}
