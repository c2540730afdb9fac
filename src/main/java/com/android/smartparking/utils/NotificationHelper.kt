/*
 * Posts one high-priority notification that shows a voice broadcast message and opens HomeActivity
 * when tapped. Every show first runs the static channel setup, so callers need not create the
 * channel themselves. The builder then targets that channel by ID. Posting and cancelling use the
 * same notification ID, so a new message replaces the one on screen and cancelNotification clears
 * it.
 */
package com.android.smartparking.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.android.smartparking.home.HomeActivity
import com.brirotra.library.logging.Logcat

/**
 * 通知管理器
 * 用于显示语音播报的图标通知
 */
class NotificationHelper(private val context: Context) {
    
    companion object {
        private const val TAG = "NotificationHelper"
        /**
         * The builder refers to the channel only by this ID. Changing it creates a separate
         * channel on Android 8.0 and later, and the old channel stays registered.
         */
        private const val CHANNEL_ID = "voice_broadcast_channel"
        private const val CHANNEL_NAME = "语音播报通知"
        /**
         * Because the ID is fixed, at most one broadcast notification is shown at a time, and each
         * notify call replaces the previous one.
         */
        private const val NOTIFICATION_ID = 1001

        /**
         * 创建通知渠道（Android 8.0+）
         */
        fun createNotificationChannel(context: Context) {
            // Channels exist only from Android 8.0. On older versions, the priority and defaults
            // set on the builder decide how the notification alerts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance).apply {
                    description = "语音播报消息通知"
                    enableVibration(true)
                    enableLights(true)
                    setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                }
                
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
                Logcat.d(TAG, "通知渠道创建成功")
            }
        }
    }
    
    /**
     * 显示语音播报通知
     * @param message 要显示的消息内容
     */
    fun showBroadcastNotification(message: String) {
        // Any exception is logged and swallowed here, so the caller gets no signal when the
        // notification could not be shown.
        try {
            // 创建通知渠道
            createNotificationChannel(context)
            
            // 创建点击通知后的Intent
            val intent = Intent(context, HomeActivity::class.java).apply {
                // NEW_TASK is needed when the context is not an Activity; CLEAR_TOP with SINGLE_TOP
                // brings back the running HomeActivity instead of recreating it.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
            // FLAG_IMMUTABLE is required for apps targeting Android 12 or later.
            val pendingIntent = PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            
            // 创建通知
            val notification: Notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info) // 使用系统图标
                .setContentTitle("语音播报")
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setShowWhen(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build()
            
            // 显示通知
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(NOTIFICATION_ID, notification)
            
            Logcat.i(TAG, "通知显示成功: $message")
            
        } catch (e: Exception) {
            Logcat.e(TAG, "显示通知失败: ${e.message}")
        }
    }
    
    /**
     * 取消通知
     */
    fun cancelNotification() {
        try {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Cancels by the same fixed ID used when posting, so it removes whichever message was
            // shown last. If nothing is shown, the call has no visible effect.
            notificationManager.cancel(NOTIFICATION_ID)
            Logcat.d(TAG, "通知已取消")
        } catch (e: Exception) {
            Logcat.e(TAG, "取消通知失败: ${e.message}")
        }
    }
}
