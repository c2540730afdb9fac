/*
 * Tests AppLogger against a fresh logger_test directory under filesDir. It covers buffering and
 * flushing, rotation of the day's file by size, and the pruning of old app_ logs at init. Each
 * test stops the logger inited at startup, then calls init on dir itself. tearDown stops it again
 * and deletes the directory.
 */
package com.android.smartparking.utils

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppLoggerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The directory is deleted and recreated whenever a test instance is built, so no test sees
     * another's files.
     */
    private val dir = File(app.filesDir, "logger_test").apply { deleteRecursively(); mkdirs() }
    /**
     * The expected daily name uses today's date in yyyy-MM-dd, with the default locale.
     */
    private val daily = File(dir, "app_${SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())}.log")

    // CoreApplication 启动时已初始化 AppLogger：先停下它，每个测试自己 init
    @Before
    fun stopStartLogger() = AppLogger.shutdown()

    @After
    fun tearDown() {
        AppLogger.shutdown()
        dir.deleteRecursively()
    }

    /**
     * Keeps only the text after the last "] " on each line, so the messages compare exactly. A
     * missing file gives an empty list.
     */
    private fun lines(file: File) = if (file.exists()) file.readLines().map { it.substringAfterLast("] ") } else emptyList()

    @Test
    fun writesNothingBeforeInitThenFlushesAtHundredLinesAndOnFlushLogs() {
        // Calls made before init must leave no trace in the file, not even after a flush.
        AppLogger.i("T", "before init")
        AppLogger.flushLogs()
        AppLogger.init(app, dir)
        repeat(250) { AppLogger.i("T", "line $it") }
        // 缓冲区满 100 行即写入，所以未写入的不超过 99 行（init 自己也记了 3 行）
        assertTrue(lines(daily).size >= 253 - 99)
        AppLogger.flushLogs()
        val written = lines(daily)
        // After the flush, all 250 lines must be present, in order, with no loss or duplicates.
        assertEquals((0 until 250).map { "line $it" }, written.filter { it.startsWith("line ") })
        assertFalse(written.contains("before init"))
    }

    @Test
    fun fileLargerThanTenMegabytesRotatesToTimestampedFile() {
        // 10 MiB plus one byte, i.e. 10485761 bytes.
        val full = 10L * 1024 * 1024 + 1
        RandomAccessFile(daily, "rw").use { it.setLength(full) }
        AppLogger.init(app, dir)
        AppLogger.i("T", "after rotation")
        AppLogger.flushLogs()
        // The oversized daily file is left at its length. The new line goes to a file named after
        // it with an _digits suffix.
        assertEquals(full, daily.length())
        val rotated = dir.listFiles()!!.single { it.name.matches(Regex("${daily.nameWithoutExtension}_\\d+\\.log")) }
        assertTrue(lines(rotated).contains("after rotation"))
    }

    @Test
    fun initKeepsTheTenNewestAppLogs() {
        // 名字顺序与修改时间相反：按修改时间删最旧的 2 个
        val logs = (1..12).map { day ->
            File(dir, "app_2020-01-%02d.log".format(day)).apply { writeText("old\n"); setLastModified(1_600_000_000_000L - day * 60_000L) }
        }
        val other = File(dir, "other.txt").apply { writeText("keep") }
        AppLogger.init(app, dir)
        assertEquals(logs.take(10).map { it.name }, logs.filter { it.exists() }.map { it.name })
        // Files outside the app_ log pattern are not pruned.
        assertTrue(other.exists())
    }
}
