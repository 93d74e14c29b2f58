/*
 * A FrameLayout form for first name, last name, birth date, nationality and country of residence,
 * built from an inflated layout with five labelled input sub-views. A text change in any sub-view
 * re-runs the completeness check and reports the result through onInfoValid. Tapping the
 * nationality or residence field passes the current Country to a caller-supplied callback, and
 * assigning those properties writes the country name into the field. A TextWatcher masks the typed
 * date as DD/MM/YYYY and sets date only once eight digits are present. getInfo builds a
 * PersonalInfo only when every field is filled.
 */
package co.teltarex.co.view

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.FrameLayout
import co.teltarex.co.App
import co.teltarex.co.R
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.extension.formattedString
import co.teltarex.co.extension.hideKeyboard
import co.teltarex.co.extension.onDone
import co.teltarex.co.extension.parseDate
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.Country
import co.teltarex.co.model.PersonalInfo
import java.util.Calendar
import java.util.Date
import khronos.toString
import kotlinx.android.synthetic.main.view_full_personal_info.view.*

class FullPersonalInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyle, defStyleRes) {
    // Assigning an equal date returns early and leaves the field alone. A new date is written as
    // eight digits with no slashes, such as 15031990, which the date watcher then reformats to
    // 15/03/1990.
    var date: Date? = null
        set(value) {
            if (field == value) return
            field = value
            vDate.etInput.setText(field?.toString(viewDateFormat))
        }
    // Serves as the output pattern for the date setter and as the template for the typing mask.
    // For example, "15" is padded with the upper-cased remainder "MMYYYY".
    private val viewDateFormat = "ddMMyyyy"

    // A null country clears the field text.
    var nationality: Country? = null
        set(value) {
            field = value
            vNationality.etInput.setText(nationality?.name)
        }

    var countryOfResidence: Country? = null
        set(value) {
            field = value
            vResidence.etInput.setText(countryOfResidence?.name)
        }

    // Both click callbacks receive the selection currently held, which may be null.
    var onCountryClick: ((Country?) -> Unit)? = null
    var onNationalityClick: ((Country?) -> Unit)? = null
    var onInfoValid: ((Boolean) -> Unit)? = null

    // The layout must be inflated before any sub-view such as vFirstName is touched.
    init {
        // Saving is enabled so that the Bundle-based overrides below take part in state saving.
        @Suppress("LeakingThis")
        isSaveEnabled = true
        inflate(context, R.layout.view_full_personal_info, this)
        vFirstName.tvHeader.text =
            R.string.create_payments_account_first_name.stringFromResId()
        vLastName.tvHeader.text =
            R.string.create_payments_account_last_name.stringFromResId()
        vDate.tvHeader.text =
            R.string.create_payments_account_date_name.stringFromResId()
        vNationality.tvHeader.text =
            R.string.create_payments_account_nationality_name.stringFromResId()
        vResidence.tvHeader.text =
            R.string.create_payments_account_residence_name.stringFromResId()

        // Each of the five fields re-evaluates completeness on every text change.
        vFirstName.setOnTextChanged {
            setInfoValidity()
        }
        vLastName.setOnTextChanged {
            setInfoValidity()
        }
        vDate.setOnTextChanged {
            setInfoValidity()
        }
        vNationality.setOnTextChanged {
            setInfoValidity()
        }
        vResidence.setOnTextChanged {
            setInfoValidity()
        }

        vNationality.etInput.setOnClickListener {
            onNationalityClick?.invoke(nationality)
        }
        vResidence.etInput.setOnClickListener {
            onCountryClick?.invoke(countryOfResidence)
        }
        // The cast to a nullable BaseActivity, followed by a safe call, makes this a no-op when no
        // activity is returned.
        vDate.etInput.onDone {
            (App.currentActivity.get() as BaseActivity?)?.hideKeyboard()
        }

        vFirstName.etInput.hint =
            R.string.create_payments_account_first_name.stringFromResId()
        vLastName.etInput.hint =
            R.string.create_payments_account_last_name.stringFromResId()
        vDate.etInput.hint = "DD / MM / YYYY"
        // Sets the numeric input type and attaches the masking watcher, so it must run after
        // inflation.
        setupDateInput()
    }

    // The name has no backing field and is read live from the input, so validity always reflects
    // the current text.
    var firstName: String
        get() {
            return vFirstName.etInput.text.toString()
        }
        set(value) {
            vFirstName.etInput.setText(value)
        }

    var lastName: String
        get() {
            return vLastName.etInput.text.toString()
        }
        set(value) {
            vLastName.etInput.setText(value)
        }

