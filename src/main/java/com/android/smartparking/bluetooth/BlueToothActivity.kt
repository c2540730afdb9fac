/*
 * Scans for nearby Bluetooth devices and lists them in an embedded BlueToothFragment. initData
 * shows the selected MAC, adds the fragment, starts the enable request and registers the broadcast
 * receiver. The enable callback obtains the adapter and calls toggleScan, which checks the scan
 * permission for the OS level before starting discovery. Each ACTION_FOUND broadcast becomes a
 * BluetoothParameter that is pushed to the fragment, and ACTION_DISCOVERY_FINISHED stops the scan.
 * Any refused permission or Bluetooth left disabled shows a toast and finishes the activity.
 */
package com.android.smartparking.bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.android.common.R
import com.android.common.activity.ToolbarActivity
import com.android.common.utils.inflate
import com.android.smartparking.CoreApplication
import com.android.smartparking.databinding.ActivityBlueToothBinding

class BlueToothActivity : ToolbarActivity() {
    /**
     * Reading this delegate for the first time inflates the layout and sets it as the content
     * view.
     */
    internal val vb by inflate<ActivityBlueToothBinding>()
    /**
     * The only assignment is in the enableBluetooth callback, so startScan and stopScan depend on
     * that callback having run first.
     */
    private lateinit var mBluetoothAdapter: BluetoothAdapter
    /**
     * startScan and stopScan only act when this flag differs from the state they set, so repeated
     * calls do nothing.
     */
    private var isScanning = false
    private val blueToothFragment by lazy {
        // This lambda rewrites the MAC label from CoreApplication.selectMac whenever the fragment
        // invokes it.
        BlueToothFragment {
            vb.SelectMac.text = "当前使用的设备mac地址为：\n${CoreApplication.selectMac}"
        }
    }

    override fun getToolbarMenu(): Int {
        return R.menu.menu_common_refresh
    }

