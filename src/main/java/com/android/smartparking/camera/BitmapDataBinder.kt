/*
 * Carries a Bitmap inside a Bundle by wrapping it in a Binder.
 */
package com.android.smartparking.camera

import android.graphics.Bitmap
import android.os.Binder

class BitmapDataBinder(val bp: Bitmap) : Binder() {
}
