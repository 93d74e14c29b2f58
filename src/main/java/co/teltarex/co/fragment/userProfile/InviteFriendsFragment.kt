/*
 * Shows an invite screen where the user shares a referral link by email, social apps or the
 * clipboard. setupUI fetches the signed-in user's info when none is held yet, then setup stores
 * the user and binds every view, so shareUrl and sendEmail read that stored user. When no user is
 * signed in and none is held, setup is not called and no listeners are bound.
 */
package co.teltarex.co.fragment.userProfile

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.NoNavigable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.User
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.utils.ShareUtils
import co.teltarex.co.view.ActionBarParams

class InviteFriendsFragment : BaseFragment<NoNavigable, Unit>() {

    private var user: User? = null
    override val nonSignedUserAccessAllowed = false
    override val actionBarParams: ActionBarParams = ActionBarParams(
            rightButton = null,
            leftButton = ActionBarParams.Image.createClose()
    )

    val userManager: IUserManager = Manager[IUserManager::class.java]
    val userService: IUserService = Service[IUserService::class.java]

    override val layoutResourceId: Int
        get() = R.layout.fragment_invite_friends

    /**
     * Falls back to a fixed link while the user is unknown or has no referral code URL.
     */
    private val shareUrl: String
        get() = user?.myReferralCodeUrl ?: "https://invite.example/"

    override fun setupUI() {
        super.setupUI()
        // Fetches only when signed in and not yet loaded; a user already held is bound again
        // without a request.
        if (userManager.isLoggedIn() && user == null) {
            startAsync {
                userService.getUserInfo(userManager.userId, safeResponse {
                    // Async state is closed before setup runs, so views are bound after loading
                    // ends.
                    finishAsync()
                    setup(it)

                })
            }

        } else user?.let { setup(it) }
    }

    /**
     * Uses view!!, so it must run after the fragment's view exists.
     */
    fun setup(user: User) {
        this.user = user
        view!!.findViewById<Button>(R.id.bSendEmail).setOnClickListener {
            sendEmail()
        }

        view!!.findViewById<TextView>(R.id.tvShareLink).apply {
            text = shareUrl
        }

        view!!.findViewById<TextView>(R.id.tvDescription).apply {
            // Signed-in and guest visitors get different description texts.
            text = if (userManager.isLoggedIn()) stringFromResId(R.string.invite_friends_description)
            else stringFromResId(R.string.invite_friends_description_not_signed)
        }

        view!!.findViewById<ImageView>(R.id.ivFacebook).setOnClickListener {
            ShareUtils.shareOnFacebook(shareUrl, this)
        }
        view!!.findViewById<ImageView>(R.id.ivMessenger).setOnClickListener {
            ShareUtils.shareOnMessenger(shareUrl, this)
        }
        view!!.findViewById<ImageView>(R.id.ivTwitter).setOnClickListener {
            // The Twitter text is a formatted string with the share URL inserted into it.
            ShareUtils.shareOnTwitter(stringFromResId(R.string.twitter_invite, shareUrl), this)
        }
        view!!.findViewById<Button>(R.id.bCopyLink).setOnClickListener {
            ShareUtils.copyToClipboard(shareUrl, this)
        }

        // The referral section appears only for a signed-in user.
        view!!.findViewById<LinearLayout>(R.id.vShareReferral).visibleOrGone(userManager.isLoggedIn())
    }

    private fun sendEmail() {
        // An empty mailto address with ACTION_SENDTO limits the chooser to email apps and leaves
        // the recipient for the user to fill in.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "", null))
        // A guest placeholder name fills the subject and body when no user is loaded.
        val name = user?.name ?: stringFromResId(R.string.email_invite_not_signed_in_person)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, stringFromResId(R.string.email_invite_subject, name))
        emailIntent.putExtra(Intent.EXTRA_TEXT, stringFromResId(R.string.email_invite_body, name, shareUrl))
        startActivity(Intent.createChooser(emailIntent, "Send Email..."))
    }
}
