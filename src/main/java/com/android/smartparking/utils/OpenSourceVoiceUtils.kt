/*
 * Offers a voice interface of recognition, wake-word detection, voice activity detection, chat and
 * release, but every method only logs and returns a fixed result. Callers can wire it in without
 * any audio capture or model work taking place.
 */
package com.android.smartparking.utils

import android.content.Context
import android.util.Log

/**
 * 开源语音功能工具类 (临时最小版本)
 * 等待依赖库问题解决后再添加完整功能
 */
class OpenSourceVoiceUtils(private val context: Context) {

    companion object {
        private const val TAG = "OpenSourceVoiceUtils"
        private const val VOSK_MODEL_PATH = "vosk-model-small-cn-0.22"
        private const val SNOWBOY_MODEL_PATH = "snowboy_model.pmdl"
        private const val TFLITE_MODEL_PATH = "ai_chat_model.tflite"
    }

    /**
     * 初始化语音功能
     */
    fun initialize() {
        try {
            // TODO: 初始化各个语音组件
            Log.d(TAG, "语音功能初始化完成 (最小版本)")
        } catch (e: Exception) {
            Log.e(TAG, "语音功能初始化失败", e)
        }
    }

    /**
     * 语音识别 (Vosk)
     */
    fun recognizeSpeech(audioData: ByteArray): String {
        Log.d(TAG, "语音识别功能暂未实现，需要先解决依赖库问题")
        // Returns the same notice whatever audioData holds, including an empty array.
        return "语音识别功能暂未实现"
    }

    /**
     * 唤醒词检测 (Snowboy)
     */
    fun detectWakeWord(audioData: ShortArray): Boolean {
        Log.d(TAG, "语音唤醒功能暂未实现，需要先解决依赖库问题")
        // Always false, so a wake-word loop built on this never fires.
        return false
    }

    /**
     * 语音活动检测 (VAD)
     */
    fun detectVoiceActivity(audioData: ShortArray): Boolean {
        Log.d(TAG, "VAD功能暂未实现，需要先解决依赖库问题")
        return false
    }

    /**
     * AI对话 (TensorFlow Lite)
     */
    fun aiChat(input: String): String {
        Log.d(TAG, "AI对话功能暂未实现，需要先解决依赖库问题")
        // The input is embedded unchanged, so even an empty input yields a non-empty reply.
        return "AI对话功能暂未实现，输入内容: $input"
    }

    /**
     * 释放资源
     */
    fun release() {
        try {
            Log.d(TAG, "语音功能资源已释放 (最小版本)")
        } catch (e: Exception) {
            Log.e(TAG, "释放资源失败", e)
        }
    }
}
