/*
 * Keys for stored settings (device id, login flag, service IP, background-run choice and whether
 * it was asked) plus the splash activity action string.
 */
package com.android.common.config

object Config {
    const val SP_UDID: String = "udid"
    const val SP_IS_LOGIN: String = "is_login"
    const val SP_SERVICE_IP: String = "service_ip"
    const val SP_ENABLE_BACKGROUND_RUN: String = "enable_background_run"
    const val SP_HAS_ASKED_BACKGROUND_RUN: String = "has_asked_background_run"
    const val ACTIVITY_SPLASH_ACTION: String = "com.android.activity.splash"
}
