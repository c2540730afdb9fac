/*
 * Stand-in for HyperLPR3's recognition result (com.hyperai.hyperlpr3.bean.Plate), SDK not served by
 * any registry here; written from the camera preview's use: the plate's code text.
 */
package com.hyperai.hyperlpr3.bean;

public class Plate {
    private final String code;

    public Plate(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
