/*
 * Lists Bluetooth devices passed in through setBlueToothData, one entry per MAC address, sorted
 * strongest signal first. Tapping an entry shows the loading view and asks the activity-scoped
 * BluetoothVM to connect. The view model's callBack hides the loader again, and the constructor's
 * callbacks becomes its selectSucces, which runs after a successful test print.
 */
package com.android.smartparking.bluetooth

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.common.fragment.BaseFragment
import com.android.common.utils.FragmentBindingDelegate
import com.android.smartparking.R
import com.android.smartparking.databinding.FragmentBlueToothBinding

/*蓝牙连接管理*/
class BlueToothFragment(private val callbacks: () -> Unit = {}) :
    BaseFragment(R.layout.fragment_blue_tooth) {
    private val vb by FragmentBindingDelegate(FragmentBlueToothBinding::class.java)
    private var bluetoothAdapter: MyBlueToothAdapter? = null
    private val vm: BluetoothVM by activityViewModels()

    private val datas:MutableList<BluetoothParameter>by lazy {
        mutableListOf<BluetoothParameter>()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Null items are ignored; once shown, the loader stays visible until the view model's
        // callBack fires after success or failure.
        bluetoothAdapter = MyBlueToothAdapter(activity as Context, datas){
            it?.let {
                vb.testLoading.visibility=View.VISIBLE
                vm.connectBlueTooth(it.bluetoothMac)
            }
        }
        vb.recyclerviewBase.setLayoutManager( LinearLayoutManager(activity))
        vb.recyclerviewBase.setAdapter(bluetoothAdapter)
        vm.callBack={
            vb.testLoading.visibility=View.GONE
        }
        vm.selectSucces = callbacks
    }

    /*设置蓝牙数据*/
    fun setBlueToothData(data: BluetoothParameter) {
        // Matching by MAC updates a repeated scan result in place instead of adding a duplicate
        // entry.
        var bluetooth = datas.find { it.bluetoothMac == data.bluetoothMac }
        if (bluetooth==null) {
            datas.add(data)
        } else {
            bluetooth.bluetoothStrength = data.bluetoothStrength
            bluetooth.bouned=data.bouned
        }
        // Negating sorts in descending order: strengths -40 and -70 become 40 and 70, so the -40
        // device comes first.
        datas.sortBy {
            -it.bluetoothStrength
        }
        bluetoothAdapter?.notifyDataSetChanged()
    }

    fun clear(){
        datas.clear()
        bluetoothAdapter?.notifyDataSetChanged()
    }
}
