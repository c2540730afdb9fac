/*
 * Checks each way the page can print on a device with a built-in printer: two bound print
 * services, and a printerx line printer placed in CoreApplication.selectPrinter. Every fake turns
 * each call it gets into one string. The tests join those strings with "|" and look for ordered
 * fragments, so both the order of calls and their arguments are checked. For the service cases,
 * the fake is registered through deviceService before startHome. In the printerx case, the printer
 * is set only after the page is up.
 */
package com.android.smartparking.home

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.os.IBinder
import android.os.RemoteException
import android.view.View
import com.android.smartparking.CoreApplication
import com.android.smartparking.PrinterTestKit
import com.android.smartparking.page
import com.android.smartparking.startHome
import com.smartdevice.aidl.IZKCService
import com.sunmi.peripheral.printer.InnerPrinterManager
import com.sunmi.peripheral.printer.InnerResultCallback
import com.sunmi.peripheral.printer.SunmiPrinterService
import com.sunmi.printerx.PrinterSdk
import com.sunmi.printerx.api.LineApi
import com.sunmi.printerx.enums.DividingLine
import com.sunmi.printerx.style.BaseStyle
import com.sunmi.printerx.style.BitmapStyle
import com.sunmi.printerx.style.QrStyle
import com.sunmi.printerx.style.TextStyle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowApplication

