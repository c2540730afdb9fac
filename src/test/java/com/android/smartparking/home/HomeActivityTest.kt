/*
 * Drives HomeActivity through startHome and checks four things: the H5 page and its "android"
 * bridge, the privacy dialog that gates first use, camera data routed to the page or to a toast,
 * and the print loading view around printing. Dialogs are read from ShadowDialog, and the
 * agreement is read back with getMMBoolean, so both what is shown and what is stored are checked.
 */
package com.android.smartparking.home

import android.os.Looper
import android.view.View
import com.android.common.config.ServiceConfig
import com.android.common.utils.getMMBoolean
import com.android.smartparking.R
import com.android.smartparking.bluetooth.BlueToothTipDialog
import androidx.lifecycle.lifecycleScope
import com.android.smartparking.CoreApplication
import com.android.smartparking.lastJs
import com.android.smartparking.page
import com.android.smartparking.startHome
import com.android.smartparking.toasts
import com.android.smartparking.waitUntil
import com.android.smartparking.web
import com.smartdevice.aidl.IZKCService
import java.lang.reflect.Proxy
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowDialog

/**
 * The !! makes a missing view id fail the test immediately instead of silently skipping the click.
 */
private fun PrivacyDialog.click(id: Int) = findViewById<View>(id)!!.performClick()

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Test
    fun startShowsH5PageWithBridge() {
        val home = startHome()
        // The page must load the configured H5 host as is.
        assertEquals(ServiceConfig.H5_HOST, home.web.lastLoadedUrl)
        assertTrue(home.web.getJavascriptInterface("android") is AndroidInterface)
        assertTrue(ShadowDialog.getShownDialogs().none { it is PrivacyDialog })
    }

    @Test
    fun privacyDialogUntilAgreedAndDisagreeCloses() {
        val home = startHome(agreed = false)
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<PrivacyDialog>().single()
        // Agreeing before the checkbox is ticked only toasts. The dialog stays up and the
        // agreement flag stays false.
        dialog.click(R.id.btnAgree)
        assertTrue(toasts().last().contains("请勾选"))
        assertTrue(dialog.isShowing)
        assertFalse(getMMBoolean("isShowPrivacyDialogAgree"))

        // After ticking the checkbox, agreeing closes the dialog, stores the flag and leaves the
        // activity running.
        dialog.click(R.id.cb_checkbox)
        dialog.click(R.id.btnAgree)
        assertFalse(dialog.isShowing)
        assertTrue(getMMBoolean("isShowPrivacyDialogAgree"))
        assertFalse(home.isFinishing)

        // 再次启动不再弹出
        ShadowDialog.reset()
        // Built directly with Robolectric. On this second start, the stored agreement must keep
        // the dialog hidden.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertTrue(ShadowDialog.getShownDialogs().none { it is PrivacyDialog })

        // 不同意则关闭应用
        val home2 = startHome(agreed = false)
        // last() picks the dialog shown for home2, the newest in the shown list.
        ShadowDialog.getShownDialogs().filterIsInstance<PrivacyDialog>().last()
            .click(R.id.btnNotAgree)
        assertTrue(home2.isFinishing)
    }

    @Test
    fun cameraDataGoesToPageOrToast() {
        val home = startHome()
        // The emit runs in a coroutine on the main looper. Idling the looper lets the collector
        // handle it before the assertion.
        home.lifecycleScope.launch { home.vm.cameraData.emit("data:image/jpeg;base64,QUJD") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("showBitmapBase64" to "data:image/jpeg;base64,QUJD", home.lastJs())

        // A value starting with "error:" becomes a toast, and the page's last JS call stays the
        // earlier image.
        home.lifecycleScope.launch { home.vm.cameraData.emit("error:图片处理失败") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("error:图片处理失败", toasts().last())
        assertEquals("showBitmapBase64" to "data:image/jpeg;base64,QUJD", home.lastJs())
    }

    @Test
    fun testPrintShowsLoadingWhilePrintingThenHides() {
        val home = startHome()
        val seen = mutableListOf<Int>()
        // The proxy answers every IZKCService call by recording the loading view's visibility and
        // returning null. Because it sits in a shared CoreApplication field, the finally block
        // clears it even if printing throws.
        CoreApplication.mIzkcService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IZKCService::class.java)) { _, _, _ ->
            seen += home.vb.printLoading.visibility
            null
        } as IZKCService
        try {
            home.page.testPrint()
        } finally {
            CoreApplication.mIzkcService = null
        }
        // isNotEmpty guards against passing when no printer call was made at all.
        assertTrue(seen.isNotEmpty() && seen.all { it == View.VISIBLE })
        assertEquals(View.GONE, home.vb.printLoading.visibility)
    }

    @Test
    fun printTicketWithoutPrinterShowsLoadingThenBluetoothTip() {
        // With no Bluetooth support there is no printer to reach. The loading view must show at
        // once, then hide once the tip dialog appears.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        val home = startHome()
        home.page.printTicket("{\"layout\":\"standard\",\"carNo\":\"京A12345\"}")
        assertEquals(View.VISIBLE, home.vb.printLoading.visibility)
        waitUntil { ShadowDialog.getShownDialogs().any { it is BlueToothTipDialog && it.isShowing } }
        assertEquals(View.GONE, home.vb.printLoading.visibility)
        assertTrue(toasts().contains(home.getString(com.android.common.R.string.check_blue_tooth_device)))
    }
}
