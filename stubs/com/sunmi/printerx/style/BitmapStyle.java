/*
 * Stand-in for Sunmi's printerx style com.sunmi.printerx.style.BitmapStyle (SDK not served by any registry
 * here), written from the app's callers (AndroidInterface): getStyle() and the chained setters called.
 */
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.Align;
import com.sunmi.printerx.enums.ImageAlgorithm;

public class BitmapStyle {
    private Align align;
    private ImageAlgorithm algorithm;
    private int width;
    private int height;

    public static BitmapStyle getStyle() {
        return new BitmapStyle();
    }

    public BitmapStyle setAlign(Align align) {
        this.align = align;
        return this;
    }

    public BitmapStyle setAlgorithm(ImageAlgorithm algorithm) {
        this.algorithm = algorithm;
        return this;
    }

    public BitmapStyle setWidth(int width) {
        this.width = width;
        return this;
    }

    public BitmapStyle setHeight(int height) {
        this.height = height;
        return this;
    }
}
