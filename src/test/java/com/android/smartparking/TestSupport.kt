/*
 * Shared helpers for the Robolectric tests. They wait while draining the main looper, read toast
 * text, launch HomeActivity as the launcher would, and reach the WebView's shadow, its android
 * JavaScript interface and the last script the app ran in the page. startHome writes the privacy
 * flag before it builds the activity, so resetPrivacy has to run afterwards or the flag carries
 * into the next test.
 */
package com.android.smartparking

import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.android.common.R
import com.android.common.utils.putMMBoolean
import com.android.smartparking.home.AndroidInterface
import com.android.smartparking.home.HomeActivity
import org.json.JSONArray
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/** 测试辅助：等待、toast 文本、按用户方式启动首页 */
val app: CoreApplication get() = RuntimeEnvironment.getApplication() as CoreApplication

/** 一边空转主线程一边等条件成立（IO 协程在别的线程上跑） */
fun waitUntil(what: String = "condition", timeoutMs: Long = 15000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Posted callbacks from background work run here, before each check, so the condition sees
        // their effects.
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        // The deadline is only checked after the condition is false, so a condition that holds at
        // the deadline still passes; fail throws and ends the loop.
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** AppUtil 显示过的 toast 文本（自定义视图，读 text_memo） */
fun toasts(): List<String> =
    shadowOf(app).shownToasts.mapNotNull { it.view?.findViewById<TextView>(R.id.text_memo)?.text?.toString() }

/** 像启动器那样打开首页；agreed 时隐私弹窗已同意（用完调用 resetPrivacy） */
fun startHome(agreed: Boolean = true): HomeActivity {
    // Set before the activity is built, so its setup already sees the chosen privacy state.
    putMMBoolean("isShowPrivacyDialogAgree", agreed)
    // FileProvider 按 authority 静态缓存目录，而 Robolectric 每个测试换一套目录：像新进程那样清掉
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        .let { (it.get(null) as MutableMap<*, *>).clear() }
    return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
}

val HomeActivity.web: ShadowWebView get() = shadowOf(vb.frameRoot.getChildAt(0) as WebView)

/** 首页 WebView 注册的 android 接口（网页调用的就是它） */
val HomeActivity.page: AndroidInterface get() = web.getJavascriptInterface("android") as AndroidInterface

/** 网页最近被调用的函数名和第一个参数（按网页 JavaScript 的解析） */
fun HomeActivity.lastJs(): Pair<String, String?> {
    val js = web.lastEvaluatedJavascript ?: return "" to null
    // Wraps the argument list in brackets so JSON parsing splits it: setPlateNumber("京A12345")
    // becomes ["京A12345"], while goManually() gives [] and optString returns null.
    val args = JSONArray("[" + js.substringAfter("(").removeSuffix(")") + "]")
    return js.substringBefore("(") to args.optString(0, null)
}

fun resetPrivacy() { putMMBoolean("isShowPrivacyDialogAgree", false) }
