/*
 * Provides top-level get and put helpers over one shared MMKV default instance. Each getter
 * returns the caller's default when the key is missing, and each setter returns the Boolean result
 * of encode.
 */
package com.android.common.utils

import com.tencent.mmkv.MMKV

/**
 * MMKV.defaultMMKV() runs lazily, on the first call to any helper here, and every helper then
 * reuses that same instance.
 */
private val mmkv by lazy { MMKV.defaultMMKV() }

fun getMMString(key: String, defaultValue: String = ""): String {
    // decodeString returns a nullable value, so the elvis operator still hands back defaultValue
    // when the result is null.
    return mmkv.decodeString(key, defaultValue) ?: defaultValue
}

fun putMMString(key: String, value: String): Boolean {
    return mmkv.encode(key, value)
}

fun getMMFloat(key: String, defaultValue: Float = 0f): Float {
    return mmkv.decodeFloat(key, defaultValue)
}

fun putMMFloat(key: String, value: Float): Boolean {
    return mmkv.encode(key, value)
}

fun getMMInt(key: String, defaultValue: Int = 0): Int {
    return mmkv.decodeInt(key, defaultValue)
}

fun putMMInt(key: String, value: Int): Boolean {
    return mmkv.encode(key, value)
}

fun getMMLong(key: String, defaultValue: Long = 0L): Long {
    return mmkv.decodeLong(key, defaultValue)
}

fun putMMLong(key: String, value: Long): Boolean {
    return mmkv.encode(key, value)
}

fun getMMBoolean(key: String, defaultValue: Boolean = false): Boolean {
    return mmkv.decodeBool(key, defaultValue)
}

fun putMMBoolean(key: String, value: Boolean): Boolean {
    return mmkv.encode(key, value)
}
