/*
 * Confirmation dialog whose binding is inflated lazily, with the inflation forced by
 * setContentView in init. The connect button closes the dialog and then runs callBack, while the
 * cancel button only closes it.
 */
package com.android.smartparking.bluetooth

import android.content.Context
import com.android.common.databinding.DialogBluetoothBinding
import com.android.common.dialog.BaseDialog

/*蓝芽未连接时弹窗*/
class BlueToothTipDialog(mContext: Context, callBack: () -> Unit) : BaseDialog(mContext) {
    private val blueToothView by lazy {
        DialogBluetoothBinding.inflate(layoutInflater).apply {
            setViewOutlineProvider(root)
            textConnect.setOnClickListener {
                cancel()
                callBack()
            }
            textCancel.setOnClickListener { cancel() }
        }
    }

    init {
        setContentView(blueToothView.root)
    }
}
