/*
 * Stand-in for the Sunmi printer SDK's InnerPrinterCallback (com.sunmi.peripheral.printer), which no
 * registry here serves. Written from the app's callers (CoreApplication.bindSunmiService): it hears
 * when InnerPrinterManager's bound print service connects and disconnects.
 */
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {
    public abstract void onConnected(SunmiPrinterService service);

    public abstract void onDisconnected();
}
