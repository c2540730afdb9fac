/*
 * Checks two duties of CoreApplication when it starts under Robolectric. Start-up must write
 * today's log file under the app's external files directory, with lines from both the AppLogger
 * path and the Logcat Info path. The uncaught-exception handler it installs must log a crash
 * before passing it to the handler that was set before it. With lazy application loading, the
 * application is only created on the first getApplication call, so the second test can install its
 * own default handler first.
 */
package com.android.smartparking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class CoreApplicationLogTest {
    @Test
    fun startWritesAppLogWithAppLoggerAndLogcatLines() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is CoreApplication)
        // The log name is app_ plus the current date as yyyy-MM-dd in the default locale, under
        // the logs folder.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val text = File(app.getExternalFilesDir(""), "logs/app_$day.log").readText()
        assertTrue(text.contains("[CoreApplication] ") && text.contains("应用启动完成")) // AppLogger
        assertTrue(text.contains("[Info] [CoreApplication] 日志系统初始化成功")) // Logcat, Info 写入同一文件
    }

    @Test
    fun uncaughtExceptionIsLoggedThenHandedToTheSystemHandler() {
        val system = Thread.getDefaultUncaughtExceptionHandler()
        val ended = mutableListOf<Throwable>()
        // This handler is set before the application exists, so it is the one CoreApplication
        // finds and forwards to; it records the crash instead of exiting, so the test keeps
        // running.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> ended += e } // the platform's: ends the process
        try {
            val app = RuntimeEnvironment.getApplication() // CoreApplication.onCreate puts its handler in front
            val crash = IllegalStateException("boom")
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
            // The same Throwable instance reached the earlier handler exactly once.
            assertEquals(listOf(crash), ended)
            assertTrue(File(app.getExternalFilesDir(""), "logs").listFiles()!!.any { "未捕获的异常" in it.readText() })
        } finally {
            // Restores the JVM-wide handler so that later tests in the same process keep the one
            // they expect.
            Thread.setDefaultUncaughtExceptionHandler(system)
        }
    }
}
