/*
 * Extension properties that give Application, Activity, both Fragment types, Service and
 * BroadcastReceiver a `log` returning the shared Logg.log. Their setters ignore the assigned
 * value.
 */
package com.garrera.logextlibrary

import android.app.Activity
import android.app.Application
import android.app.Fragment
import android.app.Service
import android.content.BroadcastReceiver

/**
 * 执行日志
 */
inline var Application.log: Logger
    get() = Logg.log
    set(value) {}

inline var Activity.log: Logger
    get() = Logg.log
    set(value) {}

inline var Fragment.log: Logger
    get() = Logg.log
    set(value) {}

inline var androidx.fragment.app.Fragment.log: Logger
    get() = Logg.log
    set(value) {}

inline var Service.log: Logger
    get() = Logg.log
    set(value) {}

inline var BroadcastReceiver.log: Logger
    get() = Logg.log
    set(value) {}
