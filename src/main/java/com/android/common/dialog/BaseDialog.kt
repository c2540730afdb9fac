/*
 * Dialog base class that ties each dialog to the lifecycle of its host context and gives
 * subclasses a helper for rounded outlines.
 */
package com.android.common.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.android.common.R
import com.android.common.utils.AppUtil

open class BaseDialog(context: Context, themeResId: Int = R.style.base_dialog_style) :
    Dialog(context, themeResId) {

    init {
        // The host must be a LifecycleOwner, such as a component activity; otherwise construction
        // throws before any observer is added.
        if (context !is LifecycleOwner) {
            throw RuntimeException("context must be LifecycleOwner")
        }
        // Cancels the dialog when the host is destroyed, so it does not outlive its window.
        context.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                cancel()
            }
        })
    }

    /**
     * Applies the outline provider from AppUtil built with the given radius, 20 by default.
     */
    fun setViewOutlineProvider(root: View, radius: Float = 20f) {
        root.outlineProvider = AppUtil.getViewOutlineProvider(radius)
    }
}
