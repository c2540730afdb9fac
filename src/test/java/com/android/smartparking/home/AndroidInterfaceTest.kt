/*
 * Exercises AndroidInterface methods that the web page calls, mostly through the instance
 * registered on a started HomeActivity. Results are read from Robolectric shadows: text-to-speech,
 * NotificationManager, dialogs, toasts, started intents, and files in the directory
 * FileStorageHelper picks. Downloads run off the main thread and report through AlertDialog
 * messages or toasts, so the tests poll with waitUntil. The privacy flag that startHome sets is
 * cleared after each test.
 */
package com.android.smartparking.home

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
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

    /**
     * Collects the message text of every AlertDialog shown so far, where the app reports the saved
     * file name.
     */
    private fun savedDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .map { it.findViewById<TextView>(android.R.id.message)?.text.toString() }

    @Test
    fun deviceFingerPrintStaysTheSame() {
        // Two separate HomeActivity instances must report the same non-blank fingerprint.
        val id = startHome().page.getDeviceFingerPrint()
        assertTrue(id.isNotBlank())
        assertEquals(id, startHome().page.getDeviceFingerPrint())
    }

    @Test
    fun broadcastSpeaksWithSystemTtsAndSendsPlayVoice() {
        val calls = mutableListOf<Pair<WebType, String>>()
        // Built directly with a recording callback, so its TextToSpeech is the last instance
        // created.
        val page = AndroidInterface { type, data -> calls += type to data }
        // 接口建好时引擎已在准备，就绪后网页从 JS 线程调用
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Reports SUCCESS to mark the engine ready before broadcast is called.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        // Called from another thread, as JavaScript interface calls arrive off the main thread;
        // join waits up to 5 s.
        thread { page.broadcast("请粤A12345出场") }.join(5000)
        assertEquals("请粤A12345出场", tts.lastSpokenText)
        // Speaking must not shut the engine down, so later broadcasts can use it again.
        assertFalse(tts.isShutdown)
        assertEquals(listOf(WebType.PlayVoice to "请粤A12345出场"), calls)
    }

    @Test
    fun showNotificationPostsOnVoiceChannelAndOpensHome() {
        startHome().page.showNotification("收费成功 10元")
        // single fails unless exactly one notification was posted.
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("voice_broadcast_channel", n.channelId)
        assertEquals("收费成功 10元", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(HomeActivity::class.java.name, tap.component?.className)
        // 回到正在运行的首页，而不是结束它再新建一个
        val reuse = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Masking with both flags checks that both are set, whatever other flags the intent has.
        assertEquals(reuse, tap.flags and reuse)
    }

    @Test
    fun downloadImageSavesBase64AndHttpImages() {
        val page = startHome().page
        val dir = FileStorageHelper(app).getBestStorageDirectory()
        // The saved file must match these bytes exactly; the name ticket gets its .png extension
        // from the data URL's image type.
        val png = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10, 1, 2, 3)
        page.downloadImage("data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP), "ticket")
        waitUntil("base64 saved") { savedDialogs().any { "ticket.png" in it } }
        assertArrayEquals(png, File(dir, "ticket.png").readBytes())
        // "查看文件" 经应用自己的 FileProvider 交出图片并授予读权限
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()
            .getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val view = shadowOf(app).nextStartedActivity
        assertEquals("content", view.data?.scheme)
        // The authority is the package name plus .file_provider.
        assertEquals("${app.packageName}.file_provider", view.data?.authority)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        MockWebServer().use { server ->
            val jpg = ByteArray(20000) { it.toByte() }
            // 20000 bytes in a repeating pattern, so a truncated or reordered copy fails the
            // comparison.
            server.enqueue(MockResponse().setBody(Buffer().write(jpg)))
            // A name that already ends in .jpg is kept as photo.jpg.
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
        // An empty URL is refused at once with a toast, before any background work.
        page.downloadImage("", "a")
        assertTrue("图片URL不能为空" in toasts())
        MockWebServer().use { server ->
            page.downloadImage("data:image/png;base64,AAAA", "../x")
            page.downloadImage(server.url("/p.jpg").toString(), "../y")
            // Both names with ../ are refused, one for each source; since the server gets no
            // request, the name is checked before downloading.
            waitUntil("refused") { toasts().count { it.endsWith("文件名无效: ../x") || it.endsWith("文件名无效: ../y") } == 2 }
            assertEquals(0, server.requestCount)
        }
        assertFalse(File(dir, "../x").exists() || File(dir, "../y").exists())
    }
}
