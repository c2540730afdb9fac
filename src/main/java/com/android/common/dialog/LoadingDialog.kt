/*
 * Loading dialog that shows the inflated loading view with outlined corners and cannot be
 * dismissed by the user.
 */
package com.android.common.dialog

import android.content.Context
import com.android.common.databinding.ViewLoadingBinding

class LoadingDialog(context: Context) : BaseDialog(context) {

    private val vb: ViewLoadingBinding by lazy {
        ViewLoadingBinding.inflate(layoutInflater, null, false)
    }

    init {
        setCancelable(true)
        setContentView(vb.root)
        setViewOutlineProvider(vb.liRoot)
        setCanceledOnTouchOutside(false)
        // This call overrides the earlier setCancelable(true), so back presses do not close the
        // dialog.
        setCancelable(false)
    }
}
