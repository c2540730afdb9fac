package com.gprinter.command

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The ESC/POS bytes of the commands the ticket renderers and BluetoothVM's test receipt send to the printer. */
@RunWith(RobolectricTestRunner::class)
class EscCommandTest {
    private fun bytes(build: EscCommand.() -> Unit) = EscCommand().apply(build).command.map { it.toInt() and 0xFF }

    @Test
    fun commandsBuildTheirEscPosBytes() {
        assertEquals(listOf(0x1B, 0x40, 0x1B, 0x61, 1, 0x1D, 0x21, 0x11, 0x1D, 0x21, 0x00, 0x1B, 0x45, 1, 0x1B, 0x45, 0,
            0x1B, 0x2D, 2, 0x1B, 0x4D, 1, 0xD6, 0xD0, 'A'.code, 0x0A, 0x0A, 0x1B, 0x64, 4, 0x1D, 0x56, 0, 0x1B, 0x70, 0, 255, 255), bytes {
            addInitializePrinter()
            addSelectJustification(EscCommand.JUSTIFICATION.CENTER)
            addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_2, EscCommand.HEIGHT_ZOOM.MUL_2)
            addSetCharcterSize(EscCommand.WIDTH_ZOOM.MUL_1, EscCommand.HEIGHT_ZOOM.MUL_1)
            addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON)
            addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF)
            addTurnUnderlineModeOnOrOff(EscCommand.UNDERLINE_MODE.UNDERLINE_2DOT)
            addSelectCharacterFont(EscCommand.FONT.FONTB)
            addText("中A\n") // GBK, as the printer's Chinese font expects
            addPrintAndLineFeed()
            addPrintAndFeedLines(4)
            addCutPaper()
            addGeneratePlus(LabelCommand.FOOT.F2, 255.toByte(), 255.toByte())
        })

        val barcode = listOf(0x1D, 0x48, 2, 0x1D, 0x68, 60, 0x1D, 0x77, 1, 0x1D, 0x6B, 73, 12) + "{Bbarcode128".map { it.code }
        assertEquals(barcode, bytes {
            addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW)
            addSetBarcodeHeight(60)
            addSetBarcodeWidth(1)
            addCODE128(genCodeB("barcode128"))
        })

        val qr = listOf(0x1D, 0x28, 0x6B, 3, 0, 49, 69, 49, 0x1D, 0x28, 0x6B, 3, 0, 49, 67, 2,
            0x1D, 0x28, 0x6B, 6, 0, 49, 80, 48, 'a'.code, 'b'.code, 'c'.code, 0x1D, 0x28, 0x6B, 3, 0, 49, 81, 48)
        assertEquals(qr, bytes {
            addSelectErrorCorrectionLevelForQRCode(49)
            addSelectSizeOfModuleForQRCode(2)
            addStoreQRCodeData("abc")
            addPrintQRCode()
        })

        // raster: a row of (width + 7) / 8 bytes, leftmost dot in the high bit, dark = 1, transparent = white
        val image = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888)
        image.setPixel(0, 0, Color.BLACK)
        image.setPixel(9, 1, Color.BLACK)
        image.setPixel(1, 0, Color.WHITE)
        assertEquals(listOf(0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, 0x80, 0x00, 0x00, 0x40), bytes { drawImage(image, 10) })
        // a 240 dot stamp drawn 384 wide is scaled to 384 x 384
        val scaled = bytes { drawImage(Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888), 384) }
        assertEquals(listOf(0x1D, 0x76, 0x30, 0, 48, 0, 0x80, 1), scaled.take(8))
        assertEquals(8 + 48 * 384, scaled.size)
    }
}
