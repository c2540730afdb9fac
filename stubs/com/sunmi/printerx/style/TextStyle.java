/*
 * Stand-in for Sunmi's printerx style com.sunmi.printerx.style.TextStyle (SDK not served by any registry
 * here), written from the app's callers (AndroidInterface): getStyle() and the chained setters called.
 */
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.Align;

public class TextStyle {
    private Align align;
    private int textSize;
    private boolean bold;

    public static TextStyle getStyle() {
        return new TextStyle();
    }

    public TextStyle setAlign(Align align) {
        this.align = align;
        return this;
    }

    public TextStyle setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public TextStyle enableBold(boolean bold) {
        this.bold = bold;
        return this;
    }
}
