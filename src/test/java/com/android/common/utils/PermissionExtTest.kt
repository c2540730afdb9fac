package com.android.common.utils

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.android.common.app.BaseApplication
import com.android.smartparking.ipinput.IpInputActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

@RunWith(RobolectricTestRunner::class)
class PermissionExtTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The current activity is static; clearing it keeps this test's activity from reaching the
     * next test.
     */
    @After
    fun reset() = BaseApplication.setCurrentActivity(null)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs block on the main dispatcher and idles the looper, so the permission request is issued
     * before the answer is given.
     */
    private fun <T> onMain(block: suspend () -> T): Deferred<T> =
        CoroutineScope(Dispatchers.Main).async { block() }.also { idle() }

    /**
     * Idling delivers the answer; the deferred must then be done, so runBlocking never waits.
     */
    private fun <T> Deferred<T>.result(): T {
        idle()
        assertTrue(isCompleted)
        return runBlocking { await() }
    }

    /** 系统权限界面作答：PSFragment 的 launcher 发起的请求经 Activity 的结果分发回到它 */
    private fun ShadowActivity.answer(grant: Int?) {
        val request = nextStartedActivityForResult
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.action)
        assertEquals(listOf(CAMERA), request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!.toList())
        // The grant also goes into the app's permission state, which is what the final
        // already-granted call checks.
        if (grant == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(CAMERA)
        val data = grant?.let {
            Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(CAMERA))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(it))
        }
        // A null grant is an interrupted request: RESULT_CANCELED with no data.
        receiveResult(request.intent, if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
    }

    @Test
    fun requstPermissionsAsksThroughPSFragmentAndReturnsTheStillDenied() {
        val activity = shadowOf(Robolectric.buildActivity(IpInputActivity::class.java).setup().get())

        val denied = onMain { requstPermissions(arrayOf(CAMERA)) }
        activity.answer(PackageManager.PERMISSION_DENIED)
        assertEquals(listOf(CAMERA), denied.result())

        // 请求被中断（空结果）不算允许
        val interrupted = onMain { requstPermissions(CAMERA) }
        activity.answer(null)
        assertEquals(listOf(CAMERA), interrupted.result())

        val granted = onMain { requstPermissions(CAMERA) }
        activity.answer(PackageManager.PERMISSION_GRANTED)
        assertEquals(emptyList<String>(), granted.result())

        // 已授权：不再发起请求
        assertEquals(emptyList<String>(), onMain { requstPermissions(CAMERA) }.result())
        // The already-granted call started no new permission request.
        assertNull(activity.nextStartedActivityForResult)
    }
}
