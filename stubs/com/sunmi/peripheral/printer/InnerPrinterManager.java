/*
 * Stand-in for the Sunmi printer SDK's InnerPrinterManager (com.sunmi.peripheral.printer), which no
 * registry here serves. Written from the app's callers (CoreApplication.bindSunmiService), not from
 * the vendor's code: it binds the device's Sunmi print service with Context.bindService and hands the
 * bound service to the callback. Without that service on the device the bind answers nothing.
 */
package com.sunmi.peripheral.printer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class InnerPrinterManager {
    /** The Sunmi print service's bind action and package. */
    public static final String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";
    public static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";

    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    /** Returns false when the service can't be bound; the callback is then never called. */
    public boolean bindService(Context context, final InnerPrinterCallback callback) {
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        return context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                SunmiPrinterService service = SunmiPrinterService.Stub.asInterface(binder);
                if (service != null) {
                    callback.onConnected(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                callback.onDisconnected();
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
