/*
 * Speaks text through the platform TextToSpeech engine, asking for Chinese. Engine start-up is
 * asynchronous: initialize() builds the engine, and its callback sets isInitialized once the
 * engine reports success. Text sent to broadcast() before then is parked in pendingText and spoken
 * from that callback. A failed start-up or release() drops the engine, so the next broadcast()
 * builds a new one.
 */
package com.android.smartparking.utils

import android.content.Context
import android.speech.tts.TextToSpeech
import android.util.Log

import java.util.Locale

/**
 * 语音播报接口 - 基于系统TTS实现
 */
class VoiceBroadcastInterface(private val context: Context) {
    
    companion object {
        private const val TAG = "VoiceBroadcastInterface"
    }
    
    /**
     * Null before initialize(), after release() or after a failed start-up; broadcast() builds a
     * new engine only while this is null.
     */
    private var systemTTS: TextToSpeech? = null
    private var isInitialized = false
    /** 引擎就绪前收到的文本，初始化回调里播报 */
    @Volatile private var pendingText: String? = null
    
    /**
     * 初始化系统TTS服务
     */
    fun initialize() {
        try {
            systemTTS = TextToSpeech(context) { status ->
                if (status == TextToSpeech.SUCCESS) {
                    // Set before the pending text is replayed below, so the nested broadcast()
                    // call takes the speak path instead of parking the text again.
                    isInitialized = true
                    // 设置中文语言
                    val result = systemTTS?.setLanguage(Locale.CHINESE)
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.w(TAG, "中文语言包不支持，使用默认语言")
                    }
                    Log.d(TAG, "系统TTS初始化成功")
                    // The field is cleared before speaking; otherwise the text would stay parked.
                    pendingText?.let { pendingText = null; broadcast(it) }
                } else {
                    Log.e(TAG, "系统TTS初始化失败，状态: $status")
                    // 释放失败的引擎，下次播报重新创建
                    release()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "TTS初始化异常", e)
            // If the constructor throws, systemTTS stays null, so the next broadcast() tries
            // initialize() again.
            isInitialized = false
        }
    }
    
    /**
     * 将文本转换为语音并播报
     * 
     * @param text 要播报的文本内容
     */
    fun broadcast(text: String) {
        // A call made before the engine reports back keeps its text for the init callback, which
        // arrives on the main thread, so nothing waits here; a new engine is made only when there
        // is none.
        if (!isInitialized) {
            Log.w(TAG, "TTS未初始化，初始化完成后播报")
            // Only one pending text is kept; a second call before the engine is ready overwrites
            // the first, so only the newest is spoken.
            pendingText = text
            if (systemTTS == null) initialize()
            return
        }
        
        try {
            if (isInitialized && systemTTS != null) {
                // QUEUE_FLUSH drops anything still queued or playing, so each call cuts off the
                // previous announcement. Every utterance uses the same id.
                systemTTS?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "broadcast_tts")
                Log.i(TAG, "语音播报成功: $text")
            } else {
                Log.e(TAG, "TTS未就绪，无法播报")
            }
        } catch (e: Exception) {
            Log.e(TAG, "语音播报失败", e)
            // 异常不阻止测试流程，但会记录日志
        }
    }
    
    /**
     * 检查语音播报服务是否可用
     * 
     * @return true表示服务可用，false表示不可用
     */
    fun isAvailable(): Boolean {
        return isInitialized && systemTTS != null
    }
    
    /**
     * 释放TTS资源
     */
    fun release() {
        try {
            systemTTS?.shutdown()
            // Resetting both fields sends the next broadcast() back through the pending path and
            // initialize().
            systemTTS = null
            isInitialized = false
            Log.d(TAG, "TTS资源已释放")
        } catch (e: Exception) {
            Log.e(TAG, "释放TTS资源失败", e)
        }
    }
}
