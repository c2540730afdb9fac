/*
 * Fills rows of a Bluetooth device list from BluetoothParameter items and tells the owner which
 * row was tapped through the callBack given to the constructor.
 */
package com.android.smartparking.bluetooth

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.common.recyclerview.base.BaseAdapter
import com.android.common.recyclerview.base.BaseViewHolder
import com.android.smartparking.R

/**
 * 描述   : 蓝牙列表
 */
class MyBlueToothAdapter(private val mContext: Context, private val datas: MutableList<BluetoothParameter>?, private val callBack: (BluetoothParameter?) -> Unit) : BaseAdapter<BluetoothParameter>(mContext, datas, R.layout.blue_tooth_item_list) {

    /**
     * Hides the memo field, shows the device name and MAC, and shows the signal strength with a
     * dBm suffix, so -60 appears as -60dBm.
     */
    override fun convert(holder: BaseViewHolder?, t: BluetoothParameter?) {
        holder?.getView<TextView>(com.android.common.R.id.text_memo)?.visibility = View.GONE
        holder?.getView<TextView>(com.android.common.R.id.text_bt_name)?.text = t?.bluetoothName
        holder?.getView<TextView>(com.android.common.R.id.text_bt_addr)?.text = t?.bluetoothMac
        holder?.getView<TextView>(com.android.common.R.id.text_bt_dbm)?.text = "${t?.bluetoothStrength}dBm"
        // The whole row is the tap target, and it hands the item bound to that row to callBack.
        holder?.getView<LinearLayout>(com.android.common.R.id.li_root)?.setOnClickListener {
            callBack(t)
        }
    }
}
