/*
 * Stand-in for the Gprinter Bluetooth ESC/POS printer SDK (not served by any registry), written from
 * the app's callers: an RFCOMM (SPP) socket to the printer's MAC through Android's Bluetooth API.
 * The connect runs on the calling thread; the CallbackListener hears the result on the main thread.
 */
package com.gprinter.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.utils.CallbackListener;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.Vector;

public class BluetoothPort extends PortManager {
    /** 串口服务 (SPP) 的 UUID */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final PrinterDevices devices;
    private BluetoothSocket socket;
    private OutputStream outputStream;

    public BluetoothPort(PrinterDevices devices) {
        this.devices = devices;
    }

    @Override
    public boolean openPort() {
        report(CallbackListener::onConnecting);
        try {
            BluetoothAdapter adapter = getAdapter();
            if (adapter == null) {
                throw new IOException("Bluetooth not available");
            }
            try {
                // 扫描会拖慢连接
                adapter.cancelDiscovery();
            } catch (SecurityException ignored) {
            }
            socket = adapter.getRemoteDevice(devices.getMacAddress()).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            outputStream = socket.getOutputStream();
        } catch (Exception e) {
            closeSocket();
            report(CallbackListener::onFailure);
            return false;
        }
        report(listener -> listener.onSuccess(devices));
        return true;
    }

    @Override
    public void closePort() {
        if (socket == null) {
            return;
        }
        closeSocket();
        report(CallbackListener::onDisconnect);
    }

    @Override
    public boolean writeDataImmediately(Vector<Byte> data) {
        OutputStream out = outputStream;
        if (out == null) {
            return false;
        }
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        try {
            out.write(bytes);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private BluetoothAdapter getAdapter() {
        Context context = devices.getContext();
        BluetoothManager manager = context == null ? null : context.getSystemService(BluetoothManager.class);
        return manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
        outputStream = null;
    }

    private interface Report {
        void to(CallbackListener listener);
    }

    /** 在主线程回调；已在主线程时直接回调 */
    private void report(Report report) {
        Runnable task = () -> {
            CallbackListener listener = devices.getCallbackListener();
            if (listener != null) {
                report.to(listener);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
