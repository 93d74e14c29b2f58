/*
 * Asks a newly signed-up user for their year of study and course at the university passed in
 * Param, then saves both. setupUI wires the two buttons and the two inputs. Picking a year or
 * typing a course updates the matching field and rebuilds the subtitle on the university card.
 * Next sends the values through editMiscInfo and reports finish to the navigable once the callback
 * runs. Skip reports finish without saving anything.
 */
package co.teltarex.co.fragment.login

import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.setImageUrl
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.University
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.showYearOfStudy
import co.teltarex.co.view.input.NamedInputOptionView
import co.teltarex.co.view.input.NamedInputView
import kotlinx.android.parcel.Parcelize

class SignedUpUniInfoFragment : BaseFragment<SignedUpUniInfoFragment.Navigable, SignedUpUniInfoFragment.Param>() {

  interface Navigable : INavigable {
    fun signedUpUniInfoFragmentDidClose(signedUpUniInfoFragment: SignedUpUniInfoFragment)
    fun signedUpUniInfoFragmentDidFinish(signedUpUniInfoFragment: SignedUpUniInfoFragment)
  }

  @Parcelize
  data class Param(val university: University) : Parcelable

  override val layoutResourceId: Int get() = R.layout.fragment_signed_up_uni_info

  override val actionBarParams = ActionBarParams(
      null, ActionBarParams.Image.createClose { navigable.signedUpUniInfoFragmentDidClose(this) })

  override val softInputModeAdjustResize get() = false

  private val userService = Service[IUserService::class.java]

  /**
   * Both values stay null until the user picks or types. After any typing, course is a string that
   * may be empty, and it is sent as typed.
   */
  private var yearOfStudy: University.YearOfStudy? = null
  private var course: String? = null

  private fun setYearOfStudy(value: University.YearOfStudy?) {
    yearOfStudy = value

    // value?.named is null when no year is set, and setText(null) leaves the field empty.
    requireView().findViewById<NamedInputOptionView>(R.id.vYear).etInput.setText(value?.named)

    setUniversityDescription()
  }

  private fun setCourse(value: String) {
    course = value

    setUniversityDescription()
  }

  override fun setupUI() {
    super.setupUI()

    requireView().findViewById<Button>(R.id.bLeft).setText(R.string.skip)
    requireView().findViewById<Button>(R.id.bRight).setText(R.string.next)

    // Skip never calls the service, so nothing the user entered is stored.
    requireView().findViewById<Button>(R.id.bLeft).setOnClickListener {
      navigable.signedUpUniInfoFragmentDidFinish(this)
    }

    requireView().findViewById<Button>(R.id.bRight).setOnClickListener {
      onConfirm()
    }

    // If param is null, the name and the logo are both set from null.
    requireView().findViewById<View>(R.id.vUniversity).findViewById<TextView>(R.id.tvEntityName).text = param?.university?.name

    requireView().findViewById<View>(R.id.vUniversity).findViewById<ImageView>(R.id.ivEntityRoundedImage).setImageUrl(param?.university?.logoUrl)

    requireView().findViewById<NamedInputOptionView>(R.id.vYear).tvHeader.text = stringFromResId(R.string.signed_up_uni_year_header)
    requireView().findViewById<NamedInputOptionView>(R.id.vYear).etInput.hint = stringFromResId(R.string.signed_up_uni_year_hint)
    // This dialog is the only way the year field gets filled, and it opens with the current choice
    // selected. Routing the result through setYearOfStudy keeps the field text and the subtitle in
    // step.
    requireView().findViewById<NamedInputOptionView>(R.id.vYear).etInput.setOnClickListener {
      Dialogs.showYearOfStudy(requireContext(), yearOfStudy) { setYearOfStudy(it) }
    }

    requireView().findViewById<NamedInputView>(R.id.vCourse).tvHeader.text = stringFromResId(R.string.signed_up_uni_course_header)
    requireView().findViewById<NamedInputView>(R.id.vCourse).etInput.hint = stringFromResId(R.string.signed_up_uni_course_hint)
    requireView().findViewById<NamedInputView>(R.id.vCourse).setOnTextChanged {
      setCourse(it)
    }

  }

  private fun onConfirm() {
    startAsync {
      // Only the last two values are set. The year is sent as its enum ordinal, so the third
      // constant sends 2, and reordering University.YearOfStudy changes the stored number.
      userService.editMiscInfo(
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          yearOfStudy?.ordinal,
          course,
          safeResponse {
            // finishAsync runs inside the callback, before navigating away.
            finishAsync()

            navigable.signedUpUniInfoFragmentDidFinish(this)
          })
    }
  }

  private fun setUniversityDescription() {
    // For course "Physics" and a year named "Year 2" this gives "Physics · Year 2". An empty
    // course is dropped, giving just "Year 2", and with neither value set the text is empty.
    requireView().findViewById<View>(R.id.vUniversity).findViewById<TextView>(R.id.tvEntityDescription).text = listOfNotNull(
        course?.takeIf { it.isNotEmpty() },
        yearOfStudy?.named
    ).joinToString(" \u00b7 ")

    requireView().findViewById<View>(R.id.vUniversity).findViewById<TextView>(R.id.tvEntityDescription).requestLayout()
  }

}
