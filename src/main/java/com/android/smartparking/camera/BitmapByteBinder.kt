/*
 * Carries raw image bytes and their width and height in a Bundle.
 */
package com.android.smartparking.camera

import android.os.Binder

class BitmapByteBinder(val byteArray: ByteArray, val imgWidth: Int, val imgHeight: Int) : Binder() {
}
