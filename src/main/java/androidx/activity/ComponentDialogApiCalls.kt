/*
 * Wraps single framework calls for job work items, shortcut builders, camera output
 * configurations, back dispatch, color mode and styleable attribute data, each taking every input
 * from its parameters and holding no state.
 */
package androidx.activity

import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.content.res.TypedArray
import android.hardware.camera2.params.OutputConfiguration
import android.util.AttributeSet
import android.util.Size
import android.window.OnBackInvokedDispatcher
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * Each method only forwards to one framework constructor, getter or setter, so callers keep
 * newer platform APIs out of their own bodies.
 */
object ComponentDialogApiCalls {
    @JvmStatic
    fun newJobWorkItem(intent: Intent): JobWorkItem {
        return JobWorkItem(intent)
    }

    @JvmStatic
    fun newShortcutInfoBuilder(context: Context, id: String): ShortcutInfo.Builder {
        // Returns a builder rather than a finished ShortcutInfo, so the caller still sets the
        // remaining fields and builds it.
        return ShortcutInfo.Builder(context, id)
    }

    @JvmStatic
    fun newOutputConfiguration(size: Size, surfaceClass: Class<*>): OutputConfiguration {
        // Describes the output by size and surface class instead of an existing Surface.
        return OutputConfiguration(size, surfaceClass)
    }

    @JvmStatic
    fun getOnBackInvokedDispatcher(dialog: ComponentDialog): OnBackInvokedDispatcher {
        // Only reads the dialog's dispatcher; no callback is registered here.
        return dialog.onBackInvokedDispatcher
    }

    @JvmStatic
    fun noOp() {}

    @JvmStatic
    fun setColorMode(configuration: Configuration, colorMode: Int) {
        // Changes the passed Configuration in place, with no check on the value.
        configuration.colorMode = colorMode
    }

    @JvmStatic
    fun saveAttributeDataForStyleable(
        layout: CoordinatorLayout,
        context: Context,
        styleable: IntArray,
        attrs: AttributeSet?,
        typedArray: TypedArray,
        defStyleAttr: Int,
        defStyleRes: Int
    ) {
        // Arguments are forwarded in the same order; a null attrs is passed on as null.
        layout.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, defStyleAttr, defStyleRes)
    }
}
