/*
 * Feeds hand-built camera frames to QRCodeScanActivity's analyzer. Only a frame that holds a QR
 * code may end the scan. The decoded text is returned to HomeActivity and passed to the page as
 * setQRCodeResult. frame builds the ImageProxy and its single plane with java.lang.reflect.Proxy;
 * it answers only the getters a luminance read needs and returns null for everything else.
 */
package com.android.smartparking.camera

import android.Manifest
import android.graphics.ImageFormat
import androidx.camera.core.ImageProxy
import com.android.smartparking.page
import com.android.smartparking.lastJs
import com.android.smartparking.startHome
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A camera frame (YUV_420_888, as CameraX hands it to the analyser) whose luminance plane is [y]. */
private fun frame(y: ByteArray, size: Int): ImageProxy {
    val buffer = ByteBuffer.wrap(y)
    // The row stride equals the width and the pixel stride is 1, so the buffer is read as a
    // tightly packed size x size luminance image.
    val plane = Proxy.newProxyInstance(ImageProxy::class.java.classLoader, arrayOf(ImageProxy.PlaneProxy::class.java)) { _, m, _ ->
        when (m.name) { "getBuffer" -> buffer; "getRowStride" -> size; "getPixelStride" -> 1; else -> null }
    } as ImageProxy.PlaneProxy
    return Proxy.newProxyInstance(ImageProxy::class.java.classLoader, arrayOf(ImageProxy::class.java)) { _, m, _ ->
        when (m.name) {
            "getPlanes" -> arrayOf(plane); "getWidth", "getHeight" -> size
            "getFormat" -> ImageFormat.YUV_420_888; else -> null
        }
    } as ImageProxy
}

@RunWith(RobolectricTestRunner::class)
class QRCodeScanActivityTest {

    @Test
    fun frameWithQrCodeEndsScanAndPageGetsText() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val home = startHome()
        home.page.goQRCodeScanActivity()
        val intent = shadowOf(home).nextStartedActivityForResult.intent
        val scan = Robolectric.buildActivity(QRCodeScanActivity::class.java, intent).setup().get()

        val size = 240
        // Every byte is -1 (luma 255, white), a blank frame that must not finish the activity.
        scan.analyzer.analyze(frame(ByteArray(size * size) { -1 }, size))
        assertFalse(scan.isFinishing)

        val text = "PARK-20240601-0042"
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        // Index it maps to column it % size and row it / size; dark modules become 0 and light
        // ones -1. For example, index 241 is column 1, row 1.
        scan.analyzer.analyze(frame(ByteArray(size * size) { if (matrix[it % size, it / size]) 0 else -1 }, size))
        assertTrue(scan.isFinishing)
        assertEquals(text, shadowOf(scan).resultIntent.getStringExtra("data"))

        shadowOf(home).receiveResult(intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        assertEquals("setQRCodeResult" to text, home.lastJs())
    }
}
