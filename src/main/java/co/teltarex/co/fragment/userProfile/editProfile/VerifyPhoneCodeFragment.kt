/*
 * Asks for a code sent to the user's phone and submits it. setupUI builds the screen: a
 * description whose embedded link asks the navigable to resend the code, a text input that enables
 * the next button while non-empty, and a hidden country picker. Tapping the button sends the typed
 * code through IUserService.verifyPhoneCode. The response handler then ends the async state, shows
 * a toast and reports completion to the navigable.
 */
package co.teltarex.co.fragment.userProfile.editProfile

import android.text.InputType
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView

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
import co.teltarex.co.view.input.InputView

import com.hbb20.CountryCodePicker

class VerifyPhoneCodeFragment:
    BaseFragment<VerifyPhoneCodeFragment.Navigable, Unit>() {

    interface Navigable: INavigable {
        fun verifyPhoneCodeFragmentDidFinish(verifyPhoneCodeFragment: VerifyPhoneCodeFragment)
        fun verifyPhoneCodeFragmentOnResendCode(verifyPhoneCodeFragment: VerifyPhoneCodeFragment)
    }

    override val layoutResourceId: Int =
        R.layout.fragment_verify_phone

    override val actionBarParams =
        ActionBarParams(
            null,
            ActionBarParams.Image.createClose()
        )

    private val userService: IUserService =
        Service.get(IUserService::class.java)

    override fun setupUI() {
        super.setupUI()

        setup()
    }

    private fun setup() {
        val clickHere = stringFromResId(R.string.verify_phone_click)
        // The link text is inserted into the description as a format argument and then located by
        // TextUtils.spannable as a substring. Both must use the same string for the clickable span
        // to land on it.
        val description = stringFromResId(R.string.verify_phone_code_description, clickHere)
        val spannedText: Spannable = TextUtils.spannable(
            string = description,
            substring = clickHere,
            color = colorFromAttrId(R.attr.textColorPrimary),
            fontResId = R.font.sofia_pro_regular,
            onClick = {
                navigable.verifyPhoneCodeFragmentOnResendCode(this)
            }
        )

            requireView().findViewById<TextView>(R.id.tvDescription).text = spannedText
            // Without LinkMovementMethod the TextView does not pass taps to clickable spans, so
            // the resend link would not respond.
            requireView().findViewById<TextView>(R.id.tvDescription).movementMethod = LinkMovementMethod.getInstance()

            requireView().findViewById<InputView>(R.id.lInput).etInput.hint = stringFromResId(R.string.verify_phone_code_hint)
            // TYPE_CLASS_TEXT gives a general text keyboard rather than a numeric one.
            requireView().findViewById<InputView>(R.id.lInput).etInput.inputType = InputType.TYPE_CLASS_TEXT
            // The button is enabled only while the field holds at least one character, and is
            // disabled again when it is cleared.
            requireView().findViewById<InputView>(R.id.lInput).setOnTextChanged { text ->
                requireView().findViewById<Button>(R.id.btnNext).setEnabledAnimated(text.isNotEmpty())
            }

            // The layout includes a country code picker that code entry does not use, so it is
            // hidden.
            requireView().findViewById<CountryCodePicker>(R.id.countryCodePicker).visibleOrGone(
                visible = false
            )

            requireView().findViewById<Button>(R.id.btnNext).text = stringFromResId(R.string.save)
            requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
                // The code is read when the button is tapped and sent exactly as typed, with no
                // trimming or length check here.
                sendCode(code = requireView().findViewById<InputView>(R.id.lInput).etInput.text.toString())
            }
    }

    private fun sendCode(code: String) {
        // finishAsync, the toast and navigation happen only inside the handler wrapped by
        // safeResponse.
        startAsync {
            userService.verifyPhoneCode(code, safeResponse {
                finishAsync()
                toast(stringFromResId(R.string.phone_number_verified))
                navigable.verifyPhoneCodeFragmentDidFinish(
                    this@VerifyPhoneCodeFragment
                )
            })
        }
    }
}
