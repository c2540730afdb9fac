/*
 * Static wrappers that forward permission checks, permission requests, rationale queries,
 * notification-channel creation and foreground-service starts to the platform calls they wrap.
 * Each method hands its arguments straight to one platform call and returns that result unchanged.
 * The @JvmStatic annotations let Java callers use these as plain static methods.
 */
package com.android.common.dialog

import android.app.NotificationChannel
import android.content.ComponentName
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.android.smartparking.bluetooth.BlueToothActivity
import com.android.smartparking.home.HomeActivity

object PermissionDialogApiCalls {
    @JvmStatic
    fun checkSelfPermission(activity: BlueToothActivity, permission: String): Int {
        return activity.checkSelfPermission(permission)
    }

    @JvmStatic
    fun checkSelfPermission(activity: HomeActivity, permission: String): Int {
        return activity.checkSelfPermission(permission)
    }

    @JvmStatic
    fun newNotificationChannel(id: String, name: CharSequence, importance: Int): NotificationChannel {
        return NotificationChannel(id, name, importance)
    }

    @JvmStatic
    fun startForegroundService(activity: HomeActivity, intent: Intent): ComponentName? {
        return activity.startForegroundService(intent)
    }

    @JvmStatic
    fun noOp() {
    }

    @JvmStatic
    fun requestPermissions(activity: HomeActivity, permissions: Array<String>, requestCode: Int) {
        activity.requestPermissions(permissions, requestCode)
    }

    @JvmStatic
    fun shouldShowRequestPermissionRationale(activity: FragmentActivity, permission: String): Boolean {
        return activity.shouldShowRequestPermissionRationale(permission)
    }

    @JvmStatic
    fun shouldShowRequestPermissionRationale(activity: HomeActivity, permission: String): Boolean {
        return activity.shouldShowRequestPermissionRationale(permission)
    }
}
