/*
 * Small working replacement for the zy device library's FileUtils (com.zy.devicelibrary.utils),
 * which no registry here serves; written from the app's caller (AndroidInterface.getDeviceFingerPrint),
 * not from the vendor's code. The device id is kept in a text file on the device's shared storage,
 * so it outlives the app's own data: the first call writes a new random id, later calls read it back.
 */
package com.zy.devicelibrary.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class FileUtils {
    private static final String DEVICE_DIR = "DeviceId";
    private static final String DEVICE_FILE = "device.txt";

    /** The device id text, or null when the id file can't be read or written. */
    public static synchronized String getSDDeviceTxt() {
        File file = new File(new File(Environment.getExternalStorageDirectory(), DEVICE_DIR), DEVICE_FILE);
        try {
            if (file.isFile()) {
                String id = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
                if (!id.isEmpty()) {
                    return id;
                }
            }
            File dir = file.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            String id = UUID.randomUUID().toString();
            Files.write(file.toPath(), id.getBytes(StandardCharsets.UTF_8));
            return id;
        } catch (IOException e) {
            return null;
        }
    }
}
