package com.android.smartparking.home

import android.content.Intent
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import com.android.common.R
import com.android.smartparking.app
import com.android.smartparking.resetPrivacy
import com.android.smartparking.startHome
import com.android.smartparking.toasts
import com.android.smartparking.utils.FileStorageHelper
import com.android.smartparking.waitUntil
import java.io.File
import java.net.InetAddress
import kotlinx.coroutines.job
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** 首页启动时的更新检查与安装包下载，更新服务器由本机 10000 端口的 MockWebServer 扮演（hosts 文件把域名指向本机） */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    /**
     * "smartparking-apk-18" is 19 characters, repeated 1000 times to give 19000 bytes. A download
     * resumed at 5000 therefore still has 14000 bytes to fetch.
     */
    private val apk = "smartparking-apk-18".repeat(1000).toByteArray()
    /**
     * The install and offer tests pass only if this matches the MD5 of apk. The mismatch test
     * passes its own hash instead.
     */
    private val apkMd5 = "02df0979d84fbd456ac51cc589bb3dd6" // 以 0 开头
    /**
     * installed + 1 must bring up the update dialog, while installed and installed - 1 must show
     * nothing.
     */
    private val installed = 2025121612
    /**
     * A var, because the dispatcher reads it on every request, so a test can swap the JSON before
     * startHome.
     */
    private var version = versionJson(installed + 1, apkMd5)
    private val server = MockWebServer()
    /**
     * A getter, so the path is worked out again from FileStorageHelper on every use.
     */
    private val apkFile get() = File(FileStorageHelper(app).getBestStorageDirectory(), "sp.apk")

    private fun versionJson(code: Int, md5: String) = """{"code":200,"msg":"ok","data":{"versionCode":$code,
        "apkFile":"http://api.vendor.example:10000/app.apk","fileMd5":"$md5","fileName":"sp.apk","intro":"修复打印"}}"""

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val r = MockResponse().setHeader("Connection", "close")
                // Every path except the APK gets the version JSON, including the check request
                // that each start makes first.
                if (request.path != "/app.apk") return r.setBody(version)
                // 像真正的服务器那样按 Range 续传
                val from = request.getHeader("Range")!!.removePrefix("bytes=").removeSuffix("-").toInt()
                if (from >= apk.size) return r.setResponseCode(416)
                // A start of 0 answers 200 with the whole file. Any later start answers 206 with
                // the bytes from that offset to the end, so 5000 sends 14000 bytes.
                return r.setResponseCode(if (from == 0) 200 else 206).setBody(Buffer().write(apk, from, apk.size - from))
            }
        }
        // The fixed port must match the one in versionJson's apkFile URL.
        server.start(InetAddress.getByName("127.0.0.1"), 10000)
    }

    @After
    fun tearDown() {
        server.shutdown()
        // resetPrivacy runs after each test alongside the server shutdown.
        resetPrivacy()
    }

    private fun HomeActivity.view(id: Int): TextView = updateDialog.findViewById(id)
    /**
     * ?. makes a missing view count as not shown rather than throwing.
     */
    private fun HomeActivity.shows(id: Int) = updateDialog.isShowing && updateDialog.findViewById<TextView>(id)?.isShown == true

    @Test
    fun newerVersionResumesDownloadChecksMd5AndInstalls() {
        apkFile.writeBytes(apk.copyOf(5000)) // 上次中断留下的前半段
        val home = startHome()
        waitUntil("update dialog") { home.shows(R.id.text_update) }
        assertEquals("更新内容：修复打印", home.view(R.id.text_update_info).text.toString())
        home.view(R.id.text_update).performClick()
        waitUntil("download") { home.shows(R.id.text_install) }
        assertEquals("下载进度：100%", home.view(R.id.text_update_progress).text.toString())
        // The first request is the version check and the second is the download, which must resume
        // after the 5000 bytes already on disk.
        assertEquals("bytes=5000-", server.run { takeRequest(); takeRequest().getHeader("Range") })
        assertArrayEquals(apk, apkFile.readBytes())
        home.view(R.id.text_install).performClick()
        val install = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install intent must carry a content URI from the app's file_provider authority, not
        // a file path.
        assertEquals(FileProvider.getUriForFile(app, "com.android.smartparking.file_provider", apkFile), install.data)
    }

    @Test
    fun downloadedApkWithRightMd5IsOfferedAtOnce() {
        apkFile.writeBytes(apk)
        val home = startHome()
        waitUntil("install offer") { home.shows(R.id.text_install) }
        assertEquals(app.getString(R.string.download_succ), home.view(R.id.text_update_title).text.toString())
        // A complete file with the right MD5 needs no download, so only the version check reaches
        // the server.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun wrongMd5ShowsFailViewAndRetryDownloadsAgain() {
        // An all-zero hash cannot match apk, so the finished download fails the check when install
        // is clicked.
        version = versionJson(installed + 1, "0".repeat(32))
        val home = startHome()
        waitUntil("update dialog") { home.shows(R.id.text_update) }
        home.view(R.id.text_update).performClick()
        waitUntil("download") { home.shows(R.id.text_install) }
        home.view(R.id.text_install).performClick()
        // The failed check shows the retry view and starts no install activity.
        assertTrue(home.shows(R.id.text_retry))
        assertNull(shadowOf(home).nextStartedActivity)
        home.view(R.id.text_retry).performClick()
        waitUntil("second download") { server.requestCount == 3 && apkFile.length() == apk.size.toLong() }
        // The third request is the retry, and it must start at byte 0 rather than resume the
        // rejected file.
        assertEquals("bytes=0-", server.run { takeRequest(); takeRequest(); takeRequest().getHeader("Range") })
        assertArrayEquals(apk, apkFile.readBytes())
    }

    @Test
    fun sameOrOlderVersionShowsNothing() {
        for (code in listOf(installed, installed - 1)) {
            version = versionJson(code, apkMd5)
            val home = startHome()
            // The check is treated as done once the view model scope has no child jobs left. No
            // wait on the dialog is possible here, since nothing is shown.
            waitUntil("check done") { home.vm.viewModelScope.coroutineContext.job.children.none() }
        }
        // Each of the two starts makes exactly one request, and neither shows a dialog or a toast.
        assertEquals(2, server.requestCount)
        assertEquals(emptyList<Any>(), ShadowDialog.getShownDialogs())
        assertEquals(emptyList<String>(), toasts())
    }

    @Test
    fun serverErrorAndUnreachableServerToastTheReason() {
        val fail = app.getString(R.string.check_update_fail)
        version = """{"code":500,"msg":"服务维护中"}"""
        startHome()
        waitUntil("error toast") { toasts().isNotEmpty() }
        // The toast is the check_update_fail text followed directly by the server's msg.
        assertEquals(listOf(fail + "服务维护中"), toasts())
        server.shutdown()
        startHome()
        waitUntil("unreachable toast") { toasts().size == 2 }
        // Once the server is down, the toast must carry the connection error text, not just the
        // bare prefix.
        assertTrue(toasts()[1], toasts()[1].startsWith(fail + "Failed to connect to api.vendor.example"))
        assertFalse(toasts()[1].endsWith(fail))
    }
}
