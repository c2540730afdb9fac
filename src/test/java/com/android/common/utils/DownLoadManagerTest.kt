package com.android.common.utils

import com.android.smartparking.utils.FileStorageHelper
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownLoadManagerTest {
    private val server = MockWebServer()
    /**
     * Values repeat every 251 bytes, and 5000 is not a multiple of 251, so bytes written at a
     * wrong offset cannot match apk by chance.
     */
    private val apk = ByteArray(40_000) { (it * 31 % 251).toByte() }
    private val events = mutableListOf<String>()
    private val progress = mutableListOf<Int>()

    @After
    fun stop() = server.shutdown()

    /**
     * Connection: close ends each response's socket, so a later download does not reuse the
     * connection.
     */
    private fun body(bytes: ByteArray) = MockResponse().setHeader("Connection", "close").setBody(Buffer().write(bytes))

    private fun download(name: String) = runBlocking {
        DownLoadManager.downLoad(server.url("/$name").toString(), name,
            onError = { events += "error" },
            onProcess = { _, _, p -> progress += p },
            onSuccess = { events += "success:$it" })
    }

    private fun target(name: String) =
        File(FileStorageHelper(RuntimeEnvironment.getApplication()).getBestStorageDirectory(), name)

    @Test
    fun writesTheBody() {
        server.enqueue(body(apk))
        download("full.apk")
        assertEquals(listOf("success:full.apk"), events)
        assertEquals(100, progress.last())
        assertArrayEquals(apk, target("full.apk").readBytes())
        // A file that does not exist yet still sends a Range header starting at 0.
        assertEquals("bytes=0-", server.takeRequest().getHeader("Range"))
    }

    @Test
    fun aFullAnswerToARangeRequestReplacesTheOldBytes() {
        // 5000 bytes already on disk make the request ask for bytes=5000-.
        target("old.apk").writeBytes(apk.copyOf(5000))
        server.enqueue(body(apk)) // 200: the server ignores Range
        download("old.apk")
        assertEquals(listOf("success:old.apk"), events)
        assertEquals("bytes=5000-", server.takeRequest().getHeader("Range"))
        // The 200 answer carries the whole file, so it must overwrite the kept 5000 bytes;
        // appending would leave 45000 bytes.
        assertArrayEquals(apk, target("old.apk").readBytes())
    }

    @Test
    fun reportsABrokenTransferOnceThenResumesFromThePartialFile() {
        server.enqueue(body(apk).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        download("part.apk")
        // The broken transfer reports one error and no success.
        assertEquals(listOf("error"), events)
        val kept = target("part.apk").length().toInt()
        assertTrue("partial file kept: $kept", kept in 1 until apk.size)

        events.clear()
        // Only the missing tail is served, as 206, so the file matches apk only if the tail is
        // appended after the kept bytes.
        server.enqueue(body(apk.copyOfRange(kept, apk.size)).setResponseCode(206))
        download("part.apk")
        assertEquals(listOf("success:part.apk"), events)
        // The first request is the broken one; the second carries the resume offset.
        server.takeRequest()
        assertEquals("bytes=$kept-", server.takeRequest().getHeader("Range"))
        assertArrayEquals(apk, target("part.apk").readBytes())
    }
}
