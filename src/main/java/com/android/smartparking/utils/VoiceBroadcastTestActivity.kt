/*
 * A manual test screen that reads text from an input field, hands it to VoiceBroadcastInterface
 * and reports the result in a status line and toasts. onCreate binds the views, starts the speech
 * engine, then asks for microphone permission. The permission result only changes the status text.
 * testBroadcast does not check it. onDestroy releases the engine.
 */
package com.android.smartparking.utils

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.android.smartparking.R

/**
 * 语音播报测试Activity
 */
class VoiceBroadcastTestActivity : AppCompatActivity() {
    
    companion object {
        private const val TAG = "VoiceBroadcastTest"
        private const val PERMISSION_REQUEST_CODE = 1001
    }
    
    private lateinit var inputEditText: EditText
    private lateinit var testButton: Button
    private lateinit var statusTextView: TextView
    /**
     * Created in onCreate before the button can be tapped, so the click handler never touches it
     * uninitialised.
     */
    private lateinit var voiceInterface: VoiceBroadcastInterface
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_broadcast_test)
        
        initViews()
        // Starting the engine here gives its asynchronous start-up time to finish before the first
        // tap. An earlier tap is held as pending text and spoken later.
        initVoiceInterface()
        checkPermissions()
    }
    
    private fun initViews() {
        inputEditText = findViewById(R.id.et_input_text)
        testButton = findViewById(R.id.btn_test_tts)
        statusTextView = findViewById(R.id.tv_status)
        
        // testBroadcast runs on the main thread; text for a not-ready engine is spoken once it is
        // ready.
        testButton.setOnClickListener {
            testBroadcast()
        }
        
        // 设置默认测试文本
        inputEditText.setText("欢迎使用语音播报测试，这是一段测试语音内容")
    }
    
    private fun initVoiceInterface() {
        voiceInterface = VoiceBroadcastInterface(this)
        voiceInterface.initialize()
    }
    
    private fun checkPermissions() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                PERMISSION_REQUEST_CODE
            )
        }
    }
    
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                // An empty result array is treated the same as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "录音权限已获取", Toast.LENGTH_SHORT).show()
                    updateStatus("语音播报功能已就绪")
                } else {
                    Toast.makeText(this, "需要录音权限才能使用语音功能", Toast.LENGTH_SHORT).show()
                    updateStatus("语音播报功能未就绪 - 缺少录音权限")
                }
            }
        }
    }
    
    private fun testBroadcast() {
        // Trimming makes whitespace-only input count as empty, so "  " shows the prompt toast and
        // nothing is sent.
        val text = inputEditText.text.toString().trim()
        if (text.isEmpty()) {
            Toast.makeText(this, "请输入要播报的文本", Toast.LENGTH_SHORT).show()
            return
        }
        
        try {
            Log.d(TAG, "开始测试语音播报: $text")
            Toast.makeText(this, "开始语音播报: $text", Toast.LENGTH_SHORT).show()
            
            // 调用播报接口
            voiceInterface.broadcast(text)
            
            // broadcast() returns at once, even when it only parked the text for later, so this
            // status means the text was handed over, not that it was heard.
            updateStatus("语音播报测试完成: $text")
            
        } catch (e: Exception) {
            Log.e(TAG, "语音播报测试失败", e)
            Toast.makeText(this, "语音播报测试失败: ${e.message}", Toast.LENGTH_SHORT).show()
            updateStatus("语音播报测试失败: ${e.message}")
        }
    }
    
    private fun updateStatus(message: String) {
        statusTextView.text = message
        Log.d(TAG, "状态更新: $message")
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Shuts down the engine so it is not kept after the screen is gone.
        voiceInterface.release()
    }
}
