/*
 * Checks what the printer receives when the page prints without a built-in printer. Each print
 * goes through printFromPage, which opens a fresh socket for CoreApplication.selectMac, reads it
 * on a background thread and stops once HomeActivity's printLoading view is hidden. The received
 * bytes come back as a latin string and are compared with sequences built by esc, using on, off
 * and cut as shared pieces. One test renders the fishing ticket bitmap with native graphics and
 * measures its pixels, and the last one covers a printer that cannot be reached.
 */
package com.android.smartparking.home

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import com.android.common.printing.FishingTicketBitmapFactory
import com.android.common.R
import com.android.smartparking.CoreApplication
import com.android.smartparking.PrinterTestKit
import com.android.smartparking.PrinterTestKit.esc
import com.android.smartparking.PrinterTestKit.latin
import com.android.smartparking.PrinterTestKit.printerSocket
import com.android.smartparking.PrinterTestKit.readPrinter
import com.android.smartparking.page
import com.android.smartparking.startHome
import com.android.smartparking.toasts
import com.android.smartparking.waitUntil
import com.android.smartparking.bluetooth.BlueToothActivity
import com.android.smartparking.bluetooth.BlueToothTipDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 4 and 5 with no built-in printer: the page's ticket goes over Bluetooth to the printer at CoreApplication.selectMac. */
@RunWith(RobolectricTestRunner::class)
class BluetoothPrintTest {
    private val on = esc(0x1B, 'E'.code, 1)
    private val off = esc(0x1B, 'E'.code, 0)
    private val cut = esc(0x1D, 'V'.code, 0)

    @After
    fun tearDown() = PrinterTestKit.reset()

    /** Prints [json] from the page and returns the bytes the printer received. */
    private fun printFromPage(home: HomeActivity, print: () -> Unit): String {
        val socket = printerSocket(CoreApplication.selectMac)
        return readPrinter(socket, print) { home.vb.printLoading.visibility == View.GONE }.latin()
    }

    @Test
    fun ticketFromPageReachesPrinterInItsLayout() {
        val home = startHome()
        val android = home.page
        val link = "https://pay.vendor.example/t/1"
        val standard = printFromPage(home) {
            // fields at the root; a layout this app doesn't know prints as standard
            android.printTicket("""{"layout":"v9","parkMode":"0","fishingNumberText":"A-08","needPay":"25.00","qrCodeLinkUrl":"$link"}""")
            // Checked inside the print block while the job is still running, so the loading view
            // must be visible during printing.
            assertEquals(View.VISIBLE, home.vb.printLoading.visibility)
        }
        // Here the fields sit at the JSON root, while the other layouts take theirs from a data
        // object.
        assertTrue(standard.startsWith(esc(0x1B, '@'.code, 0x1D, '!'.code, 0x11) + on + esc(0x1B, 'a'.code, 1, "钓场收费凭证\n")))
        assertTrue(standard.contains(on + esc("编号：") + off + esc("A-08\n")))
        assertTrue(standard.contains(on + esc("应付金额：", "25.00\n") + off))
        // The length bytes count the link plus 3: a 30-character link gives 33 then 0. The store
        // command must be followed directly by the print command.
        val store = esc(0x1D, '('.code, 'k'.code, link.length + 3, 0, 49, 80, 48) + link
        assertTrue(standard.contains(store + esc(0x1D, '('.code, 'k'.code, 3, 0, 49, 81, 48)))
        // The standard ticket ends with three line feeds and then the cut.
        assertTrue(standard.endsWith(esc(0x0A, 0x0A, 0x0A) + cut))

        val earthwork = printFromPage(home) { android.printTicket("""{"layout":"earthwork","data":{"name":"张三","amount":"880.00"}}""") }
        assertTrue(earthwork.contains(esc("工地土方票据\n")))
        assertTrue(earthwork.contains(on + esc("金额：", "880.00\n") + off))

        val receipt = printFromPage(home) { android.printTicket("""{"layout":"fishing_receipt","data":{"fee":"60","serialNo":"No.0012"}}""") }
        assertTrue(receipt.contains(on + esc("钓费：", "60\n") + off))
        assertTrue(receipt.contains(esc(0x1B, 'a'.code, 2, 0x1D, '!'.code, 0x11) + on + esc("No.0012\n") + off))

        // 384 x 400 dots: one raster image of 48 bytes a row, then a feed and the cut
        val fishing = printFromPage(home) { android.printTicket("""{"layout":"general_fishing","data":{"fee":"50","serialNo":"0012"}}""") }
        val raster = esc(0x1D, 'v'.code, '0'.code, 0, 48, 0, 0x90, 0x01)
        // The first 13 bytes are the 2-byte init, the 3-byte alignment and the 8-byte raster
        // header (2 + 3 + 8).
        assertEquals(esc(0x1B, '@'.code, 0x1B, 'a'.code, 1) + raster, fishing.substring(0, 13))
        // 13 header bytes, plus 48 x 400 = 19200 image bytes, plus 4 trailing bytes (one feed and
        // the 3-byte cut) make 19217 in all.
        assertEquals(13 + 48 * 400 + 4, fishing.length)
        assertTrue(fishing.endsWith(esc(0x0A) + cut))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun fishingTicketTimeValueStartsAfterItsLabel() {
        // the ink of the 开始时间 row (baseline 189) with and without a value: the value's own ink
        fun ink(data: JSONObject) = FishingTicketBitmapFactory.createHorizontalTicket(data).let { b ->
            (0 until b.width).filter { x -> (165..195).any { y -> Color.red(b.getPixel(x, y)) < 128 } }
        }
        // ink lists the columns with any pixel in rows 165 to 195 whose red is below 128; the
        // columns inked only when a start time is given belong to the value.
        val value = ink(JSONObject().put("startTime", "08:00")) - ink(JSONObject()).toSet()
        val label = Paint().apply { textSize = 30f; typeface = Typeface.DEFAULT_BOLD }.measureText("开始时间：")
        // The value's leftmost ink must lie at or beyond the measured width of the bold 30 px
        // label plus the offset used here, so the value never overlaps its label.
        assertTrue("$value", value.isNotEmpty() && value.min() >= 5.5f + label)
    }

    @Test
    fun testPrintWithoutBuiltInPrinterPrintsStandardTestLine() {
        val home = startHome()
        val android = home.page
        val printed = printFromPage(home) { android.testPrint() }
        // The whole output is compared, so the test print must send only these commands and the
        // one GBK line.
        assertEquals(esc(0x1B, '@'.code, 0x1B, 'a'.code, 1, 0x1D, '!'.code, 0x11) + esc("蓝牙打印机模块测试\n"), printed)
    }

    @Test
    fun unreachablePrinterEndsInTipDialogOpeningBluetoothScreen() {
        val home = startHome()
        val android = home.page
        val socket = printerSocket(CoreApplication.selectMac)
        socket.close() // the printer is off: the app's connect fails
        android.printTicket("""{"parkMode":"0"}""")
        // The tip dialog only appears after the connect fails, so the test polls for it.
        waitUntil("the tip dialog") { ShadowDialog.getLatestDialog() is BlueToothTipDialog }
        // By then the loading view is hidden and the check-device toast has been shown.
        assertEquals(View.GONE, home.vb.printLoading.visibility)
        assertTrue(toasts().toString(), RuntimeEnvironment.getApplication().getString(R.string.check_blue_tooth_device) in toasts())

        // Tapping text_connect in the dialog must open BlueToothActivity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_connect).performClick()
        assertEquals(BlueToothActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }
}
