/*
 * Lets the user pick a university year of study and save it to their profile. Setting yearOfStudy
 * updates the input text and the save button together. setupUI first fills it from param. Tapping
 * the input opens a dialog whose choice is written back into that property. Saving sends the
 * choice through the user service in the background. When the call succeeds, the host navigable
 * receives the saved year.
 */
package co.teltarex.co.fragment.userProfile.editProfile

import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.University
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.showYearOfStudy
import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_edit_year_of_study.view.*

class EditYearOfStudyFragment : BaseFragment<EditYearOfStudyFragment.Navigable, EditYearOfStudyFragment.Param>() {

    override val actionBarParams: ActionBarParams = ActionBarParams(
            centerText = ActionBarParams.Text(stringFromResId(R.string.account_settings_uni_year))
    )

    override val layoutResourceId: Int
        get() = R.layout.fragment_edit_year_of_study

    private val userService = Service.get(IUserService::class.java)

    // Shows the selected year and enables saving only once a year is chosen
    private var yearOfStudy: University.YearOfStudy? = null
        set(value) {
            field = value
            // The setter reaches into the view through requireView(), so the property may only be
            // assigned once the view exists, as setupUI does here.
            requireView().vYear.etInput.setText(value?.named)
            requireView().btnNext.isEnabled = value != null
        }

    override fun setupUI() {
        super.setupUI()

        requireView().vYear.etInput.hint = stringFromResId(R.string.signed_up_uni_year_hint)
        requireView().vYear.etInput.setOnClickListener {
            Dialogs.showYearOfStudy(requireContext(), yearOfStudy) { yearOfStudy = it }
        }

        // Assigning through the setter also disables the save button when no year was passed in or
        // param itself is null.
        yearOfStudy = param?.year

        requireView().btnNext.text = stringFromResId(R.string.save)
        requireView().btnNext.setOnClickListener {
            // The button should already be disabled while no year is set; this guard still skips
            // the request if it is tapped.
            val data = this.yearOfStudy ?: return@setOnClickListener
            startAsync {
                // The year is sent as its enum ordinal, so the stored number depends on the
                // declaration order of YearOfStudy; for example, the first constant is sent as 0.
                userService.editMiscInfo(universityYearOfStudy = data.ordinal, response = safeResponse {
                    // The loading state is ended before the toast and before the host is told, so
                    // the host may leave this screen straight away.
                    finishAsync()
                    toast(stringFromResId(R.string.saved))
                    navigable.editYearOfStudyFragmentDidFinish(this@EditYearOfStudyFragment, data)
                })
            }
        }

    }

    @Parcelize
    data class Param(val year: University.YearOfStudy?) : Parcelable

    interface Navigable : INavigable {
        fun editYearOfStudyFragmentDidFinish(editYearOfStudyFragment: EditYearOfStudyFragment, year: University.YearOfStudy)
    }
}
