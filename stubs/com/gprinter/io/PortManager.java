/*
 * Stand-in for the Gprinter Bluetooth ESC/POS printer SDK (not served by any registry), written from
 * the app's callers: a printer connection.
 */
package com.gprinter.io;

import java.util.Vector;

public abstract class PortManager {
    /** 打开端口，结果同时通过 CallbackListener 回调 */
    public abstract boolean openPort();

    public abstract void closePort();

    /** 写入指令，写完返回 true */
    public abstract boolean writeDataImmediately(Vector<Byte> data);
}
