/*
 * Checks the server address screen. Each rejected entry adds one invalid_ip toast and leaves the
 * screen open. A valid host:port is stored under service_ip and the screen finishes. The stored
 * value is blanked at the end so other tests start without it.
 */
package com.android.smartparking.ipinput

import android.widget.EditText
import com.android.common.R
import com.android.common.utils.getMMString
import com.android.common.utils.putMMString
import com.android.smartparking.app
import com.android.smartparking.toasts
import com.android.smartparking.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IpInputActivityTest {

    @Test
    fun savesValidAddressAndClosesButKeepsInvalidOpen() {
        val page = Robolectric.buildActivity(IpInputActivity::class.java).setup().get()
        val edit = page.findViewById<EditText>(R.id.edit_ip)
        val invalid = app.getString(R.string.invalid_ip)
        // A three-part address and a port above 65535 must both be rejected. Waiting for i + 1
        // toasts proves each click added its own.
        listOf("1.2.3", "1.2.3.4:70000").forEachIndexed { i, bad ->
            edit.setText(bad)
            page.findViewById<android.view.View>(R.id.btn_ip_ok).performClick()
            waitUntil(bad) { toasts().count { it == invalid } == i + 1 }
            assertFalse(page.isFinishing)
        }
        edit.setText("192.168.1.10:8080")
        page.findViewById<android.view.View>(R.id.btn_ip_ok).performClick()
        waitUntil("closed") { page.isFinishing }
        assertEquals("192.168.1.10:8080", getMMString("service_ip"))
        putMMString("service_ip", "")
    }
}
