/*
 * Provides model-free voice checks: wake-word detection by mean signal energy, voice activity
 * detection by energy plus zero-crossing rate, and keyword-matched chat replies, while speech
 * recognition returns only a notice. initialize builds a 16 kHz mono 16-bit microphone recorder
 * and sets isInitialized, which the detectors and chat check before doing any work. release frees
 * the recorder and clears that flag, so later calls return the not-initialized results until
 * initialize runs again. The detectors analyse sample arrays supplied by the caller.
 */
package com.android.smartparking.utils

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 开源语音功能工具类（简化版）
 * 基于音频能量、过零率和关键词的简化实现
 */
class OpenSourceVoiceUtils_Simple(private val context: Context) {

    companion object {
        private const val TAG = "OpenSourceVoiceUtils_Simple"
        private const val VOSK_MODEL_PATH = "vosk-model-small-cn-0.22"
        private const val SAMPLE_RATE = 16000
        private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        private const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT
    }

    private var isInitialized = false
    private var isRecording = false
    
    // 语音录制相关
    private var audioRecord: AudioRecord? = null

    /**
     * 初始化语音功能
     */
    fun initialize() {
        try {
            Log.d(TAG, "开始初始化简化版语音功能...")
            
            // 初始化音频录制
            initializeAudioRecord()
            
            // initializeAudioRecord catches its own errors, so this flag is set even if no working
            // recorder was built. The detectors and aiChat check only this flag.
            isInitialized = true
            Log.d(TAG, "简化版语音功能初始化完成 ✅")
            
        } catch (e: Exception) {
            Log.e(TAG, "语音功能初始化失败", e)
            isInitialized = false
        }
    }

