/*
 * Stand-in for the Sunmi printer SDK's SunmiPrinterService (com.sunmi.peripheral.printer), the
 * interface of the device's built-in print service; no registry here serves the SDK. Written from the
 * app's callers (AndroidInterface), with only the members they call. Stub.asInterface turns a bound
 * binder into the service when the binder carries the service locally (a Stub subclass, as a test
 * binds one); a remote binder gets no proxy here, since the device service is absent.
 */
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface SunmiPrinterService extends IInterface {
    void printerInit(InnerResultCallback callback) throws RemoteException;

    /** 0 left, 1 center, 2 right. */
    void setAlignment(int alignment, InnerResultCallback callback) throws RemoteException;

    void setFontSize(float fontSize, InnerResultCallback callback) throws RemoteException;

    void printText(String text, InnerResultCallback callback) throws RemoteException;

    void lineWrap(int lines, InnerResultCallback callback) throws RemoteException;

    void sendRAWData(byte[] data, InnerResultCallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, InnerResultCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements SunmiPrinterService {
        public static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SunmiPrinterService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A remote binder gives null here, unlike a generated AIDL Stub, which wraps it in a
            // proxy.
            return local instanceof SunmiPrinterService ? (SunmiPrinterService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
