package com.android.smartparking.home

import android.app.Notification
import android.app.NotificationManager
import android.speech.tts.TextToSpeech
import android.util.Base64
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.smartparking.app
import com.android.smartparking.ipinput.WebType
import com.android.smartparking.page
import com.android.smartparking.resetPrivacy
import com.android.smartparking.startHome
import com.android.smartparking.toasts
import com.android.smartparking.utils.FileStorageHelper
import com.android.smartparking.waitUntil
import java.io.File
import kotlin.concurrent.thread
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech

/** 网页通过 android 接口调用的功能：设备指纹、语音播报、通知、保存图片 */
@RunWith(RobolectricTestRunner::class)
class AndroidInterfaceTest {

    @After
    fun tearDown() = resetPrivacy()

    private fun savedDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .map { it.findViewById<TextView>(android.R.id.message)?.text.toString() }

    @Test
    fun deviceFingerPrintStaysTheSame() {
        val id = startHome().page.getDeviceFingerPrint()
        assertTrue(id.isNotBlank())
        assertEquals(id, startHome().page.getDeviceFingerPrint())
    }

    @Test
    fun broadcastSpeaksWithSystemTtsAndSendsPlayVoice() {
        val calls = mutableListOf<Pair<WebType, String>>()
        val page = AndroidInterface { type, data -> calls += type to data }
        // 网页的调用来自 JS 线程；引擎在主线程回报就绪
        val js = thread { page.broadcast("请粤A12345出场") }
        waitUntil("TTS") { ShadowTextToSpeech.getLastTextToSpeechInstance() != null }
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        js.join(5000)
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertEquals("请粤A12345出场", tts.lastSpokenText)
        assertTrue(tts.isShutdown)
        assertEquals(listOf(WebType.PlayVoice to "请粤A12345出场"), calls)
    }

    @Test
    fun showNotificationPostsOnVoiceChannelAndOpensHome() {
        startHome().page.showNotification("收费成功 10元")
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("voice_broadcast_channel", n.channelId)
        assertEquals("收费成功 10元", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(HomeActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun downloadImageSavesBase64AndHttpImages() {
        val page = startHome().page
        val dir = FileStorageHelper(app).getBestStorageDirectory()
        val png = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10, 1, 2, 3)
        page.downloadImage("data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP), "ticket")
        waitUntil("base64 saved") { savedDialogs().any { "ticket.png" in it } }
        assertArrayEquals(png, File(dir, "ticket.png").readBytes())

        MockWebServer().use { server ->
            val jpg = ByteArray(20000) { it.toByte() }
            server.enqueue(MockResponse().setBody(Buffer().write(jpg)))
            page.downloadImage(server.url("/p.jpg").toString(), "photo.jpg")
            waitUntil("http saved") { savedDialogs().any { "photo.jpg" in it } }
            assertArrayEquals(jpg, File(dir, "photo.jpg").readBytes())
            assertEquals("/p.jpg", server.takeRequest().path)
        }
    }

    @Test
    fun downloadImageRefusesEmptyUrlAndEscapingName() {
        val page = startHome().page
        val dir = FileStorageHelper(app).getBestStorageDirectory()
        page.downloadImage("", "a")
        assertTrue("图片URL不能为空" in toasts())
        MockWebServer().use { server ->
            page.downloadImage("data:image/png;base64,AAAA", "../x")
            page.downloadImage(server.url("/p.jpg").toString(), "../y")
            waitUntil("refused") { toasts().count { it.endsWith("文件名无效: ../x") || it.endsWith("文件名无效: ../y") } == 2 }
            assertEquals(0, server.requestCount)
        }
        assertFalse(File(dir, "../x").exists() || File(dir, "../y").exists())
    }
}
