package co.teltarex.co.payments

import android.webkit.ValueCallback
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Keeps the last script callback, so a test can hand it the page's answer (Robolectric runs no JavaScript). */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback); last = callback
    }
    companion object {
        var last: ValueCallback<String>? = null
        /** The browser details the card check asks for, answered as an empty page would. */
        fun answer() { last!!.onReceiveValue("{}"); last = null; co.teltarex.co.idleFor(3000) }
    }
}
