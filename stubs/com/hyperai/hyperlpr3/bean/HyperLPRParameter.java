/*
 * Stand-in for HyperLPR3's engine parameters (com.hyperai.hyperlpr3.bean.HyperLPRParameter), SDK
 * not served by any registry here; written from the app's caller (BaseApplication): the chained
 * setters it calls.
 */
package com.hyperai.hyperlpr3.bean;

public class HyperLPRParameter {
    /**
     * The parameters are stored but never read in this stub.
     */
    private int detLevel;
    private int maxNum;
    private float recConfidenceThreshold;

    public HyperLPRParameter setDetLevel(int detLevel) {
        this.detLevel = detLevel;
        return this;
    }

    public HyperLPRParameter setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        return this;
    }

    public HyperLPRParameter setRecConfidenceThreshold(float recConfidenceThreshold) {
        this.recConfidenceThreshold = recConfidenceThreshold;
        return this;
    }
}
