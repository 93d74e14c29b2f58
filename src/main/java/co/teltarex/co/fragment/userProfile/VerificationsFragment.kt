/*
 * Shows whether a user's email and phone are verified, placing each as a row under a "verified" or
 * a "not verified" section, and lets the user start or resend verification. setupUI fills both
 * section headers and then calls setupVerifications, which clears both lists, builds one row per
 * channel through setupEmailView and setupPhoneView, and picks which headers and which divider are
 * visible. Email sending and phone-code resending go through the user service asynchronously; on
 * success they change flags on the shared User param and rebuild the rows. Entering a phone number
 * or a code is handed to the Navigable host, and back press hands the possibly changed User back
 * to it.
 */
package co.teltarex.co.fragment.userProfile

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.User
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.utils.TextUtils
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.Widget

/**
 * Expects its param to be the User being shown; the host receives navigation requests through the
 * Navigable interface.
 */
class VerificationsFragment : BaseFragment<VerificationsFragment.Navigable, User>() {
    override val actionBarParams = ActionBarParams(
            centerText = ActionBarParams.Text(stringFromResId(R.string.account_settings_verifications_title)))

    override val layoutResourceId: Int
        get() {
            return R.layout.fragment_verifications
        }

    /**
     * Looked up by interface class; used only by verifyEmail and resendCode.
     */
    private val userService = Service.get(IUserService::class.java)

    /**
     * Casts param again on every access, so a param that is null or not a User fails here on first
     * use rather than at creation.
     */
    private val user: User
        get() = param as User

    override fun setupUI() {
        super.setupUI()

        // The same header layout is included twice, so each tvHeader is found inside its own
        // container to tell the two apart.
        requireView().findViewById<View>(R.id.lHeaderVerified).findViewById<TextView>(R.id.tvHeader)
                .setText(stringFromResId(R.string.account_settings_verifications_header_verified))

        requireView().findViewById<View>(R.id.lHeaderNotVerified).findViewById<TextView>(R.id.tvHeader)
                .setText(stringFromResId(R.string.account_settings_verifications_header_not_verified))

        setupVerifications()
    }

    /**
     * Returns true so the back press counts as handled, and passes user back so the host sees
     * flags such as waitingForVerifyEmail that were set here.
     */
    override fun handleBackPress(): Boolean {
        navigable.verificationsFragmentDidFinish(this, user)
        return true
    }

    private fun setupVerifications() {
        // Both lists are emptied first because this method runs again after every successful async
        // call; without it the rows would pile up.
        requireView().findViewById<LinearLayout>(R.id.llVerified).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.llNotVerified).removeAllViews()

        val emailView = setupEmailView()
        val phoneView = setupPhoneView()

