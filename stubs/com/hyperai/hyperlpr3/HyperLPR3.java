/*
 * Stand-in for the HyperLPR3 on-device plate recognition engine (com.hyperai.hyperlpr3), which no
 * registry here serves. Written from the app's callers (BaseApplication, the camera preview), not
 * from the vendor's code. It is a plain stand-in, not an engine: it reads no plate from the frame
 * by itself. A test tells it which plate the camera is pointed at with seePlate(code); the next
 * frame handed to plateRecognition then reads that plate, once, as a camera seeing a car would.
 */
package com.hyperai.hyperlpr3;

import android.content.Context;

import com.hyperai.hyperlpr3.bean.HyperLPRParameter;
import com.hyperai.hyperlpr3.bean.Plate;

public class HyperLPR3 {
    private static final HyperLPR3 INSTANCE = new HyperLPR3();

    private static String pendingPlate;

    private HyperLPRParameter parameter;

    public static HyperLPR3 getInstance() {
        return INSTANCE;
    }

    /** Sets up the engine with its detection parameters. */
    public void init(Context context, HyperLPRParameter parameter) {
        this.parameter = parameter;
    }

    /** The plate that the next recognized frame shows (null: no plate in view). */
    public static synchronized void seePlate(String code) {
        pendingPlate = code;
    }

    /**
     * Recognizes the plates in one NV21 camera frame; an empty array when none is read.
     */
    public Plate[] plateRecognition(byte[] nv21, int height, int width, int rotation, int format) {
        // The frame arguments are ignored in this stub, unlike the real engine, which reads plates
        // from the image.
        String code;
        synchronized (HyperLPR3.class) {
            code = pendingPlate;
            pendingPlate = null;
        }
        return code == null ? new Plate[0] : new Plate[] {new Plate(code)};
    }
}
