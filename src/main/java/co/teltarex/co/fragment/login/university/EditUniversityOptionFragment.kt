/*
 * Edit version of the university option screen. It hides the title and the full and secondary
 * confirm views and shows only the small confirm view, whose button is labelled save and calls
 * save(). When an existing university is passed in on first setup, a loading overlay covers the
 * screen until onGetInitialData hides it and picks that university into the autocomplete. The save
 * button is enabled only while a university is picked.
 */
package co.teltarex.co.fragment.login.university

import co.teltarex.co.R
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.University
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.synthetic.main.fragment_university_option.*
import kotlinx.android.synthetic.main.view_confirm.view.*

class EditUniversityOptionFragment : UniversityOptionFragment() {

    override val actionBarParams = ActionBarParams(centerText = ActionBarParams.Text(
            stringFromResId(R.string.university_option_edit_title)))

    // The keyboard is only shown when there is no university to edit yet
    override val showKeyboardOnSetup: Boolean
        get() = param == null

    override fun setupUI() {
        super.setupUI()
        tvFragmentTitle.visibleOrGone(false)
        vConfirmFull.visibleOrGone(false)
        vConfirmSecondary.visibleOrGone(false)
        vConfirmSmall.visibleOrGone(true)
        vConfirmSmall.btnNext.text = stringFromResId(R.string.save)
        vConfirmSmall.btnNext.setOnClickListener {
            save()
        }
        // The overlay is shown only on first setup with an existing university, and
        // onGetInitialData removes it. Without a param there is nothing to load, so no overlay
        // appears.
        if (initialSetup && param != null) {
            showOverlayLoading()
        }
    }

    override fun handleBackPress(): Boolean {
        return false
    }

    override fun pickUniversity(university: University?) {
        super.pickUniversity(university)
        // A null pick, such as a cleared selection, disables save. The full and secondary confirm
        // views are hidden again after every pick so that only the small save button stays
        // visible.
        vConfirmSmall.btnNext.setEnabledAnimated(university != null)
        vConfirmFull.visibleOrGone(false)
        vConfirmSecondary.visibleOrGone(false)
    }

    override fun onGetInitialData() {
        super.onGetInitialData()
        hideOverlayLoading()
        param?.let {
            // A recreated fragment skips this pick, so the param is not picked a second time.
            if (!isRecreated) {
                autocomplete?.pick(it)
            }
        }
    }
}
