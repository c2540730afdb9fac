package com.android.common.dialog

import android.app.NotificationChannel
import android.content.ComponentName
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.android.smartparking.bluetooth.BlueToothActivity
import com.android.smartparking.home.HomeActivity

object PermissionDialogExternalSyntheticApiModelOutline0 {
    /**
     * Direct wrappers around platform calls. The overload is picked by argument types.
     */
    @JvmStatic
    fun m(activity: BlueToothActivity, permission: String): Int {
        return activity.checkSelfPermission(permission)
    }

    @JvmStatic
    fun m(activity: HomeActivity, permission: String): Int {
        return activity.checkSelfPermission(permission)
    }

    @JvmStatic
    fun m(id: String, name: CharSequence, importance: Int): NotificationChannel {
        // NotificationChannel exists only from API 26.
        return NotificationChannel(id, name, importance)
    }

    @JvmStatic
    fun m(activity: HomeActivity, intent: Intent): ComponentName? {
        // From API 26, the started service must call startForeground soon or the system stops it.
        return activity.startForegroundService(intent)
    }

    /**
     * Does nothing.
     */
    @JvmStatic
    fun m() {
    }

    @JvmStatic
    fun m(activity: HomeActivity, permissions: Array<String>, requestCode: Int) {
        activity.requestPermissions(permissions, requestCode)
    }

    @JvmStatic
    fun m(activity: FragmentActivity, permission: String): Boolean {
        return activity.shouldShowRequestPermissionRationale(permission)
    }

    @JvmStatic
    fun m_2(activity: HomeActivity, permission: String): Boolean {
        return activity.shouldShowRequestPermissionRationale(permission)
    }
}
