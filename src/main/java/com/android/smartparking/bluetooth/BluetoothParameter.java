package com.android.smartparking.bluetooth;

/*蓝牙设备列表的一行：名称、mac 地址、信号强度、是否已配对*/
public class BluetoothParameter {
    private String bluetoothName;
    private String bluetoothMac;
    private int bluetoothStrength;
    private boolean bouned;

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getBluetoothMac() {
        return bluetoothMac;
    }

    public void setBluetoothMac(String bluetoothMac) {
        this.bluetoothMac = bluetoothMac;
    }

    public int getBluetoothStrength() {
        return bluetoothStrength;
    }

    public void setBluetoothStrength(int bluetoothStrength) {
        this.bluetoothStrength = bluetoothStrength;
    }

    public boolean getBouned() {
        return bouned;
    }

    public void setBouned(boolean bouned) {
        this.bouned = bouned;
    }
}
