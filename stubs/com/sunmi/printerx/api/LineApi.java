/*
 * Stand-in for Sunmi's printerx line printing API (com.sunmi.printerx.api.LineApi), which no
 * registry here serves; the printer's own implementation lives on the device. Written from the
 * app's callers (AndroidInterface), with only the members they call.
 */
package com.sunmi.printerx.api;

import android.graphics.Bitmap;

import com.sunmi.printerx.enums.DividingLine;
import com.sunmi.printerx.style.BaseStyle;
import com.sunmi.printerx.style.BitmapStyle;
import com.sunmi.printerx.style.QrStyle;
import com.sunmi.printerx.style.TextStyle;

public interface LineApi {
    void initLine(BaseStyle style);

    void printText(String text, TextStyle style);

    /** Adds text to the current line without ending it. */
    void addText(String text, TextStyle style);

    void printBitmap(Bitmap bitmap, BitmapStyle style);

    void printQrCode(String content, QrStyle style);

    void printDividingLine(DividingLine line, int height);

    /** Feeds the paper out after printing. */
    void autoOut();
}
