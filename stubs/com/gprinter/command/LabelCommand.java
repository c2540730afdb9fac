/*
 * Stand-in for the Gprinter Bluetooth ESC/POS printer SDK (not served by any registry), written from
 * the app's callers: only the cash-drawer pin selector is used.
 */
package com.gprinter.command;

public class LabelCommand {
    /** 钱箱脉冲输出的引脚：F2 为 2 号引脚 (m = 0) */
    public enum FOOT {
        F2(0);
        final byte value;
        FOOT(int value) { this.value = (byte) value; }
    }
}
