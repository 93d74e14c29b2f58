/*
 * Shares a URL or text from a fragment through five stateless routes: the Facebook share and
 * Messenger dialogs, a Twitter web intent opened through the fragment's navigable, an Android send
 * chooser, or the clipboard. shareOnEmail and copyToClipboard dereference fragment.activity with
 * !!, so they must run while the fragment is attached to an activity.
 */
package co.teltarex.co.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.MessageDialog
import com.facebook.share.widget.ShareDialog
import java.net.URLEncoder

object ShareUtils {

    fun shareOnFacebook(url: String, fragment: BaseFragment<*,*>) {
        val content = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(url))
            .build()

        ShareDialog.show(fragment, content)
    }

    fun shareOnMessenger(url: String, fragment: BaseFragment<*,*>) {
        val content = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(url))
            .build()

        MessageDialog.show(fragment, content)
    }

    fun shareOnTwitter(text: String, fragment: BaseFragment<*,*>) {
        // URLEncoder uses form encoding, so spaces become '+'. For example, "hi there" is sent as
        // text=hi+there.
        fragment.navigable.openUrl("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(text, "utf-8"))
    }

    fun shareOnEmail(
        subject: String,
        text: String, fragment: BaseFragment<*,*>
    ) {
        val intent = Intent(android.content.Intent.ACTION_SEND)
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text)
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject)
        // The chooser offers only the apps that handle ACTION_SEND with this MIME type.
        intent.type = "application/text"
        fragment.activity!!.startActivity(Intent.createChooser(intent, stringFromResId(R.string.share)))
    }

    /**
     * copiedText defaults to the success string. Passing null copies the text without a toast.
     */
    fun copyToClipboard(text: String, fragment: BaseFragment<*,*>, copiedText: String? = stringFromResId(R.string.share_copy_link_success)) {
        val clipboard = fragment.activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The app name is used as the clip's label. Only text becomes the clip content.
        val clip = ClipData.newPlainText(stringFromResId(R.string.app_name), text)
        clipboard.setPrimaryClip(clip)
        if (copiedText != null) {
            fragment.toast(copiedText)
        }
    }
}
