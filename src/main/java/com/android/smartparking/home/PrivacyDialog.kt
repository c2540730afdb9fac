/*
 * Shows the privacy policy page in a web view and waits for a decision. Declining dismisses the
 * dialog and runs the exit callback. Agreeing takes effect only once the checkbox is ticked; it
 * then stores an acceptance flag and dismisses.
 */
package com.android.smartparking.home

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.android.common.config.ServiceConfig
import com.android.common.utils.putMMBoolean
import com.android.common.utils.toastS
import com.android.smartparking.R
import com.android.smartparking.databinding.LayoutPrivacyBinding

class PrivacyDialog(ctx: Context, val exitCallBack: () -> Unit) : AlertDialog(ctx) {

    private val view by lazy {
        LayoutPrivacyBinding.inflate(layoutInflater).initView(ctx)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setBackgroundDrawableResource(R.color.transparent)
        setCancelable(true)
        setContentView(view.root)
        setCanceledOnTouchOutside(false)
        // The end state is that neither back nor an outside touch closes the dialog, so only the
        // two buttons can end it.
        setCancelable(false)
    }

    private fun LayoutPrivacyBinding.initView(ctx: Context): LayoutPrivacyBinding {
        // Web view takes half of the screen height
        privacyWebview.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (ctx.applicationContext.resources.displayMetrics.heightPixels / 2.0).toInt()
        )
        privacyWebview.loadUrl(ServiceConfig.privacyUrl)

        btnNotAgree.setOnClickListener {
            dismiss()
            exitCallBack()
        }
        btnAgree.setOnClickListener {
            // Without the tick, the dialog stays open and a short toast asks the user to tick the
            // box.
            if (cbCheckbox.isChecked) {
                putMMBoolean("isShowPrivacyDialogAgree", true)
                dismiss()
            } else {
                toastS("请勾选《我已阅读并同意上述条款》")
            }
        }

        return this
    }
}
