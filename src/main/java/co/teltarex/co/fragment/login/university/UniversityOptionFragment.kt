/*
 * Lets the user search for and pick a university during sign-up, then save it to their profile or
 * move on without one. The autocomplete is built only after the enter transition ends. Its pick
 * callback decides which bottom bar shows: skip and next when a university is chosen, the
 * not-a-student button otherwise. Next sends the chosen id through the user service and reports
 * the result to the host via Navigable. Skip, not-a-student and close report to the host without
 * saving anything.
 */
package co.teltarex.co.fragment.login.university

import androidx.appcompat.app.AppCompatActivity

import co.teltarex.co.autocomplete.UniversitySearchAutocomplete
import co.teltarex.co.extension.hideKeyboard
import co.teltarex.co.extension.showKeyboard
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.University
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.Widget
import co.teltarex.co.R
import kotlinx.android.synthetic.main.fragment_university_option.*
import kotlinx.android.synthetic.main.view_confirm_full.view.*
import kotlinx.android.synthetic.main.view_confirm_secondary.view.*
import kotlinx.android.synthetic.main.view_search_container.view.*

open class UniversityOptionFragment : BaseFragment<UniversityOptionFragment.Navigable, University?>() {
    protected val userService: IUserService = Service.get(IUserService::class.java)
    override val layoutResourceId: Int
        get() = R.layout.fragment_university_option
    override val actionBarParams: ActionBarParams = ActionBarParams(leftButton = ActionBarParams.Image.createClose {
        navigable.universityOptionFragmentDidClose(this@UniversityOptionFragment)
    })
    override val nonSignedUserAccessAllowed = true
    // Subclasses can set this to false so the search field does not take focus and raise the
    // keyboard when the autocomplete is created.
    protected open val showKeyboardOnSetup = true

    private var pickedUniversity: University? = null
    protected var autocomplete: UniversitySearchAutocomplete? = null

    override fun setupUI() {
        bSearch.visibleOrGone(false)
        setupBottom()
    }

    override fun onEnterTransitionAnimationEnd() {
        setupAutocomplete()
    }

    override fun onPause() {
        super.onPause()
        // Drops pending messages with what 0 from the autocomplete's handler, so none are
        // delivered while paused; before the transition ends autocomplete is still null and this
        // is skipped.
        autocomplete?.handler?.removeMessages(0)
    }

    // Back presses are consumed here
    override fun handleBackPress(): Boolean {
        return true
    }

    private fun setupAutocomplete() {
        autocomplete = UniversitySearchAutocomplete(searchContainer, this::pickUniversity, requireContext(), this::onGetInitialData)
        // Tapping the autocomplete's empty result hands control to the host instead of staying on
        // this screen.
        autocomplete?.onEmptyClick = {
            navigable.universityOptionFragmentNoUniFound(this)
        }
        searchContainer.vInput.etInput.hint = R.string.university_search_hint.stringFromResId()

        if (showKeyboardOnSetup) {
            searchContainer.vInput.etInput.showKeyboard()
        }
    }

    private fun setupBottom() {
        vConfirmSecondary.bLeft.text = R.string.skip.stringFromResId()
        vConfirmSecondary.bLeft.style(Widget.Paperclip.Button::tertiary)
        vConfirmSecondary.bLeft.setOnClickListener {
            navigable.universityOptionFragmentDidFinish(this, null)
        }
        vConfirmSecondary.bRight.text = R.string.next.stringFromResId()
        vConfirmSecondary.bRight.setOnClickListener {
            save()
        }
        vConfirmFull.button.text = R.string.university_option_not_student.stringFromResId()
        vConfirmFull.button.setOnClickListener {
            navigable.universityOptionFragmentDidFinish(this, null)
        }
    }

    protected fun save() {
        // With nothing picked, Next does nothing and no request is sent.
        val uni = pickedUniversity ?: return
        startAsync {
            // The host is told only after the response arrives, and the async state is finished
            // first.
            userService.editMiscInfo(universityId = uni.id, response = safeResponse {
                finishAsync()
                navigable.universityOptionFragmentDidFinish(this, uni)
            })
        }
    }

    // A null pick clears pickedUniversity, so a later save() becomes a no-op.
    protected open fun pickUniversity(university: University?) {
        pickedUniversity = university

        university?.let {
            searchContainer.vInput.etInput.setText(it.name)
            (activity as AppCompatActivity).hideKeyboard()
        }

        // The two bars are toggled as a pair, so exactly one is visible for any pick.
        vConfirmSecondary.visibleOrGone(university != null, true)
        vConfirmFull.visibleOrGone(university == null, true)
    }

    // Passed to the autocomplete as its initial-data callback; empty here so subclasses can react.
    protected open fun onGetInitialData() {}

    interface Navigable : INavigable {
        fun universityOptionFragmentDidFinish(universityOptionFragment: UniversityOptionFragment, university: University?)
        fun universityOptionFragmentDidClose(universityOptionFragment: UniversityOptionFragment)
        fun universityOptionFragmentNoUniFound(universityOptionFragment: UniversityOptionFragment)
    }
}