    // The super state is nested under its own key so that the two countries can travel alongside
    // it.
    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable("countryOfResidence", countryOfResidence)
        bundle.putParcelable("nationality", nationality)
        bundle.putParcelable(
            "superState",
            super.onSaveInstanceState()
        )
        return bundle
    }

    // A state that is not a Bundle goes straight to super. Assigning the countries runs their
    // setters, which also refill the field text.
    override fun onRestoreInstanceState(state: Parcelable) {
        var superState = state
        if (state is Bundle) {
            countryOfResidence = state.getParcelable("countryOfResidence")
            nationality = state.getParcelable("nationality")
            // Falls back to an empty Bundle when no super state was stored.
            superState = state.getParcelable("superState") ?: Bundle()
        }
        super.onRestoreInstanceState(superState)
    }

    // Each assignment may fire the validity callback on its own, so the callback can report false
    // until the last field is set.
    fun setInfo(personalInfo: PersonalInfo) {
        firstName = personalInfo.firstName
        lastName = personalInfo.lastName
        date = personalInfo.birthDate.parseDate()
        nationality = personalInfo.nationality
        countryOfResidence = personalInfo.countryOfResidence
    }

    // The non-null assertions rely on isInfoValid having just checked date and both countries.
    fun getInfo(): PersonalInfo? {
        return if (!isInfoValid()) {
            null
        } else {
            return PersonalInfo(
                firstName,
                lastName,
                date!!.formattedString(),
                nationality!!,
                countryOfResidence!!
            )
        }
    }

    private fun setInfoValidity() {
        onInfoValid?.invoke(isInfoValid())
    }

    // Only emptiness is tested, so names made only of whitespace still pass.
    private fun isInfoValid(): Boolean {
        return firstName.isNotEmpty()
                && lastName.isNotEmpty()
                && date != null
                && nationality != null
                && countryOfResidence != null
    }

    // Masks the date input as DD/MM/YYYY and clamps month, year and day to valid values
    private fun setupDateInput() {
        // The decimal flag allows dots, which the watcher then strips.
        vDate.etInput.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

        vDate.etInput.addTextChangedListener(object : TextWatcher {
            // Holds the text the watcher last wrote, so its own setText call returns at the
            // comparison below instead of looping.
            private var current = ""
            private val ddmmyyyy = viewDateFormat
            private val cal = Calendar.getInstance()
            private val minYear = 1900
            // Typed years from the current year onward are clamped to last year.
            private val maxYear = (cal.get(Calendar.YEAR) - 1)

            // The time-of-day fields are zeroed so that the produced Date falls at local midnight.
            init {
                cal.set(Calendar.HOUR_OF_DAY, 0)
                cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0)
                cal.set(Calendar.MILLISECOND, 0)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString() != current) {
                    // Keeps digits only. For example, "15/03/19" becomes "150319".
                    val clean = s.toString().replace("[^\\d.]|\\.".toRegex(), "")
                    val cleanC = current.replace("[^\\d.]|\\.".toRegex(), "")

                    // The cursor goes after the digits plus one slash for each pair passed. For 5
                    // digits, sel becomes 7, which lands after "15/03/1".
                    val cl = clean.length
                    var sel = cl
                    var i = 2
                    while (i <= cl && i < 6) {
                        sel++
                        i += 2
                    }
                    //Fix for pressing delete next to a forward slash
                    if (clean == cleanC) sel--

                    val stringBuilder: String =
                        when {
                            // With fewer than eight digits, the rest is padded from the mask and
                            // date is cleared. For example, "150" becomes "150MYYYY", shown as
                            // "15/0M/YYYY".
                            clean.length < 8 -> {
                                val masked = clean + ddmmyyyy.toUpperCase().substring(clean.length)
                                this@FullPersonalInfoView.date = null
                                masked
                            }
                            else -> {
                                // Only the first eight digits are read, and any extra digits are
                                // dropped.
                                var day = clean.substring(0, 2).toInt()
                                var mon = clean.substring(2, 4).toInt()
                                var year = clean.substring(4, 8).toInt()

                                if (mon < 1) mon = 1 else if (mon > 12) mon = 12
                                // The day is reset to 1 before the month changes so that a large
                                // previous day cannot roll the calendar into the next month.
                                cal.set(Calendar.DATE, 1)
                                cal.set(Calendar.MONTH, mon - 1)
                                year = if (year < minYear) {
                                    minYear
                                } else if (year > maxYear) {
                                    maxYear
                                } else {
                                    year
                                }
                                cal.set(Calendar.YEAR, year)
                                // The day is clamped to the real length of that month. For
                                // example, 30021991 gives 28 because February 1991 has 28 days.
                                if (day < 1) day = 1 else if (day > cal.getActualMaximum(Calendar.DATE)) day =
                                    cal.getActualMaximum(Calendar.DATE)
                                cal.set(Calendar.DATE, day)
                                this@FullPersonalInfoView.date = cal.time

                                // The year is already between 1900 and last year, so the result is
                                // always eight characters.
                                java.lang.String.format("%02d%02d%02d", day, mon, year)
                            }
                        }
                    // Both branches yield eight characters, so the three substrings are always in
                    // range.
                    val ini =
                        java.lang.String.format("%s/%s/%s", stringBuilder.substring(0, 2),
                            stringBuilder.substring(2, 4),
                            stringBuilder.substring(4, 8))

                    if (sel < 0) sel = 0
                    current = ini!!

                    // This triggers onTextChanged again, but the text now equals current, so
                    // nothing happens.
                    vDate.etInput.setText(current)
                    vDate.etInput.setSelection(if (sel < current.length) sel else current.length)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })
    }
}
