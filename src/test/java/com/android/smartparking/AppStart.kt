package com.android.smartparking

import android.webkit.WebView
import com.android.smartparking.home.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app the way the launcher does, with Robolectric as the host: CoreApplication boots,
 * HomeActivity opens, and what its WebView got is printed (README: `mvn -q test -Dtest=AppStart`).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The WebView is the first child of frameRoot; the printed URL and interface class show
        // what HomeActivity set up.
        val web = shadowOf(home.vb.frameRoot.getChildAt(0) as WebView)
        println("HomeActivity loaded: ${web.lastLoadedUrl}")
        println("JavaScript interface: android -> ${web.getJavascriptInterface("android")?.javaClass?.name}")
    }
}
