/*
 * Collects a phone number with a country code picker, asks the user service to send a message to
 * it, and reports the result to the navigable host. setupUI builds the description link, the
 * number entry and the Next button. The button calls sendMessage, which runs the service call
 * after startAsync and reports the country code and number through verifyPhoneFragmentDidFinish.
 * Tapping the highlighted part of the description calls verifyPhoneFragmentOnHaveCode instead.
 */
package co.teltarex.co.fragment.userProfile.editProfile

import android.text.InputType
import android.text.method.LinkMovementMethod
import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.utils.TextUtils
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.synthetic.main.fragment_verify_phone.*

// This fragment verifies phone number of a customer
class VerifyPhoneFragment : BaseFragment<VerifyPhoneFragment.Navigable, Unit>() {

    // region: interfaces

    interface Navigable : INavigable {

        /**
         * Called only after the send request succeeds, with the picker's selected country code and
         * the digits as typed.
         */
        fun verifyPhoneFragmentDidFinish(verifyPhoneFragment: VerifyPhoneFragment, countryCode: String, phone: String)

        fun verifyPhoneFragmentOnHaveCode(verifyPhoneFragment: VerifyPhoneFragment)
    }

    // endregion: interfaces

    // region: fields

    /**
     * User service of app
     */
    private val userService = Service.get(IUserService::class.java)

    override val layoutResourceId: Int = R.layout.fragment_verify_phone

    /**
     * ActionBar params of this fragment
     */
    override val actionBarParams = ActionBarParams(null, ActionBarParams.Image.createClose())

    // endregion: fields

    override fun setupUI() {
        super.setupUI()

        setup()
    }

    /**
     * Sets the fragment ui
     */
    private fun setup() {

        // description

        val verifyPhoneClick = stringFromResId(R.string.verify_phone_click)

        val description = stringFromResId(R.string.verify_phone_description, verifyPhoneClick)

        // Only the verifyPhoneClick substring inside description gets the color, font and click
        // handler.
        val fullSpannable = TextUtils.spannable(description, verifyPhoneClick, colorFromAttrId(R.attr.textColorPrimary), R.font.sofia_pro_regular) {
            navigable.verifyPhoneFragmentOnHaveCode(this)
        }

        tvDescription.text = fullSpannable
        // Without LinkMovementMethod the clickable span would not receive taps.
        tvDescription.movementMethod = LinkMovementMethod.getInstance()

        // entry

        lInput.etInput.hint = stringFromResId(R.string.verify_phone_hint)
        lInput.etInput.inputType = InputType.TYPE_CLASS_NUMBER

        // Registering the edit text lets the picker check the typed number against the selected
        // country and fire the validity listener.
        countryCodePicker.registerCarrierNumberEditText(lInput.etInput)
        countryCodePicker.visibleOrGone(true)

        // Next stays enabled only while the picker reports the number as valid.
        countryCodePicker.setPhoneNumberValidityChangeListener { btnNext.setEnabledAnimated(it) }

        // buttons

        btnNext.text = stringFromResId(R.string.verify_phone_send)

        // The code and text are read at click time, so the request uses what is shown then.
        btnNext.setOnClickListener { sendMessage(countryCodePicker.selectedCountryCode, lInput.etInput.text.toString()) }
    }

    /**
     * Sends a message to the provided [phone] using [countryCode]
     */
    private fun sendMessage(countryCode: String, phone: String) {

        startAsync {

            userService.verifyPhoneNumber(phone, countryCode, safeResponse {

                finishAsync()

                // Example: code "44" and phone "7700" are shown as "+447700".
                toast(stringFromResId(R.string.message_sent_to, "+" + countryCode + phone))

                navigable.verifyPhoneFragmentDidFinish(this, countryCode, phone)
            })
        }
    }
}
