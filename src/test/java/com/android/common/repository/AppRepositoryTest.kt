package com.android.common.repository

import android.widget.TextView
import com.android.common.R
import com.android.common.network.ApiException
import com.android.common.utils.getMMString
import com.android.common.utils.putMMString
import com.android.smartparking.ipinput.IpInputVM
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class AppRepositoryTest {
    private val invalidIp get() = RuntimeEnvironment.getApplication().getString(R.string.invalid_ip)

    private fun checkIp(ip: String): String = try {
        runBlocking { AppRepository.checkIp(ip).first() }.toString()
    } catch (e: RuntimeException) {
        e.message.orEmpty()
    }

    @Test
    fun checkIpSavesValidAddressAndRejectsBadOnes() {
        val saved = getMMString("service_ip")
        try {
            assertEquals("0", checkIp("10.0.0.8"))
            assertEquals("10.0.0.8", getMMString("service_ip"))
            assertEquals("0", checkIp("10.0.0.9:8080"))
            assertEquals("10.0.0.9:8080", getMMString("service_ip"))
            for (bad in listOf("10.0.0.9:70000", "10.0.0.9:x", "10.0.0", "10.0.0.256", "10.0.0.9:80:80")) {
                assertEquals(bad, invalidIp, checkIp(bad))
            }
            assertEquals("10.0.0.9:8080", getMMString("service_ip"))

            IpInputVM().checkIp("  ")
            val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.text_memo)
            assertEquals(invalidIp, toast.text.toString())
        } finally {
            putMMString("service_ip", saved)
        }
    }

    /** ServiceConfig.HOST_API 的主机经测试 hosts 文件指向本机，端口固定为 10000 */
    private fun updateServer(answer: () -> String): MockWebServer {
        repeat(150) {
            val server = MockWebServer()
            // 固定端口可能被同机其他测试进程共用：每个请求都按当前阶段作答，不用排队的应答
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) =
                    MockResponse().setHeader("Connection", "close").setBody(answer())
            }
            try {
                server.start(InetAddress.getByName("127.0.0.1"), 10000)
                return server
            } catch (e: IOException) {
                server.shutdown()
                Thread.sleep(200) // 端口被占用时稍后再试
            }
        }
        error("port 10000 stays busy")
    }

    @Test
    fun apkVersionDecodesCode200AndThrowsServerMsgOtherwise() {
        var answer = """{"code":200,"msg":"ok","data":{"versionCode":27,"apkFile":"http://x/a.apk","fileMd5":"abc","fileName":"a.apk","intro":"新版本"}}"""
        val server = updateServer { answer }
        try {
            val result = runBlocking { AppRepository.getApkVersion().first() }
            assertEquals(200, result.code)
            assertEquals(27, result.data!!.versionCode)
            assertEquals("a.apk", result.data!!.fileName)
            assertEquals("新版本", result.data!!.intro)
            val request = server.takeRequest()
            assertEquals("/api/system/get-apk-version", request.path)
            assertEquals("api.vendor.example:10000", request.getHeader("Host"))

            answer = """{"code":401,"msg":"设备未授权"}"""
            try {
                runBlocking { AppRepository.getApkVersion().first() }
                fail("code 401 must fail")
            } catch (e: ApiException) {
                assertEquals(401, e.errorCode)
                assertEquals("设备未授权", e.msg)
            }
        } finally {
            server.shutdown()
        }
    }
}
