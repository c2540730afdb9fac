/*
 * Stand-in for AgentWeb (com.just.agentweb), the WebView wrapper library, which no registry here
 * serves. A small working replacement written from this app's callers (HomeActivity and its
 * collectors), not from the library's code: it puts a WebView with JavaScript on into the given
 * parent, registers the JavaScript interfaces, loads the URL, and calls page functions through
 * evaluateJavascript.
 */
package com.just.agentweb

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

class AgentWeb private constructor(private val webView: WebView) {

    val jsAccessEntrace = JsAccessEntrace(webView)

    /** Loads the URL in the WebView. */
    fun go(url: String): AgentWeb {
        webView.loadUrl(url)
        return this
    }

    class JsAccessEntrace internal constructor(private val webView: WebView) {
        /** Runs function("param", ...) in the page; each param is quoted as a JavaScript string. */
        fun quickCallJs(function: String, vararg params: String) {
            val args = params.joinToString(",") { JSONObject.quote(it) }
            webView.evaluateJavascript("$function($args)", null)
        }
    }

    class AgentBuilder internal constructor(private val activity: Activity) {
        private lateinit var parent: ViewGroup
        private lateinit var layoutParams: ViewGroup.LayoutParams
        private val interfaces = LinkedHashMap<String, Any>()

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams): AgentBuilder {
            this.parent = parent
            this.layoutParams = layoutParams
            return this
        }

        fun addJavascriptInterface(name: String, obj: Any): AgentBuilder {
            interfaces[name] = obj
            return this
        }

        @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
        fun createAgentWeb(): AgentWeb {
            val webView = WebView(activity)
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            // Links open inside this WebView rather than in a browser.
            webView.webViewClient = WebViewClient()
            interfaces.forEach { (name, obj) -> webView.addJavascriptInterface(obj, name) }
            parent.addView(webView, layoutParams)
            return AgentWeb(webView)
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity): AgentBuilder = AgentBuilder(activity)
    }
}