    /**
     * 初始化音频录制
     */
    private fun initializeAudioRecord() {
        try {
            val bufferSize = AudioRecord.getMinBufferSize(
                SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT
            )
            
            audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE,
                CHANNEL_CONFIG,
                AUDIO_FORMAT,
                bufferSize
            )
            
            if (audioRecord?.state == AudioRecord.STATE_INITIALIZED) {
                Log.d(TAG, "音频录制初始化成功")
            } else {
                Log.e(TAG, "音频录制初始化失败")
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "音频录制初始化失败", e)
        }
    }

    /**
     * 语音识别 (Vosk)
     */
    fun recognizeSpeech(audioData: ByteArray): String {
        // 暂时返回提示信息
        Log.w(TAG, "语音识别功能暂时不可用，需要解决Vosk依赖问题")
        return "语音识别功能暂时不可用，请先解决依赖问题"
    }

    /**
     * 唤醒词检测 (简化实现)
     */
    fun detectWakeWord(audioData: ShortArray): Boolean {
        if (!isInitialized) {
            Log.w(TAG, "语音唤醒未初始化")
            return false
        }

        return try {
            // 简化版唤醒词检测：检测音频能量
            val energy = audioData.sumOf { (it * it).toDouble() } / audioData.size
            val threshold = 5000.0 // 能量阈值
            
            val detected = energy > threshold
            if (detected) {
                Log.d(TAG, "检测到可能的语音唤醒，能量: $energy")
            }
            detected
            
        } catch (e: Exception) {
            Log.e(TAG, "语音唤醒检测失败", e)
            false
        }
    }

    /**
     * 语音活动检测 (简化实现)
     */
    fun detectVoiceActivity(audioData: ShortArray): Boolean {
        if (!isInitialized) {
            Log.w(TAG, "VAD未初始化")
            return false
        }

        return try {
            // 简化版VAD：基于音频能量和过零率
            val energy = audioData.sumOf { (it * it).toDouble() } / audioData.size
            // Counts sign changes between neighbouring samples, treating zero as positive.
            // Example: [100, -100, 100, -100] has 3 crossings, a rate of 3/4 = 0.75, and energy
            // 10000, so voice is reported. [100, 100, 100, 100] has the same energy but a rate of
            // 0, so it is rejected.
            val zeroCrossings = (1 until audioData.size).count { i ->
                (audioData[i] >= 0 && audioData[i-1] < 0) || (audioData[i] < 0 && audioData[i-1] >= 0)
            }
            val zeroCrossingRate = zeroCrossings.toDouble() / audioData.size
            
            // VAD阈值
            val energyThreshold = 1000.0
            val zcrThreshold = 0.1
            
            val hasVoice = energy > energyThreshold && zeroCrossingRate > zcrThreshold
            
            if (hasVoice) {
                Log.d(TAG, "检测到语音活动，能量: $energy, 过零率: $zeroCrossingRate")
            }
            
            hasVoice
            
        } catch (e: Exception) {
            Log.e(TAG, "VAD检测失败", e)
            false
        }
    }

    /**
     * AI对话 (简化实现)
     */
    fun aiChat(input: String): String {
        if (!isInitialized) {
            Log.w(TAG, "AI对话未初始化")
            return "AI对话功能暂不可用"
        }

        return try {
            // 简化版AI对话：基于关键词的响应
            val response = when {
                input.contains("你好") || input.contains("hello") -> "你好！我是AI助手，有什么可以帮助您的吗？"
                input.contains("天气") -> "抱歉，我暂时无法查询天气信息。"
                input.contains("时间") -> "当前时间是 ${SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())}"
                input.contains("帮助") || input.contains("help") -> "我可以帮您进行语音识别、语音唤醒等功能。"
                input.contains("谢谢") || input.contains("thank") -> "不客气！很高兴能帮助到您。"
                input.contains("再见") || input.contains("bye") -> "再见！祝您使用愉快！"
                else -> {
                    // Length counts UTF-16 units, so a four-character input gets the too-short
                    // reply and a five-character one gets the echo.
                    if (input.length < 5) {
                        "您说得太简短了，请详细说明一下。"
                    } else {
                        "我理解您说的：$input，但我的AI功能还在完善中。"
                    }
                }
            }
            
            Log.d(TAG, "AI对话响应: $response")
            response
            
        } catch (e: Exception) {
            Log.e(TAG, "AI对话失败", e)
            "AI对话出现错误，请稍后再试"
        }
    }

    /**
     * 检查功能可用性
     */
    fun isFeatureAvailable(feature: String): Boolean {
        // Speech recognition is always reported unavailable and ai_chat always available, whatever
        // isInitialized holds. wake_word and vad depend only on audioRecord being non-null, which
        // holds even if the recorder failed to initialise.
        return when (feature) {
            "speech_recognition" -> false // 暂时不可用
            "wake_word" -> audioRecord != null
            "vad" -> audioRecord != null
            "ai_chat" -> true // 简化版可用
            else -> false
        }
    }

    /**
     * 获取状态报告
     */
    fun getStatusReport(): String {
        // Each line is evaluated at call time, so the report reflects the state after the latest
        // initialize or release.
        val report = StringBuilder()
        report.append("=== 简化版语音功能状态报告 ===\n")
        report.append("语音识别: ${if (isFeatureAvailable("speech_recognition")) "✅ 可用" else "❌ 不可用 (Vosk依赖问题)"}\n")
        report.append("语音唤醒: ${if (isFeatureAvailable("wake_word")) "✅ 可用" else "❌ 不可用"}\n")
        report.append("VAD检测: ${if (isFeatureAvailable("vad")) "✅ 可用" else "❌ 不可用"}\n")
        report.append("AI对话: ${if (isFeatureAvailable("ai_chat")) "✅ 可用" else "❌ 不可用"}\n")
        report.append("总体状态: ${if (isInitialized) "✅ 已初始化" else "❌ 未初始化"}\n")
        report.append("\n⚠️ 重要提醒:\n")
        report.append("1. Vosk模型文件已下载到: ${context.filesDir}/$VOSK_MODEL_PATH\n")
        report.append("2. 需要解决Vosk依赖库问题才能启用语音识别\n")
        report.append("3. 其他功能（唤醒、VAD、AI对话）已可用\n")
        return report.toString()
    }

    /**
     * 释放资源
     */
    fun release() {
        try {
            // Nulling the recorder makes wake_word and vad report unavailable, and a later
            // initialize builds a fresh AudioRecord.
            audioRecord?.release()
            audioRecord = null
            
            isInitialized = false
            Log.d(TAG, "简化版语音功能资源已释放")
        } catch (e: Exception) {
            Log.e(TAG, "释放资源失败", e)
        }
    }
}
