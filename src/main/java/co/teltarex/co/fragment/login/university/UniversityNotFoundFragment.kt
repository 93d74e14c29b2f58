/*
 * Screen where the user types a university name that is not listed and asks for it to be added,
 * and it can be used without signing in. Each text change re-runs the validation that enables the
 * bottom button. A click wraps partnersService.requestMarketplace in startAsync. Its response
 * callback first calls finishAsync and then tells the navigable that this screen is done.
 */
package co.teltarex.co.fragment.login.university

import co.teltarex.co.R
import co.teltarex.co.extension.getFullText
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPartnersService
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.synthetic.main.fragment_university_not_found.*
import kotlinx.android.synthetic.main.view_bottom_button.view.*

class UniversityNotFoundFragment : BaseFragment<UniversityNotFoundFragment.Navigable, Unit>() {
    override val nonSignedUserAccessAllowed = true

    val partnersService = Service.get(IPartnersService::class.java)

    override val layoutResourceId = R.layout.fragment_university_not_found

    // No back button, only a close button
    override val actionBarParams = ActionBarParams(leftButton = null,
            rightButton = ActionBarParams.Image.createClose(),
            translucentActionBar = true,
            actionBarVisible = false)

    // This is read fresh from the input field on every access, so validation and the request
    // always use the current text.
    private val universityName get() = vUniversity.etInput.getFullText()

    override fun setupUI() {
        super.setupUI()
        setupForms()
        setupNextButton()
    }

    private fun setupForms() {
        vUniversity.setLeftImage(R.drawable.ic_university)
        vUniversity.etInput.hint = stringFromResId(R.string.university)
        vUniversity.setOnTextChanged {
            validateInput()
        }
    }

    private fun setupNextButton() {
        bottomContainer.button.text = stringFromResId(R.string.university_not_found_confirm)
        bottomContainer.button.setOnClickListener {
            requestMarketplace()
        }
        // Called once at setup so the button starts in the right state: empty input has length 0
        // and leaves it disabled.
        validateInput()
    }

    private fun validateInput() {
        // The name needs at least three characters: "MIT" (length 3) enables the button, while
        // "UK" (length 2) keeps it disabled.
        bottomContainer.button.setEnabledAnimated(universityName.length > 2)
    }

    private fun requestMarketplace() {
        startAsync {
            // The navigable is told only inside this response callback, after finishAsync, so
            // navigation never happens before the request returns.
            partnersService.requestMarketplace(universityName, safeResponse<Unit> {
                finishAsync()
                navigable.universityNotFoundFragmentDidFinish(this)
            })
        }
    }

    // The host implements this to move on once the request has been sent.
    interface Navigable : INavigable {
        fun universityNotFoundFragmentDidFinish(universityNotFoundFragment: UniversityNotFoundFragment)
    }
}