    /**
     * The refresh item starts hidden with the stop icon; startScan and stopScan make it visible
     * and set the matching icon.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.menu_refresh)
            ?.setIcon(ContextCompat.getDrawable(this, com.android.smartparking.R.drawable.ic_stop))
        menu.findItem(R.id.menu_refresh)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

    private fun showMsg(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    private fun isOpenBluetooth(): Boolean {
        val btManager =
            getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        // A device with no Bluetooth adapter counts as not enabled.
        val adapter = btManager.adapter ?: return false
        return adapter.isEnabled
    }

    private fun isAndroid12(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    private fun hasPermission(permission: String): Boolean {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The launchers are registered in property initializers, during construction, because the
     * Activity Result API requires registration before the activity is started.
     */
    private val enableBluetooth =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // RESULT_OK alone is not enough; the adapter must also report enabled, and any other
            // outcome closes the screen.
            if (it.resultCode == RESULT_OK && isOpenBluetooth()) {
                val bluetoothManager =
                    getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                mBluetoothAdapter = bluetoothManager.adapter
                toggleScan()
            } else {
                showMsg("蓝牙未打开")
                finish()
            }

        }
    /**
     * Below Android 12, fine location is the permission checked before scanning, and a grant goes
     * straight to startScan.
     */
    private val requestLocation =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) {
                startScan()
            } else {
                showMsg("Android12以下，6及以上需要定位权限才能扫描设备")
                finish()
            }
        }

    /**
     * On Android 12 and later the enable request is launched only after BLUETOOTH_CONNECT is
     * granted.
     */
    private val requestBluetoothConnect =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) {
                enableBluetooth.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            } else {
                showMsg("Android12中未获取此权限，则无法打开蓝牙。")
                finish()
            }
        }
    private val requestBluetoothScan =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) {
                startScan()
            } else {
                showMsg("Android12中未获取此权限，则无法扫描蓝牙。")
                finish()
            }
        }

    /**
     * The permission chain starts here: on 12 and later it may detour through
     * requestBluetoothConnect, but every successful path ends in enableBluetooth, whose callback
     * starts scanning.
     */
    private fun openBlueTooth() {
        if (isAndroid12()) {
            if (hasPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
                enableBluetooth.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            } else {
                requestBluetoothConnect.launch(Manifest.permission.BLUETOOTH_CONNECT)
            }
        } else {
            enableBluetooth.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        }
    }


    /**
     * The permission checked is BLUETOOTH_SCAN on 12 and later, ACCESS_FINE_LOCATION below. When
     * it is held, the call flips between scanning and stopped; otherwise the request callback
     * calls startScan directly.
     */
    private fun toggleScan() {
        if (isAndroid12()) {
            if (hasPermission(Manifest.permission.BLUETOOTH_SCAN)) {
                if (isScanning) {
                    stopScan()
                } else {
                    startScan()
                }
            } else {
                requestBluetoothScan.launch(Manifest.permission.BLUETOOTH_SCAN)

            }
        } else {
            if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (isScanning) {
                    stopScan()
                } else {
                    startScan()
                }
            } else {
                requestLocation.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }

        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Reading vb forces the lazy inflate and setContentView to happen before super.initData
        // runs.
        vb
        super.initData(savedInstanceState)
        vb.SelectMac.text = "当前使用的设备mac地址为：\n${CoreApplication.selectMac}"
        supportFragmentManager.beginTransaction()
            .replace(vb.frContainer.id, blueToothFragment).commitAllowingStateLoss()
        openBlueTooth()
        initBroadcast()
    }

    private fun initBroadcast() {
        try {
            val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            // The receiver stays registered until onDestroy; a failure to register is only
            // printed.
            registerReceiver(mFindBlueToothReceiver, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val mFindBlueToothReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (BluetoothDevice.ACTION_FOUND == intent.action) {
                val device: BluetoothDevice? =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                val blue = BluetoothParameter()
                // RSSI arrives as a short extra and is widened to Int; the extras bundle is
                // asserted non-null.
                val rssi = intent.extras!!.getShort(BluetoothDevice.EXTRA_RSSI).toInt()
                // Devices without a name are listed as unKnow.
                if (device != null && device.name != null) {
                    blue.setBluetoothName(device.name)
                } else {
                    blue.setBluetoothName("unKnow")
                }
                blue.setBluetoothMac(device!!.address)
                blue.setBluetoothStrength(rssi)
                blue.setBouned(device.bondState == BluetoothDevice.BOND_BONDED)
                // Found devices are pushed to the fragment one at a time, after startScan has
                // already cleared the old list.
                blueToothFragment.setBlueToothData(blue)
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == intent.action) {
                // Discovery ended on its own: the next refresh scans again.
                stopScan()
            }
        }
    }

    private fun startScan() {
        if (!isScanning) {
            // Old results are cleared before discovery, so the list holds only devices from this
            // scan.
            blueToothFragment.clear()
            mBluetoothAdapter.startDiscovery()
            isScanning = true
            // The title names the action the next refresh will take, and the icon switches to stop
            // to match.
            title = "停止扫描"
            menu?.findItem(R.id.menu_refresh)
                ?.setIcon(ContextCompat.getDrawable(this, com.android.smartparking.R.drawable.ic_stop))
            menu?.findItem(R.id.menu_refresh)?.isVisible = true
        }
    }

    private fun stopScan() {
        if (isScanning) {
            mBluetoothAdapter.cancelDiscovery()
            isScanning = false
            // The title and play icon now show that the next refresh will start a new scan.
            title = getString(R.string.blue_tooth_searching)
            menu?.findItem(R.id.menu_refresh)
                ?.setIcon(ContextCompat.getDrawable(this, com.android.smartparking.R.drawable.ic_play))
            menu?.findItem(R.id.menu_refresh)?.isVisible = true
        }
    }

    override fun toolbarRefresh() {
        super.toolbarRefresh()
        // Each refresh toggles discovery on or off, passing through the same permission checks as
        // the first scan.
        toggleScan()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This balances the registerReceiver call in initBroadcast.
        unregisterReceiver(mFindBlueToothReceiver)
    }
}
