/*
 * Stand-in for Sunmi's printerx style com.sunmi.printerx.style.BaseStyle (SDK not served by any registry
 * here), written from the app's callers (AndroidInterface): getStyle() and the chained setters called.
 */
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.Align;

public class BaseStyle {
    private Align align;

    public static BaseStyle getStyle() {
        return new BaseStyle();
    }

    public BaseStyle setAlign(Align align) {
        this.align = align;
        return this;
    }
}
