/*
 * Stand-in for the Sunmi printer SDK's InnerResultCallback (com.sunmi.peripheral.printer), which no
 * registry here serves. Written from the app's callers (AndroidInterface.mSunmiCallback): the
 * callback every SunmiPrinterService call reports its outcome to.
 */
package com.sunmi.peripheral.printer;

public abstract class InnerResultCallback {
    public abstract void onRunResult(boolean isSuccess);

    public abstract void onReturnString(String result);

    public abstract void onRaiseException(int code, String msg);

    public abstract void onPrintResult(int code, String msg);
}
