/*
 * Shows the help web page in an embedded WebView with JavaScript enabled. The action bar menu
 * button opens a list of three actions. Two of them pass a page address to the host navigable, and
 * the third starts a chooser for sending an email. A back press first steps back through the
 * WebView's history. Only when there is no history left is the press handled as usual.
 */
package co.teltarex.co.fragment.userProfile.editProfile

import android.content.Intent
import android.net.Uri
import android.webkit.WebSettings
import android.webkit.WebViewClient
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.NoNavigable
import co.teltarex.co.model.NamedFun
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.dialogs.Dialogs
import kotlinx.android.synthetic.main.fragment_help.view.*

class HelpFragment : BaseFragment<NoNavigable, Unit>() {

    override val layoutResourceId: Int = R.layout.fragment_help

    override val actionBarParams = ActionBarParams(
            centerText = ActionBarParams.Text(stringFromResId(R.string.help)),
            rightButton = ActionBarParams.Image.createMenu { showMenu() }
    )

    override fun setupUI() {
        super.setupUI()

        // A plain WebViewClient keeps links that are followed inside this WebView instead of
        // handing them to another app.
        requireView().webView.webViewClient = WebViewClient()
        val settings: WebSettings = requireView().webView.settings
        settings.javaScriptEnabled = true
        requireView().webView.loadUrl("https://hub.studyapp.example/")
    }

    private fun showMenu() {
        val list = listOf(
                NamedFun(stringFromResId(R.string.terms_and_conditions)) { navigable.openUrl("https://studyapp.example/terms") },
                NamedFun(stringFromResId(R.string.privacy_policy)) { navigable.openUrl("https://studyapp.example/privacy") },
                NamedFun(stringFromResId(R.string.contact_us)) { sendEmail() }
        )
        Dialogs.showListMenu(context, list)
    }

    private fun sendEmail() {
        val email = "info@studyapp.example"
        // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle mailto links,
        // with the recipient already filled in.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
        emailIntent.putExtra(Intent.EXTRA_TEXT, "")
        requireActivity().startActivity(Intent.createChooser(emailIntent, stringFromResId(R.string.send_email_dots)))
    }

    override fun handleBackPress(): Boolean {
        // Returns true to consume the press while the page has history; otherwise the base
        // fragment decides.
        return if (requireView().webView.canGoBack()) {
            requireView().webView.goBack()
            true
        } else {
            super.handleBackPress()
        }
    }
}
