package com.android.common.utils

import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.android.common.app.BaseApplication
import com.android.common.fragment.PSFragment
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 请求权限，返回仍被拒绝的权限（全部已授权时为空列表）
 */
suspend fun requstPermissions(vararg permissions: String): List<String> =
    requstPermissions(arrayOf(*permissions))

@JvmName("requstPermissionArray")
suspend fun requstPermissions(permissions: Array<String>): List<String> = withContext(Dispatchers.Main) {
    fun stillDenied() = permissions.filter {
        ContextCompat.checkSelfPermission(acontext, it) != PackageManager.PERMISSION_GRANTED
    }
    val denied = stillDenied()
    // 已全部授权，或没有可发起请求的页面时直接返回
    val fragment = if (denied.isEmpty()) null else BaseApplication.getCurrentActivity()?.psFragment()
    if (fragment == null) return@withContext denied
    // 请求被中断时系统回传空结果，PSFragment 会当作全部允许，所以回调后按实际授权状态返回
    suspendCancellableCoroutine<List<String>> { cont ->
        fragment.requestPermission(denied.toTypedArray()) { cont.resume(stillDenied()) }
    }
}

/**
 * 拍照或相册选取（PSFragment.TAKE_PICTURE / SELECT_PHOTO），结果 Uri 交给 callback
 */
fun doPhoto(action: Int, callback: (Uri) -> Unit) {
    BaseApplication.getCurrentActivity()?.psFragment()?.doPhoto(action, callback)
}

private fun FragmentActivity.psFragment(): PSFragment {
    val fm = supportFragmentManager
    return fm.findFragmentByTag(PSFragment.TAG) as? PSFragment
        ?: PSFragment().also { fm.beginTransaction().add(it, PSFragment.TAG).commitNow() }
}
