/*
 * Stand-in for the ZKC ("JiaBo") built-in printer service interface com.smartdevice.aidl.IZKCService,
 * whose AIDL SDK no registry here serves. Written from the app's callers (CoreApplication,
 * AndroidInterface), with only the members they call. CoreApplication binds the device's service
 * (action "com.zkc.aidl.all", package "com.smartdevice.aidl"); Stub.asInterface turns the bound
 * binder into the service when the binder carries it locally (a Stub subclass, as a test binds one);
 * a remote binder gets no proxy here, since the device service is absent.
 */
package com.smartdevice.aidl;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IZKCService extends IInterface {
    void sendRAWData(String device, byte[] data) throws RemoteException;

    void setPrinterLanguage(String charsetName, int codePage) throws RemoteException;

    void printGBKText(String text) throws RemoteException;

    /** type 0 normal, 1 bold; alignment 0 left, 1 center, 2 right. */
    void printTextAlgin(String text, int type, int fontSize, int alignment) throws RemoteException;

    void printTextWithFont(String text, int type, int fontSize) throws RemoteException;

    void setFontSize(int fontSize) throws RemoteException;

    void printBitmapAlgin(Bitmap bitmap, int width, int height, int alignment) throws RemoteException;

    Bitmap createQRCode(String content, int width, int height) throws RemoteException;

    void printerInit() throws RemoteException;

    void setAlignment(int alignment) throws RemoteException;

    void printBitmap(Bitmap bitmap) throws RemoteException;

    abstract class Stub extends Binder implements IZKCService {
        public static final String DESCRIPTOR = "com.smartdevice.aidl.IZKCService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IZKCService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder without the local interface gives null here, unlike a generated AIDL Stub,
            // which wraps a remote binder in a proxy.
            return local instanceof IZKCService ? (IZKCService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
