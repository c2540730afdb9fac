/*
 * Stand-in for Sunmi's printerx enum com.sunmi.printerx.enums.ImageAlgorithm (SDK not served by any registry
 * here), written from the app's callers (AndroidInterface): only the values used.
 */
package com.sunmi.printerx.enums;

public enum ImageAlgorithm {
    DITHERING
}
