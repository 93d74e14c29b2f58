/*
 * Gathers browser and device details by running a JavaScript object literal in a throwaway
 * WebView, then parses the returned JSON with Gson into PreAuthData. The result arrives on the
 * callback and not as a return value. The callback destroys the WebView, fills in a zero screen
 * height or width, and then hands the data to onGet.
 */
package co.teltarex.co.model

import android.content.Context
import android.webkit.ValueCallback
import android.webkit.WebView
import co.teltarex.co.App
import co.teltarex.co.extension.getScreenHeight
import co.teltarex.co.extension.getScreenWidth
import com.google.gson.Gson

data class PreAuthData(
    val javaEnabled: Boolean,
    val language: String,
    val colorDepth: Int,
    var screenHeight: Int,
    var screenWidth: Int,
    val timeZoneOffset: Int,
    val userAgent: String,
    val javascriptEnabled: Boolean
) {
    companion object {

        /**
         * The last statement is an assignment, and its value is the object itself, so
         * evaluateJavascript hands back that object serialized as JSON.
         */
        private val script = """           
                const preAuthData = {
                    javaEnabled: navigator.javaEnabled(),
                    language: navigator.language,
                    colorDepth: screen.colorDepth,
                    screenHeight: window.innerHeight,
                    screenWidth: window.innerWidth,
                    timeZoneOffset: String(new Date().getTimezoneOffset()),
                    userAgent: navigator.userAgent,
                    javascriptEnabled: true
                };                                
                window.variable = preAuthData
        """

        // Collects the browser data by running the script in a WebView
        fun getAsync(context: Context, onGet: (PreAuthData) -> Unit) {
            WebView(context).apply {
                settings.javaScriptEnabled = true
                evaluateJavascript(
                    script,
                    object : ValueCallback<String> {
                        override fun onReceiveValue(s: String?) {
                            this@apply.destroy()
                            // Gson matches the JSON keys to the constructor field names. If there
                            // is no current activity, a 0 by 0 result becomes 1920 high by 1080
                            // wide.
                            val data = Gson().fromJson(s, PreAuthData::class.java)

                            // Fall back to the current activity's size, or a default one
                            if (data.screenHeight == 0) data.screenHeight =
                                App.currentActivity.get()?.getScreenHeight() ?: 1920
                            if (data.screenWidth == 0) data.screenWidth =
                                App.currentActivity.get()?.getScreenWidth() ?: 1080
                            onGet(data)
                        }
                    })
            }
        }
    }
}
