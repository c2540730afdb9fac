/*
 * Stand-in for the Gprinter Bluetooth ESC/POS printer SDK (not served by any registry), written from
 * the app's callers: how the printer is reached.
 */
package com.gprinter.utils;

public enum ConnMethod {
    BLUETOOTH
}
