/*
 * Shows a 3-D Secure verification page in a WebView and reports the result to the navigator.
 * setupUI loads Param.secureUrl with JavaScript on and exposes JSInterface to the page. The page
 * calls confirm3ds with a JSON string, which is parsed on the UI thread and passed to
 * buyNow3DSFragmentDidFinish. Both back and the close icon open a confirmation dialog, and only
 * its confirm button calls buyNow3DSFragmentDidClose.
 */
package co.teltarex.co.fragment.payments

import android.os.Parcelable
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.NamedFun
import co.teltarex.co.net.Result
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.dialogs.Dialogs
import com.google.gson.Gson
import kotlinx.android.parcel.Parcelize

class BuyNow3DSFragment : BaseFragment<BuyNow3DSFragment.Navigable, BuyNow3DSFragment.Param>() {
    @Parcelize
    data class Param(val secureUrl: String) : Parcelable

    interface Navigable : INavigable {
        fun buyNow3DSFragmentDidFinish(buyNow3DSFragment: BuyNow3DSFragment, verified: Boolean)
        fun buyNow3DSFragmentDidClose(buyNow3DSFragment: BuyNow3DSFragment)
    }

    override val actionBarParams = ActionBarParams(
        null,
        ActionBarParams.Image.createClose {
            // The close icon goes through the same confirmation dialog as a back press.
            this.handleBackPress()
        },
        centerText = ActionBarParams.Text(stringFromResId(R.string.buy_now_checkout_3ds))
    )

    override fun setupUI() {
        super.setupUI()

        // Returning false from shouldOverrideUrlLoading lets this WebView load redirects of the
        // 3DS flow itself instead of handing them to another app.
        requireView().findViewById<WebView>(R.id.webView).webViewClient = MyWebClient()

        requireView().findViewById<WebView>(R.id.webView).apply {
            settings.javaScriptEnabled = true
            // The page's script reaches confirm3ds through this name, so renaming it breaks the
            // callback.
            addJavascriptInterface(JSInterface(), "JSInterface")
            // Param must be supplied before setupUI runs; a null param throws here.
            loadUrl(param!!.secureUrl)
        }
    }

    override fun handleBackPress(): Boolean {
        Dialogs.show(
            this.context,
            stringFromResId(R.string.buy_now_checkout_3ds_cancel_alert_header),
            stringFromResId(R.string.buy_now_checkout_3ds_cancel_alert_description),
            NamedFun(stringFromResId(R.string.cancel)) {

            },
            NamedFun(stringFromResId(R.string.buy_now_checkout_3ds_cancel_alert_confirm)) {
                navigable.buyNow3DSFragmentDidClose(this)
            }
        )

        // Returning true consumes the back press, so the screen stays until the user confirms.
        return true
    }

    // Receives the JSON verification result from the 3DS page's JavaScript
    inner class JSInterface {
        @JavascriptInterface
        fun confirm3ds(message: String) {
            // JavascriptInterface methods run on a WebView background thread, so parsing, toasts
            // and navigation are moved to the main thread.
            requireActivity().runOnUiThread {
                val result = Gson().fromJson(message, Result::class.java)

                // A failed result still finishes: for {"success":false} a toast is shown, then
                // didFinish is called with false.
                if (!result.success) {
                    toast(stringFromResId(R.string.generic_error))
                }

                navigable.buyNow3DSFragmentDidFinish(
                    this@BuyNow3DSFragment,
                    result.success
                )
            }
        }
    }

    class MyWebClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return false
        }
    }

    override val layoutResourceId: Int = R.layout.fragment_buy_now_3ds
}
