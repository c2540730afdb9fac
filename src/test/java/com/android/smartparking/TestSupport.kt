package com.android.smartparking

import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.android.common.R
import com.android.common.utils.putMMBoolean
import com.android.smartparking.home.AndroidInterface
import com.android.smartparking.home.HomeActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** 测试辅助：等待、toast 文本、按用户方式启动首页 */
val app: CoreApplication get() = RuntimeEnvironment.getApplication() as CoreApplication

/** 一边空转主线程一边等条件成立（IO 协程在别的线程上跑） */
fun waitUntil(what: String = "condition", timeoutMs: Long = 15000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** AppUtil 显示过的 toast 文本（自定义视图，读 text_memo） */
fun toasts(): List<String> =
    shadowOf(app).shownToasts.mapNotNull { it.view?.findViewById<TextView>(R.id.text_memo)?.text?.toString() }

/** 像启动器那样打开首页；隐私弹窗已同意（用完调用 resetPrivacy） */
fun startHome(): HomeActivity {
    putMMBoolean("isShowPrivacyDialogAgree", true)
    return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
}

val HomeActivity.page: AndroidInterface
    get() = shadowOf(vb.frameRoot.getChildAt(0) as WebView).getJavascriptInterface("android") as AndroidInterface

fun resetPrivacy() { putMMBoolean("isShowPrivacyDialogAgree", false) }
