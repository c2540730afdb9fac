/*
 * Toolbar activity that hides the status and navigation bars in sticky immersive mode and shows no
 * toolbar menu.
 */
package com.android.common.activity

import android.view.View
import android.view.WindowManager

open class FullScreenActivity : ToolbarActivity() {

    /**
     * The flags are applied on every resume, not once at creation, so the hidden bars are set
     * again each time the activity returns.
     */
    open override fun onResume() {
        super.onResume()
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    /**
     * -1 makes ToolbarActivity.onCreateOptionsMenu fall back to the default and inflate nothing.
     */
    override fun getToolbarMenu(): Int {
        return -1
    }
}
