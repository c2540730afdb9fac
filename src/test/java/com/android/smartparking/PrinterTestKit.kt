package com.android.smartparking

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import com.android.common.utils.portManager
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.UUID
import kotlin.concurrent.thread
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

/** Shared steps of the printing tests: the printer side of the socket and its bytes. */
object PrinterTestKit {
    private val SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /** A fresh printer socket (Robolectric hands every device the same one) for the next connect. */
    fun printerSocket(mac: String): BluetoothSocket {
        // Resetting before creating gives this connect a new socket, not one an earlier step
        // closed.
        ShadowBluetoothDevice.reset()
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP)
    }

    /** The printer: reads what the app writes to [socket] (a 1 KB pipe) on its own thread until [finished] holds. */
    fun readPrinter(socket: BluetoothSocket, start: () -> Unit, finished: () -> Boolean): ByteArray {
        val out = ByteArrayOutputStream()
        // As a daemon, a reader still blocked after the 5 second join does not keep the JVM alive.
        val reader = thread(isDaemon = true) {
            // The IOException from the closed pipe marks the end of the printed bytes.
            try { shadowOf(socket).outputStreamSink.copyTo(out) } catch (_: IOException) { }
        }
        start()
        waitUntil("the print to finish", cond = finished)
        // Closing the output ends the pipe, so copyTo returns and the reader thread finishes.
        socket.outputStream.close()
        reader.join(5_000)
        return out.toByteArray()
    }

    /** Bytes as an ISO-8859-1 string, so byte sequences can be searched with contains. */
    fun ByteArray.latin() = String(this, Charsets.ISO_8859_1)

    /** ESC/POS bytes from text (GBK, as printed) and single byte values, as a latin string. */
    fun esc(vararg parts: Any): String = parts.joinToString("") {
        // An Int becomes one char that latin maps back to the same byte value, e.g. 255 to 0xFF.
        if (it is String) it.toByteArray(Charset.forName("GBK")).latin() else (it as Int).toChar().toString()
    }

    /** Static state the printing jobs leave behind in the reused sandbox. */
    fun reset() {
        // portManager is global; closing before nulling releases the port the last job opened.
        portManager?.closePort()
        portManager = null
        CoreApplication.mSunmiService = null
        CoreApplication.mIzkcService = null
        CoreApplication.selectPrinter = null
    }
}