/**
 * Jobs 4 and 5 on a device with a built-in printer: the device's print service answers the bind
 * CoreApplication makes at start, and the page's printTicket / testPrint print through it.
 * The application is created lazily, so the service is registered before CoreApplication.onCreate binds.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class BuiltInPrinterTest {
    /**
     * The ZKC test adds a field by replacing "}", so this JSON must contain exactly one closing
     * brace. Every value here is one that an assertion below looks for.
     */
    private val ticket = """{"parkMode":"0","fishingNumberText":"A-08","carNo":"13800000000","totalFee":"30.00",
        "freeMoney":"5.00","needPay":"25.00","spaceCode":"12","parkName":"清水湾钓场"}"""

    /** The device's print service, playing the printer: records what it is asked to print. */
    private fun deviceService(action: String, pkg: String, binder: IBinder) =
        ShadowApplication().setComponentNameAndServiceForBindServiceForIntent(
            Intent(action).setPackage(pkg), ComponentName(pkg, "$pkg.PrinterService"), binder)

    @After
    fun tearDown() = PrinterTestKit.reset()

    /**
     * Callbacks are ignored. Each call appends either its text or a short tag with its argument,
     * so a printed ticket reads as a sequence such as init|align1|size36.0. Raw bytes are joined
     * with commas.
     */
    private class Sunmi(val calls: MutableList<String> = mutableListOf()) : SunmiPrinterService.Stub() {
        override fun printerInit(cb: InnerResultCallback?) { calls += "init" }
        override fun setAlignment(alignment: Int, cb: InnerResultCallback?) { calls += "align$alignment" }
        override fun setFontSize(size: Float, cb: InnerResultCallback?) { calls += "size$size" }
        override fun printText(text: String, cb: InnerResultCallback?) { calls += text }
        override fun lineWrap(lines: Int, cb: InnerResultCallback?) { calls += "wrap$lines" }
        override fun sendRAWData(data: ByteArray, cb: InnerResultCallback?) { calls += "raw" + data.joinToString(",") }
        // Only the size is recorded, so a bitmap ticket is checked by its dimensions, not pixel by
        // pixel.
        override fun printBitmap(bitmap: Bitmap, cb: InnerResultCallback?) { calls += "bitmap${bitmap.width}x${bitmap.height}" }
    }

    @Test
    fun sunmiServicePrintsTicketLinesFishingBitmapAndTestText() {
        val sunmi = Sunmi()
        deviceService(InnerPrinterManager.SERVICE_ACTION, InnerPrinterManager.SERVICE_PACKAGE, sunmi)
        val home = startHome()
        val android = home.page
        // assertSame proves that the bind at start handed back this exact stub.
        assertSame(sunmi, CoreApplication.mSunmiService)

        android.printTicket(ticket)
        val printed = sunmi.calls.joinToString("|")
        // The ticket must begin with init, alignment 1, font size 36, a raw command and then the
        // title. The later checks find label and value pairs anywhere after that.
        assertTrue(printed, printed.startsWith("init|align1|size36.0|raw27,69,1|钓场收费凭证\n|"))
        assertTrue(printed, "raw27,69,1|编号：|raw27,69,0|A-08\n" in printed)
        assertTrue(printed, "raw27,69,1|应收金额：|raw27,69,0|30.00\n" in printed)
        // In this pair the second raw command comes after the value, unlike the two pairs above,
        // so this ordering is pinned too.
        assertTrue(printed, "raw27,69,1|应付金额：|25.00\n|raw27,69,0" in printed)
        // The park name closes the body and is followed by a wrap of 5 lines.
        assertTrue(printed, "清水湾钓场\n|wrap5" in printed)
        assertEquals(View.GONE, home.vb.printLoading.visibility)

        sunmi.calls.clear()
        // A general_fishing layout must print as exactly one 384x400 bitmap between init/alignment
        // and a 3-line wrap, with no text calls at all.
        android.printTicket("""{"layout":"general_fishing","data":{"fee":"50","serialNo":"0012"}}""")
        assertEquals(listOf("init", "align1", "bitmap384x400", "wrap3"), sunmi.calls)

        sunmi.calls.clear()
        android.testPrint()
        assertTrue(sunmi.calls.toString(), "商米打印模块测试\n" in sunmi.calls)
        assertEquals(View.GONE, home.vb.printLoading.visibility)
    }

    /**
     * The class is open so a test can make a single call fail while keeping the rest of the
     * recording.
     */
    private open class Zkc(val calls: MutableList<String> = mutableListOf()) : IZKCService.Stub() {
        override fun sendRAWData(device: String, data: ByteArray) { calls += "raw $device " + data.joinToString(",") }
        override fun setPrinterLanguage(charsetName: String, codePage: Int) { calls += "language $charsetName $codePage" }
        override fun printGBKText(text: String) { calls += text }
        override fun printTextAlgin(text: String, type: Int, size: Int, alignment: Int) { calls += "$text $type $size $alignment" }
        override fun printTextWithFont(text: String, type: Int, size: Int) { calls += "$text $type $size" }
        override fun setFontSize(size: Int) { calls += "size $size" }
        override fun printBitmapAlgin(bitmap: Bitmap, width: Int, height: Int, alignment: Int) { calls += "bitmap $width $height" }
        /**
         * Returns a blank bitmap of the requested size. The tests then expect it to be printed
         * through printBitmapAlgin, recorded as "bitmap 400 400".
         */
        override fun createQRCode(content: String, width: Int, height: Int): Bitmap =
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { calls += "qr $content" }
        override fun printerInit() { calls += "init" }
        override fun setAlignment(alignment: Int) { calls += "align $alignment" }
        override fun printBitmap(bitmap: Bitmap) { calls += "bitmap ${bitmap.width}x${bitmap.height}" }
    }

    @Test
    fun zkcServiceGetsSetupAtConnectThenTicketLinesAndTestText() {
        val zkc = Zkc()
        deviceService("com.zkc.aidl.all", "com.smartdevice.aidl", zkc)
        val home = startHome()
        val android = home.page
        assertSame(zkc, CoreApplication.mIzkcService)
        // Connecting alone makes exactly two calls, one raw command and then the language setting,
        // before anything is printed.
        assertEquals(listOf("raw print 27,35,35,67,68,84,89,2", "language CP1251 34"), zkc.calls)

        zkc.calls.clear()
        // Inserts qrCodeLinkUrl just before the closing brace. Only a ticket with this field is
        // expected to produce the qr call.
        android.printTicket(ticket.replace("}", ""","qrCodeLinkUrl":"https://pay.vendor.example/t/1"}"""))
        val printed = zkc.calls.joinToString("|")
        // printTextAlgin records text, type, size and alignment, so the title prints with 1 15 1
        // and is followed by font size 3.
        assertTrue(printed, printed.startsWith("\n|钓场小票 1 15 1|size 3|"))
        assertTrue(printed, "收费金额： 1 3|30.00\n 0 3" in printed)
        assertTrue(printed, "应付金额： 1 3|25.00\n 1 3" in printed)
        // The QR content must go through createQRCode, and the 400x400 result must be printed
        // immediately after.
        assertTrue(printed, "qr https://pay.vendor.example/t/1|bitmap 400 400" in printed)
        assertTrue(printed, "清水湾钓场\n 1 3 2" in printed)
        assertEquals(View.GONE, home.vb.printLoading.visibility)

        zkc.calls.clear()
        android.testPrint()
        assertEquals(listOf("\n", "佳博打印模块测试 1 15 1", "\n\n"), zkc.calls)
    }

    @Test
    fun zkcServiceFailingDuringSetupStillPrints() {
        // Only sendRAWData throws, so the raw command sent at connect fails. The expected list
        // holds no language call either, yet testPrint still prints its three calls.
        val zkc = object : Zkc() {
            override fun sendRAWData(device: String, data: ByteArray) = throw RemoteException("printer busy")
        }
        deviceService("com.zkc.aidl.all", "com.smartdevice.aidl", zkc)
        startHome().page.testPrint()
        assertEquals(listOf("\n", "佳博打印模块测试 1 15 1", "\n\n"), zkc.calls)
    }

    /** A printerx printer as the device's SDK reports it: records the lines it is given. */
    private class Line(val calls: MutableList<String> = mutableListOf()) : LineApi {
        /**
         * Neither initLine nor printDividingLine records anything, so they never show up in the
         * expected sequences.
         */
        override fun initLine(style: BaseStyle) {}
        override fun printText(text: String, style: TextStyle) { calls += text }
        override fun addText(text: String, style: TextStyle) { calls += text }
        override fun printBitmap(bitmap: Bitmap, style: BitmapStyle) { calls += "bitmap" }
        override fun printQrCode(content: String, style: QrStyle) { calls += "qr $content" }
        override fun printDividingLine(line: DividingLine, height: Int) {}
        /**
         * Records "out", which both printerx checks expect as the very last call.
         */
        override fun autoOut() { calls += "out" }
    }

    @Test
    fun printerxPrinterPrintsParkingTicketAndTestText() {
        val home = startHome()
        val android = home.page
        val line = Line()
        // Set after startHome, so this line-backed printer replaces whatever printer the start
        // selected.
        CoreApplication.selectPrinter = PrinterSdk.Printer(line)

        // Unlike the fishing ticket, this JSON has no parkMode and no layout field. The expected
        // output is the parking layout, opening with its title and the car number.
        android.printTicket("""{"carNo":"粤B12345","inTime":"08:00","qrCodeLinkUrl":"https://pay.vendor.example/t/2","parkName":"一号停车场"}""")
        val printed = line.calls.joinToString("|")
        assertTrue(printed, printed.startsWith("停车凭证\n|车牌号：|粤B12345\n|入场时间：|08:00\n"))
        assertTrue(printed, "qr https://pay.vendor.example/t/2" in printed)
        assertTrue(printed, printed.endsWith("一号停车场\n|out"))
        assertEquals(View.GONE, home.vb.printLoading.visibility)

        line.calls.clear()
        android.testPrint()
        // testPrint through printerx is exactly one text line followed by autoOut.
        assertEquals(listOf("商米打印模块测试\n", "out"), line.calls)
    }
}
