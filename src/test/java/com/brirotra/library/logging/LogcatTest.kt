/*
 * Checks how Logcat's two level masks route messages, one to today's log file and one to Android
 * logcat, which Robolectric's ShadowLog captures. Each run logs one debug line, one info line and
 * one error line. The test then reads the file and the captured entries. As the assertions show,
 * mask bit 4 selects Info and bit 16 selects Error.
 */
package com.brirotra.library.logging

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LogcatTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Deleting and recreating the directory keeps a file from an earlier run from satisfying the
     * assertions.
     */
    private val dir = File(app.filesDir, "logcat_test").apply { deleteRecursively(); mkdirs() }
    /**
     * The name must match the file Logcat writes for today's date.
     */
    private val file = File(dir, "app_${SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())}.log")

    private fun logAll(logcatMask: Char) {
        // Each call re-initialises Logcat with the same folder and file mask 4, which means Info
        // only, so only the logcat mask changes between runs.
        Logcat.initialize(app, Logcat.newBuilder().logSavePath(dir).logCatLogLevel(logcatMask).fileLogLevel('\u0004').build())
        Logcat.d("LogcatTest", "debug line")
        Logcat.i("LogcatTest", "info line")
        Logcat.e("error line", RuntimeException("boom"))
    }

    /**
     * Keeps only this test's messages, all of which contain " line". It takes just the first line
     * of each message, since the error entry may carry the exception text after it.
     */
    private fun logged() = ShadowLog.getLogs().filter { it.msg.orEmpty().contains(" line") }.map { it.type to it.msg.lineSequence().first() }

    @Test
    fun masksChooseWhatReachesTheFileAndLogcat() {
        // Drops entries captured earlier so that logged() sees only this test's output.
        ShadowLog.clear()
        logAll('\u0000') // CoreApplication 的设置：logcat 关闭，文件只记 Info
        val text = file.readText()
        assertTrue(text.contains("[Info] [LogcatTest] info line"))
        assertFalse(text.contains("debug line"))
        assertFalse(text.contains("error line"))
        // A logcat mask of 0 lets nothing through.
        assertEquals(emptyList<Any>(), logged())

        // 4 or 16 gives 20, so the debug line is still filtered out.
        logAll((4 or 16).toChar()) // Info | Error
        assertEquals(listOf(Log.INFO to "info line", Log.ERROR to "error line"), logged())
    }
}
