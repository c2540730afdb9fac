/*
 * Small working replacement for the zy device library's UtilsApp (com.zy.devicelibrary), which no
 * registry here serves; written from the app's caller (CoreApplication), not from the vendor's code.
 * It keeps the application the library was set up with.
 */
package com.zy.devicelibrary;

import android.app.Application;

public class UtilsApp {
    private static Application app;

    public static void init(Application application) {
        app = application;
    }
}
