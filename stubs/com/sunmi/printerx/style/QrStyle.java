/*
 * Stand-in for Sunmi's printerx style com.sunmi.printerx.style.QrStyle (SDK not served by any registry
 * here), written from the app's callers (AndroidInterface): getStyle() and the chained setters called.
 */
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.Align;
import com.sunmi.printerx.enums.ErrorLevel;

public class QrStyle {
    private Align align;
    private int dot;
    private ErrorLevel errorLevel;

    public static QrStyle getStyle() {
        return new QrStyle();
    }

    public QrStyle setAlign(Align align) {
        this.align = align;
        return this;
    }

    public QrStyle setDot(int dot) {
        this.dot = dot;
        return this;
    }

    public QrStyle setErrorLevel(ErrorLevel errorLevel) {
        this.errorLevel = errorLevel;
        return this;
    }
}
