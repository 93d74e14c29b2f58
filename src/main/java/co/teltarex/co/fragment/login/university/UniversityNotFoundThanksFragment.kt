/*
 * Confirmation screen shown to the user without a sign-in. It has three exits: the close button,
 * the open-marketplace button and the back press. All three end the same way, by calling
 * universityNotFoundThanksFragmentDidFinish on the navigable.
 */
package co.teltarex.co.fragment.login.university

import co.teltarex.co.R
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.synthetic.main.fragment_university_not_found_thanks.*

class UniversityNotFoundThanksFragment : BaseFragment<UniversityNotFoundThanksFragment.Navigable, Unit>() {
    override val nonSignedUserAccessAllowed = true

    override val layoutResourceId = R.layout.fragment_university_not_found_thanks

    // No back button, only a close button that finishes the flow
    override val actionBarParams = ActionBarParams(leftButton = null,
            rightButton = ActionBarParams.Image.createClose {
                navigable.universityNotFoundThanksFragmentDidFinish(this)
            })

    override fun setupUI() {
        bVisitOpenMarketplace.setOnClickListener {
            navigable.universityNotFoundThanksFragmentDidFinish(this)
        }
    }

    // Back works like close. It tells the navigable and returns true, unlike the edit screen,
    // which returns false.
    override fun handleBackPress(): Boolean {
        navigable.universityNotFoundThanksFragmentDidFinish(this)
        return true
    }

    interface Navigable : INavigable {
        fun universityNotFoundThanksFragmentDidFinish(universityNotFoundThanksFragment: UniversityNotFoundThanksFragment)
    }
}
