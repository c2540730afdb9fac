/*
 * Exercises the diagnostic and helper utilities through their public calls. It covers the log
 * system report, permission reports and write tests, download environment diagnosis with fix
 * suggestions, the simple voice rules, DownloadException messages and AppStateHelper. Most checks
 * look for fragments of the report text with assertHas, so the wording and line breaks in those
 * reports are part of what is tested.
 */
package com.android.smartparking.utils

import android.Manifest
import android.app.KeyguardManager
import android.os.Environment
import com.android.common.app.BaseApplication
import com.android.smartparking.app
import com.android.smartparking.ipinput.IpInputActivity
import com.android.smartparking.utils.DownloadException.Companion as Code
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

/** 诊断与辅助工具的公开调用：每个工具一个成组的测试 */
@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {

    /**
     * On failure, the message shows the missing fragment above the whole text it was looked for
     * in.
     */
    private fun assertHas(text: String, vararg parts: String) = parts.forEach { assertTrue("$it\n--in--\n$text", it in text) }

    @Test
    fun logSystemReportNeedsWritableDirAndInitializedLoggers() {
        val logs = app.getExternalFilesDir("logs")!!
        assertHas(LogSystemDiagnostics.generateDiagnosisReport(app), "总体结果: 成功", "AppLogger初始化: true",
            "最佳日志目录: ${logs.absolutePath}\n", "日志系统工作正常")
        // The report's write probes must not leave their files behind in the logs directory.
        assertFalse(File(logs, "write_test.txt").exists() || File(logs, "manual_test.log").exists())
        File(app.filesDir, "logs").deleteRecursively() // first start: made during the run, then tested
        val made = LogSystemDiagnostics.diagnoseLogSystem(app)
        assertTrue(made.internalDirCreated && made.internalDirWriteTest && made.cacheDirWriteTest)
        AppLogger.shutdown() // 下一个测试的 CoreApplication 会重新初始化
        // With AppLogger stopped, the same report must turn to failure and suggest checking its
        // initialization.
        assertHas(LogSystemDiagnostics.generateDiagnosisReport(app), "总体结果: 失败", "AppLogger初始化: false", "  - 检查AppLogger初始化\n")
    }

    @Test
    fun permissionReportCountsAnyMediaPermission() {
        // Nothing is granted at first, so the report says media permission is missing but the
        // app's own directory is usable.
        assertHas(PermissionDiagnostics.generateReport(app), "权限状态: 媒体权限未授予", "是否有权限: false",
            "  - READ_MEDIA_IMAGES: false", "应用专属目录可用: true")
        // Granting just READ_MEDIA_VIDEO is enough for the report to count media access as
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        assertHas(PermissionDiagnostics.generateReport(app), "是否有权限: true",
            "建议: 应用可以访问媒体文件\n应用专属目录可用，可以正常保存文件")
    }

    @Test
    fun permissionTestReportWritesEachDirAndSkipsPublicOnNewAndroid() {
        val dir = app.getExternalFilesDir("test")!!
        // The app-specific write must report a 40-byte file and its exact path. The public
        // download test must report success via the app directory on this SDK.
        assertHas(PermissionTestUtils.generateTestReport(app), "总体结果: 成功",
            "应用专属目录测试:\n  结果: 成功\n  路径: ${dir.absolutePath}\n  文件大小: 40 bytes",
            "公共下载目录测试:\n  结果: 成功\n  说明: Android 11+ 使用应用专属目录", "内部存储测试:\n  结果: 成功")
        assertFalse(File(dir, "app_specific_test.txt").exists())
    }

    @Test
    fun downloadDiagnosisRulesAndFixSuggestions() {
        val storage = Environment.getExternalStorageDirectory()
        // 51200 total blocks with 25599 available means 25601 blocks are used, which the diagnosis
        // reports as 50 percent.
        ShadowStatFs.registerStats(storage, 51200, 25599, 25599) // 可用空间差一块才到 100MB
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE) // 只有写，没有读
        val poor = DownloadDiagnostics.diagnoseDownloadEnvironment(app)
        assertFalse(poor.storagePermission.granted)
        assertFalse(poor.storageSpace.sufficientSpace)
        assertEquals(50, poor.storageSpace.usagePercentage)
        assertEquals(app.getExternalFilesDir("")!!.absolutePath, poor.downloadDirectory.path)
        assertTrue(poor.downloadDirectory.writable && poor.androidVersionCompatibility.compatible)
        // appName is copied in to fill the settings path. The network suggestion appears because
        // INTERNET and ACCESS_NETWORK_STATE are not yet granted.
        assertEquals(listOf("授予存储权限：设置 > 应用 > 智慧停车 > 权限", "清理存储空间：删除不需要的文件和应用",
            "授予网络权限：设置 > 应用 > 智慧停车 > 权限"),
            DownloadDiagnostics.generateFixSuggestions(poor.copy(appName = "智慧停车")))

        // One more available block, 25600, is enough to pass the space check.
        ShadowStatFs.registerStats(storage, 51200, 25600, 25600)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE)
        val good = DownloadDiagnostics.diagnoseDownloadEnvironment(app)
        assertTrue(good.storagePermission.granted && good.storageSpace.sufficientSpace && good.networkPermission.granted)
        assertEquals(listOf("环境检查正常，问题可能在其他方面"), DownloadDiagnostics.generateFixSuggestions(good))
    }

    @Test
    fun simpleVoiceRules() {
        val voice = OpenSourceVoiceUtils_Simple(app)
        val speech = ShortArray(10) { if (it % 2 == 0) 100 else -100 }
        // Before initialize, voice detection is false and aiChat only returns its unavailable
        // text.
        assertFalse(voice.detectVoiceActivity(speech))
        assertEquals("AI对话功能暂不可用", voice.aiChat("你好"))
        voice.initialize()
        assertTrue(voice.detectVoiceActivity(speech))
        assertFalse(voice.detectVoiceActivity(ShortArray(10) { 100 }))                         // 不过零
        // Five positive then five negative samples give one crossing in 10, a rate of 0.1, which
        // is not enough.
        assertFalse(voice.detectVoiceActivity(ShortArray(10) { if (it < 5) 100 else -100 }))   // 过零率正好 0.1
        // Crossings after sample 0 and after sample 8 give 2 in 10, a rate of 0.2, which passes.
        assertTrue(voice.detectVoiceActivity(ShortArray(10) { if (it in 1..8) -100 else 100 })) // 0.2
        // (40² + 20²) / 2 = (1600 + 400) / 2 = 1000, which is not enough energy.
        assertFalse(voice.detectVoiceActivity(shortArrayOf(40, -20)))                          // 能量正好 1000
        // 71² = 5041 passes, while 70² = 4900 and an empty array do not.
        assertTrue(voice.detectWakeWord(ShortArray(4) { 71 }))  // 能量 5041
        assertFalse(voice.detectWakeWord(ShortArray(4) { 70 })) // 4900
        assertFalse(voice.detectWakeWord(ShortArray(0)))
        assertEquals("你好！我是AI助手，有什么可以帮助您的吗？", voice.aiChat("你好，今天天气"))
        assertEquals("抱歉，我暂时无法查询天气信息。", voice.aiChat("明天天气"))
        assertEquals("我可以帮您进行语音识别、语音唤醒等功能。", voice.aiChat("help"))
        // A four-character question is answered as too short, while the five-character one is
        // echoed back.
        assertEquals("您说得太简短了，请详细说明一下。", voice.aiChat("车位在哪"))
        assertEquals("我理解您说的：车位在哪里，但我的AI功能还在完善中。", voice.aiChat("车位在哪里"))
        assertHas(voice.getStatusReport(), "语音识别: ❌ 不可用 (Vosk依赖问题)", "AI对话: ✅ 可用", "总体状态: ✅ 已初始化")
        voice.release()
        assertHas(voice.getStatusReport(), "语音唤醒: ❌ 不可用", "VAD检测: ❌ 不可用", "总体状态: ❌ 未初始化")
        // After release, wake word detection returns false again.
        assertFalse(voice.detectWakeWord(ShortArray(4) { 71 }))
    }

    @Test
    fun downloadExceptionUserMessagePerCode() {
        // 99 matches no known code and gets the same message as UNKNOWN_ERROR.
        mapOf(Code.NETWORK_ERROR to "网络连接失败，请检查网络设置", Code.FILE_CREATE_ERROR to "无法创建下载文件，请检查存储空间",
            Code.PERMISSION_ERROR to "没有存储权限，请在设置中授予权限", Code.STORAGE_FULL_ERROR to "存储空间不足，请清理一些文件",
            Code.INVALID_URL_ERROR to "下载链接无效", Code.UNKNOWN_ERROR to "下载失败，请稍后重试", 99 to "下载失败，请稍后重试")
            .forEach { (code, msg) -> assertEquals(msg, DownloadException("x", "u", "f", code).getUserFriendlyMessage()) }
    }

    @Test
    fun appStateFollowsStartedActivitiesAndKeyguard() {
        // The count is shared across tests, so it is zeroed before the activity is started.
        BaseApplication.activityCount = 0
        val screen = Robolectric.buildActivity(IpInputActivity::class.java).setup()
        assertTrue(AppStateHelper.isAppInForeground())
        assertFalse(AppStateHelper.isAppInBackgroundOrLocked(app))
        val keyguard = shadowOf(app.getSystemService(KeyguardManager::class.java))
        // A locked keyguard counts as background-or-locked even while an activity is started.
        keyguard.setKeyguardLocked(true)
        assertTrue(AppStateHelper.isScreenLocked(app) && AppStateHelper.isAppInBackgroundOrLocked(app))
        keyguard.setKeyguardLocked(false)
        // Once the only activity is stopped, the app is no longer in the foreground.
        screen.pause().stop()
        assertFalse(AppStateHelper.isAppInForeground())
        assertTrue(AppStateHelper.isAppInBackgroundOrLocked(app))
    }
}
