/*
 * Collects app-wide helpers that reach the application context through mContext: custom toasts,
 * rounded clipping, activity launches, Glide requests tied to the current activity, permission
 * texts, file MD5, version lookup and IP and port checks. Toasts share the mToast field, so each
 * new toast cancels the one before it. The top-level functions at the end forward to AppUtil so
 * callers need no object prefix.
 */
package com.android.common.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.android.common.R
import com.android.common.app.BaseApplication.Companion.getCurrentActivity
import com.android.common.app.BaseApplication.Companion.mContext
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.MessageDigest
import kotlin.jvm.JvmStatic

object AppUtil {
    private const val TAG = "AppUtil"
    val appGson = Gson()
    /**
     * Last toast shown, kept so the next toastS call can cancel it first.
     */
    private var mToast: Toast? = null

    @JvmStatic
    fun getViewOutlineProvider(radius: Float = 20f): ViewOutlineProvider {
        // The outline is a rounded rectangle over the view's current size, and clipping is
        // switched on here, so setting the provider alone clips the view.
        return object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
                view.clipToOutline = true //通过setClipToOutline设置是否进行裁剪。
            }
        }
    }

    @JvmStatic
    fun String.toastS(mDuration: Int = Toast.LENGTH_SHORT) {
        //先取消上一个 Toast
        if (mToast != null) {
            mToast!!.cancel()
        }
        // Builds a new Toast from the view_toast layout and writes the receiver string into its
        // text_memo view before showing it.
        mToast = Toast(mContext).apply {
            view = View.inflate(mContext, R.layout.view_toast, null).apply {
                duration = mDuration
            }
            view?.apply {
                //text_memo是 TextView 类型
                findViewById<TextView>(R.id.text_memo)?.text = this@toastS
            }
            show()
            setGravity(Gravity.CENTER, 0, 0)
        }
    }

    fun toastS(msg: String) = msg.toastS(Toast.LENGTH_SHORT)

    /**
     * Starts activity T with an explicit Intent; block can add extras or flags first.
     */
    inline fun <reified T> Activity.startTo(block: (intent: Intent) -> Unit) {
        startActivity(Intent(this, T::class.java).apply { block(this) })
    }

    inline fun glideTo(block: (RequestManager) -> Unit): RequestManager? {
        val activity = getCurrentActivity()
        // When there is no current activity, or it is finishing or destroyed, block is not run and
        // the caller gets null.
        if (activity == null || activity.isFinishing || activity.isDestroyed) return null
        return Glide.with(activity).apply { block(this) }
    }

    /**
     * Only camera and fine location have their own texts; any other permission gets the unknown
     * description.
     */
    fun getPermissionDesc(permission: String) = when (permission) {
        Manifest.permission.CAMERA -> getAString(R.string.permission_camera)
        Manifest.permission.ACCESS_FINE_LOCATION -> getAString(R.string.permission_location)
        else -> getAString(R.string.permission_unknown)
    }

    /**
     * code is not used; only msg is shown as a short toast.
     */
    fun doAppCode(code: Int = -1, msg: String) {
        msg.toastS()
    }

    /**
     * Returns an empty string for a path that is not a regular file or when reading fails.
     * Otherwise it returns the digest as 32 lowercase hex digits (leading zeros kept).
     */
    fun getFileMD5(file: File): String {
        if (!file.isFile)
            return ""
        val digest: MessageDigest
        val buffer = ByteArray(1024)
        var len: Int
        try {
            digest = MessageDigest.getInstance("MD5")
            // Reads in 1024-byte chunks, and use closes the stream even when reading throws.
            FileInputStream(file).use { fis ->
                while (fis.read(buffer, 0, 1024).also { len = it } != -1) {
                    digest.update(buffer, 0, len)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        // Signum 1 reads the digest as a positive number, so a first byte of 0x80 or above gives
        // no minus sign.
        val bigInt = BigInteger(1, digest.digest())
        return bigInt.toString(16).padStart(32, '0')
    }

    fun getVersionCode(): Int {
        return try {
            acontext.packageManager?.getPackageInfo(acontext.packageName, 0)?.versionCode ?: -1
        } catch (e: Exception) {
            -1
        }
    }

    fun checkIp(ip: String): Boolean {
        val ips = ip.split(".")
        if (ips.size != 4)
            return false
        ips.forEach {
            try {
                if (it.toInt() < 0 || it.toInt() > 255) {
                    return false
                }
            } catch (e: Exception) {
                return false
            }
        }
        return true
    }

    fun checkPort(port: String): Boolean {
        var p = 0
        try {
            // An unparsable string leaves p at 0, which the range check rejects; ports 1 to 65535
            // pass, so "80" passes and "65536" fails.
            p = port.toInt()
        } catch (e: Exception) {}
        if (p < 1 || p >= 65536)
            return false
        return true
    }
}

val acontext: Context get() = mContext
fun getAString(@StringRes resId: Int): String = acontext.getString(resId)
fun toastS(msg: String) = AppUtil.toastS(msg)
/**
 * The JVM name keeps this extension from clashing with toastS(String) above, since both would
 * compile to the same static signature.
 */
@JvmName("toastText")
fun String.toastS() = AppUtil.toastS(this)