        // The cases split on the two verified flags. For example, email verified and phone not
        // lands in the else branch: both headers and the divider show, the email row goes to
        // llVerified and the phone row goes to llNotVerified.
        when {
            user.verifiedByEmail && user.verifiedByPhone -> {
                requireView().findViewById<View>(R.id.lHeaderVerified).visibleOrGone(true)
                // The divider only separates two non-empty sections, so it is hidden whenever both
                // rows share one section.
                requireView().findViewById<View>(R.id.vDivider).visibleOrGone(false)
                requireView().findViewById<View>(R.id.lHeaderNotVerified).visibleOrGone(false)

                requireView().findViewById<LinearLayout>(R.id.llVerified).addView(emailView)
                requireView().findViewById<LinearLayout>(R.id.llVerified).addView(phoneView)
            }
            !user.verifiedByEmail && !user.verifiedByPhone -> {
                requireView().findViewById<View>(R.id.lHeaderVerified).visibleOrGone(false)
                requireView().findViewById<View>(R.id.vDivider).visibleOrGone(false)
                requireView().findViewById<View>(R.id.lHeaderNotVerified).visibleOrGone(true)

                requireView().findViewById<LinearLayout>(R.id.llNotVerified).addView(emailView)
                requireView().findViewById<LinearLayout>(R.id.llNotVerified).addView(phoneView)
            }
            else -> {

                requireView().findViewById<View>(R.id.lHeaderVerified).visibleOrGone(true)
                requireView().findViewById<View>(R.id.vDivider).visibleOrGone(true)
                requireView().findViewById<View>(R.id.lHeaderNotVerified).visibleOrGone(true)

                if (user.verifiedByEmail) {
                    requireView().findViewById<LinearLayout>(R.id.llVerified).addView(emailView)
                    requireView().findViewById<LinearLayout>(R.id.llNotVerified).addView(phoneView)
                } else {
                    requireView().findViewById<LinearLayout>(R.id.llVerified).addView(phoneView)
                    requireView().findViewById<LinearLayout>(R.id.llNotVerified).addView(emailView)
                }
            }
        }
    }

    /**
     * Builds a fresh row each call. The state order matters: verifiedByEmail is checked before
     * waitingForVerifyEmail, so a verified email shows as verified even if the waiting flag is
     * still set.
     */
    private fun setupEmailView(): View {
        val view = View.inflate(context, R.layout.view_text_description_button, null)

        view.findViewById<TextView>(R.id.tvHeader)
                .setText(stringFromResId(R.string.account_settings_verifications_email_header))

        when {
            user.verifiedByEmail -> {
                // The formatted description contains the email, which is passed again as the part
                // to style with the primary text colour and regular font.
                view.findViewById<TextView>(R.id.tvDescription)
                        .setText(TextUtils.spannable(stringFromResId(
                                R.string.account_settings_verifications_email_description_verified,
                                user.email),
                                user.email,
                                colorFromAttrId(R.attr.textColorPrimary),
                                R.font.sofia_pro_regular))

                view.findViewById<Button>(R.id.btnConfirm)
                        .setText(stringFromResId(R.string.account_settings_verifications_verified))

                view.findViewById<Button>(R.id.btnConfirm).style(Widget.Paperclip.Button::positive)
                // The verified button is only a status badge, so clicks are turned off and it
                // stays fully opaque.
                view.findViewById<Button>(R.id.btnConfirm).isClickable = false
                view.findViewById<Button>(R.id.btnConfirm).alpha = 1.0f
            }
            user.waitingForVerifyEmail -> {
                val click = stringFromResId(R.string.account_settings_verifications_click)

                // Styling is done in two passes: this first pass marks the email, and the second
                // pass below marks the "click" word inside the same text and attaches the
                // verifyEmail action to it.
                val text = TextUtils.spannable(
                        stringFromResId(
                                R.string.account_settings_verifications_email_description_waiting,
                                user.email,
                                click
                        ),
                        user.email,
                        colorFromAttrId(R.attr.textColorPrimary),
                        R.font.sofia_pro_regular)

                // Without LinkMovementMethod the clickable span would not get taps, and the resend
                // link would do nothing.
                view.findViewById<TextView>(R.id.tvDescription)
                        .movementMethod = LinkMovementMethod.getInstance()
                view.findViewById<TextView>(R.id.tvDescription)
                        .setText(TextUtils.spannable(
                                text,
                                click,
                                colorFromAttrId(R.attr.textColorPrimary),
                                R.font.sofia_pro_regular,
                                onClick = { verifyEmail() }))

                view.findViewById<Button>(R.id.btnConfirm)
                        .setText(stringFromResId(R.string.account_settings_verifications_email_sent))

                view.findViewById<Button>(R.id.btnConfirm).style(Widget.Paperclip.Button::tertiary)
                // While waiting, the button is disabled and dimmed to half alpha; resending
                // happens only through the link in the description.
                view.findViewById<Button>(R.id.btnConfirm).isClickable = false
                view.findViewById<Button>(R.id.btnConfirm).alpha = 0.5f
            }
            else -> {
                view.findViewById<TextView>(R.id.tvDescription)
                        .setText(stringFromResId(
                                R.string.account_settings_verifications_email_description_verify))

                view.findViewById<Button>(R.id.btnConfirm)
                        .setText(stringFromResId(R.string.account_settings_verifications_verify))

                view.findViewById<Button>(R.id.btnConfirm).style(Widget.Paperclip.Button::tertiary)
                view.findViewById<Button>(R.id.btnConfirm).isClickable = true
                view.findViewById<Button>(R.id.btnConfirm).alpha = 1.0f
                // In the unverified state both the button and, in the waiting state, the link call
                // verifyEmail.
                view.findViewById<Button>(R.id.btnConfirm).setOnClickListener { verifyEmail() }
            }
        }

        return view
    }

    /**
     * Mirrors setupEmailView with the same three states, except that the waiting state's button
     * opens code entry instead of being disabled.
     */
    private fun setupPhoneView(): View {
        val view = View.inflate(context, R.layout.view_text_description_button, null)

        view.findViewById<TextView>(R.id.tvHeader)
                .setText(stringFromResId(R.string.account_settings_verifications_phone_header))

        // Country code and number are joined with a plus only when both are present. For example,
        // code "44" and number "7700" give "+447700"; with no code the bare number is used, and
        // with no number the text is empty.
        val phone = if (user.phone != null && user.phoneCountryCode != null) {
            "+${user.phoneCountryCode}${user.phone}"
        } else {
            user.phone ?: ""
        }

        when {
            user.verifiedByPhone -> {
                val text = stringFromResId(
                        R.string.account_settings_verifications_phone_description_verified,
                        phone)

                view.findViewById<TextView>(R.id.tvDescription)
                        .setText(TextUtils.spannable(
                                text,
                                phone,
                                colorFromAttrId(R.attr.textColorPrimary),
                                R.font.sofia_pro_regular))

                view.findViewById<Button>(R.id.btnConfirm)
                        .setText(stringFromResId(R.string.account_settings_verifications_verified))

                view.findViewById<Button>(R.id.btnConfirm).style(Widget.Paperclip.Button::positive)
                view.findViewById<Button>(R.id.btnConfirm).isClickable = false
            }
            user.waitingForVerifyPhone -> {
                val click = stringFromResId(R.string.account_settings_verifications_click)

                // Same two-pass styling as the email row: first the phone number is styled, then
                // the "click" word, which is bound to resendCode.
                val text = TextUtils.spannable(
                        stringFromResId(
                                R.string.account_settings_verifications_phone_description_waiting,
                                phone,
                                click
                        ),
                        phone,
                        colorFromAttrId(R.attr.textColorPrimary),
                        R.font.sofia_pro_regular)

                view.findViewById<TextView>(R.id.tvDescription)
                        .movementMethod = LinkMovementMethod.getInstance()
                view.findViewById<TextView>(R.id.tvDescription)
                        .setText(TextUtils.spannable(
                                text,
                                click,
                                colorFromAttrId(R.attr.textColorPrimary),
                                R.font.sofia_pro_regular,
                                onClick = { resendCode() }))

                view.findViewById<Button>(R.id.btnConfirm)
                        .setText(stringFromResId(R.string.account_settings_verifications_phone_enter_code))

                // Unlike the email row, the waiting phone button stays clickable, because the next
                // step is typing the received code.
                view.findViewById<Button>(R.id.btnConfirm).isClickable = true
                view.findViewById<Button>(R.id.btnConfirm).setOnClickListener { verifyPhoneCode() }
            }
            else -> {
                view.findViewById<TextView>(R.id.tvDescription)
                        .setText(stringFromResId(R.string.account_settings_verifications_phone_description_verify))

                view.findViewById<Button>(R.id.btnConfirm)
                        .setText(stringFromResId(R.string.account_settings_verifications_verify))

                view.findViewById<Button>(R.id.btnConfirm).style(Widget.Paperclip.Button::tertiary)
                view.findViewById<Button>(R.id.btnConfirm).isClickable = true
                // Unverified phones are handed to the host for number entry, since no number may
                // be stored yet.
                view.findViewById<Button>(R.id.btnConfirm).setOnClickListener { verifyPhone() }
            }
        }

        return view
    }

    /**
     * Runs the request inside startAsync; the success callback calls finishAsync first, then shows
     * a toast, sets the waiting flag on the shared User and rebuilds both rows so the email row
     * switches to its waiting state.
     */
    private fun verifyEmail() {
        startAsync {
            userService.verifyEmail(
                user.email,
                safeResponse {
                    finishAsync()
                    toast(stringFromResId(
                            R.string.email_sent_to,
                            user.email))

                    user.waitingForVerifyEmail = true

                    setupVerifications()
                }
            )
        }
    }

    private fun verifyPhone() {
        navigable.verificationsFragmentVerifyPhone(this)
    }

    private fun verifyPhoneCode() {
        navigable.verificationsFragmentVerifyPhoneCode(this)
    }

    /**
     * Resending needs both a stored number and a country code; if either is missing it falls back
     * to the host's number-entry flow and returns without a request.
     */
    private fun resendCode() {
        val _phone = user.phone ?: run {
            verifyPhone()
            return
        }

        val countryCode = user.phoneCountryCode ?: run {
            verifyPhone()
            return
        }

        startAsync {
            userService.verifyPhoneNumber(
                    _phone,
                    countryCode,
                    safeResponse {
                        finishAsync()

                        // Writes back the same values that were read, then sets the waiting flag
                        // so the rebuilt phone row shows the resend link and code-entry button.
                        user.phoneCountryCode = countryCode
                        user.phone = _phone
                        user.waitingForVerifyPhone = true

                        // The toast uses the same plus-joined format as the phone row, for example
                        // "+447700".
                        toast(stringFromResId(
                                R.string.message_sent_to,
                                "+${countryCode}${_phone}"))

                        setupVerifications()
                    }
            )
        }
    }

    /**
     * Callbacks the host must implement: number entry, code entry, and finishing with the updated
     * User.
     */
    interface Navigable : INavigable {
        fun verificationsFragmentVerifyPhone(fragment: VerificationsFragment)
        fun verificationsFragmentVerifyPhoneCode(fragment: VerificationsFragment)
        fun verificationsFragmentDidFinish(fragment: VerificationsFragment, user: User)
    }
}
