/*
 * Fixed addresses used by the app: web host, APK version API, bundled local page, a Bluetooth MAC
 * and the privacy page.
 */
package com.android.common.config

object ServiceConfig {
    val H5_HOST = "http://h5.vendor.example"
    val HOST_API = "http://api.vendor.example:10000/api/system/get-apk-version"
    val local_html: String = "file:///android_asset/index.html"
    val BULE_TOOTH_MAC = "DC:1D:30:BD:73:32"
    val privacyUrl = "http://www.vendor.example/user-license.html "
}
