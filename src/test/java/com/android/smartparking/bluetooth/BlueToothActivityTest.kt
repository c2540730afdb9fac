/*
 * Drives BlueToothActivity through Robolectric shadows of the Bluetooth adapter. screen grants the
 * scan and connect permissions and builds the activity. open answers the activity's request to
 * enable Bluetooth, so discovery starts. found sends ACTION_FOUND broadcasts, and rows reads the
 * address and signal text of each visible row. The first test checks ordering by signal, a failed
 * test print that keeps the stored MAC, and a successful one whose bytes are captured from the
 * printer socket. The second checks that the list survives recreation and a detach and attach of
 * its fragment.
 */
package com.android.smartparking.bluetooth

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.common.R
import com.android.common.recyclerview.base.BaseRecyclerview
import com.android.smartparking.CoreApplication
import com.android.smartparking.PrinterTestKit
import com.android.smartparking.PrinterTestKit.esc
import com.android.smartparking.waitUntil
import com.android.smartparking.PrinterTestKit.latin
import com.android.smartparking.PrinterTestKit.printerSocket
import com.android.smartparking.PrinterTestKit.readPrinter
import com.android.smartparking.toasts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Job 6: pick a Bluetooth printer from the scan list; a test receipt decides whether its MAC is kept. */
@RunWith(RobolectricTestRunner::class)
class BlueToothActivityTest {
    @After
    fun tearDown() = PrinterTestKit.reset()

    private fun found(mac: String, name: String, rssi: Int) {
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
        shadowOf(device).setName(name)
        // The RSSI extra is sent as a short, the type the platform uses for EXTRA_RSSI.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, rssi.toShort()))
    }

    private fun RecyclerView.rows(): List<String> {
        // Rows only exist as child views after a measure and layout pass; a 1080x1920 area leaves
        // room for every row these tests add.
        measure(0, 0); layout(0, 0, 1080, 1920)
        return (0 until childCount).map { i ->
            getChildAt(i).let { "${it.findViewById<TextView>(R.id.text_bt_addr).text} ${it.findViewById<TextView>(R.id.text_bt_dbm).text}" }
        }
    }

    /** Opens the screen as the user does: permissions granted, Bluetooth turned on, the scan starts. */
    private fun open(activity: BlueToothActivity): BlueToothActivity {
        // The activity must already have asked for Bluetooth to be enabled during setup; this
        // takes that pending request.
        val enable = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.action)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true) // the user lets the system turn Bluetooth on
        // Bluetooth is enabled before the result arrives, so the activity's result handling finds
        // the adapter on and can start discovery.
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null)
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering)
        return activity
    }

    private fun screen(): ActivityController<BlueToothActivity> {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        return Robolectric.buildActivity(BlueToothActivity::class.java).setup()
    }

    @Test
    fun scanListsStrongestFirstAndTappedPrinterIsTestedThenSaved() {
        val activity = open(screen().get())

        found("00:11:22:33:44:01", "GP-58", -80)
        found("00:11:22:33:44:02", "GP-80", -50)
        // The list keeps one row per address with the newest RSSI, ordered strongest first, so -40
        // sorts above -50.
        found("00:11:22:33:44:01", "GP-58", -40) // seen again, nearer: its row moves up
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview_base)
        assertEquals(listOf("00:11:22:33:44:01 -40dBm", "00:11:22:33:44:02 -50dBm"), list.rows())

        // the second printer is off: the test fails and nothing is saved
        val loading = activity.findViewById<View>(com.android.smartparking.R.id.testLoading)
        // Closing the fresh socket for this MAC makes the app's connect to it fail.
        printerSocket("00:11:22:33:44:02").close()
        list.getChildAt(1).performClick()
        // The loading view appears as soon as the row is tapped and is hidden again when the test
        // print ends.
        assertEquals(View.VISIBLE, loading.visibility)
        waitUntil("the failure toast") { "测试失败！！！" in toasts() }
        assertEquals(View.GONE, loading.visibility)
        // A failed test print leaves selectMac as it was and does not store the tapped address.
        assertEquals("DC:1D:30:BD:73:32", CoreApplication.selectMac)

        // Uses a fresh socket for the first printer, read on another thread; the print counts as
        // finished once the loading view is gone.
        val receipt = readPrinter(printerSocket("00:11:22:33:44:01"), { list.getChildAt(0).performClick() }) {
            loading.visibility == View.GONE
        }.latin()
        // The receipt must contain the test line in GBK and end with exactly this byte sequence,
        // the last bytes the app writes.
        assertTrue(receipt.contains(esc("票据测试\n")) && receipt.endsWith(esc(0x1B, 'p'.code, 0, 255, 255, 0x1B, '@'.code)))
        assertEquals("00:11:22:33:44:01", CoreApplication.selectMac)
        assertEquals("当前使用的设备mac地址为：\n00:11:22:33:44:01", activity.findViewById<TextView>(com.android.smartparking.R.id.SelectMac).text.toString())
        assertTrue(toasts().toString(), "测试成功" in toasts())
    }

    @Test
    fun listWorksAfterRecreationAndViewRebuildAndIgnoresLongPressOnEmptySpace() {
        // recreate destroys and rebuilds the activity, so open works on the new instance and its
        // restored fragment.
        val activity = open(screen().recreate().get()) // rotated: the fragment manager rebuilds the list fragment
        val fm = activity.supportFragmentManager
        val fragment = fm.fragments.single { it is BlueToothFragment }
        // Detaching and then attaching destroys and recreates the fragment's view while the
        // fragment object stays, so the list has to be bound to the new view.
        fm.beginTransaction().detach(fragment).commitNow() // its view is destroyed while it lives on
        fm.beginTransaction().attach(fragment).commitNow()
        found("00:11:22:33:44:01", "GP-58", -40)
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview_base)
        assertEquals(listOf("00:11:22:33:44:01 -40dBm"), list.rows())

        // Replaces the item listener so that only long presses are recorded.
        val longPressed = mutableListOf<Int>()
        (list as BaseRecyclerview).setOnItemClickListener(object : BaseRecyclerview.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {}
            override fun onItemLongClick(view: View?, position: Int) { longPressed += position }
        })
        val now = SystemClock.uptimeMillis()
        // The touch at y=1500 lies below the only row after layout, so no item is under the press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 1500f, 0))
        // Advancing the looper one second passes the long-press timeout, so a long press would
        // fire if the touch had hit an item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // held on the empty space below the row
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 100f, 1500f, 0))
        assertEquals(emptyList<Int>(), longPressed)
    }
}
