/*
 * Stand-in for the Gprinter Bluetooth ESC/POS printer SDK (not served by any registry), written from
 * the app's callers: the printer's command language.
 */
package com.gprinter.utils;

public enum Command {
    ESC
}
