package com.android.smartparking

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CoreApplicationLogTest {
    @Test
    fun startWritesAppLogWithAppLoggerAndLogcatLines() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is CoreApplication)
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val text = File(app.getExternalFilesDir(""), "logs/app_$day.log").readText()
        assertTrue(text.contains("[CoreApplication] ") && text.contains("应用启动完成")) // AppLogger
        assertTrue(text.contains("[Info] [CoreApplication] 日志系统初始化成功")) // Logcat, Info 写入同一文件
    }
}
