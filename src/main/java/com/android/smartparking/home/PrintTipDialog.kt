/*
 * Asks the user to confirm printing: both buttons close the dialog, and only the confirm button
 * then runs the caller's callback, after cancelling.
 */
package com.android.smartparking.home

import android.content.Context
import com.android.common.databinding.DialogPrintTipBinding
import com.android.common.dialog.BaseDialog

/**
 * 功能描述：打印提示弹框
 */
class PrintTipDialog(
    mContext: Context,
    private val callBack: () -> Unit
) : BaseDialog(mContext) {

    /**
     * Inflated on first use by the init block, so the click listeners are set before the view is
     * attached.
     */
    private val printTipView by lazy {
        DialogPrintTipBinding.inflate(layoutInflater).apply {
            setViewOutlineProvider(root)
            initView()
        }
    }

    init {
        super.setContentView(printTipView.root)
        super.setCanceledOnTouchOutside(false)
    }

    private fun DialogPrintTipBinding.initView() {
        textAffirm.setOnClickListener {
            cancel()
            callBack()
        }
        textCancel.setOnClickListener { cancel() }
    }
}
