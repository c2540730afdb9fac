/*
 * Stand-in for Sunmi's printerx SDK entry point (com.sunmi.printerx.PrinterSdk), which no registry
 * here serves. Written from the app's callers (CoreApplication.initPrinter, AndroidInterface), not
 * from the vendor's code. The printer is part of a Sunmi device and there is none here, so
 * getPrinter reports no default printer and an empty printer list.
 */
package com.sunmi.printerx;

import android.content.Context;

import com.sunmi.printerx.api.LineApi;

import java.util.ArrayList;
import java.util.List;

public class PrinterSdk {
    private static final PrinterSdk INSTANCE = new PrinterSdk();

    public static PrinterSdk getInstance() {
        return INSTANCE;
    }

    public void getPrinter(Context context, PrinterListen listen) {
        // Always reports no printer; the real SDK reports the device's printers.
        listen.onDefPrinter(null);
        listen.onPrinters(new ArrayList<>());
    }

    /** A printer found on the device; it prints through its line API. */
    public static class Printer {
        private final LineApi lineApi;

        public Printer(LineApi lineApi) {
            this.lineApi = lineApi;
        }

        public LineApi lineApi() {
            return lineApi;
        }
    }

    public interface PrinterListen {
        void onDefPrinter(Printer printer);

        void onPrinters(List<Printer> printers);
    }
}
