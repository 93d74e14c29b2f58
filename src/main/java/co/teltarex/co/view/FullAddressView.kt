/*
 * Collects a delivery address in a form of labelled text inputs plus a country input, all inflated
 * from one layout. Each text field is read and written through a private string property that goes
 * straight to its child input, so the typed text is not copied into this class. Every edit reruns
 * the validity check and reports the result through onAddressValid, and getAddress builds an
 * Address only when that check passes. Callers fill the form with either setAddress overload; the
 * country is picked elsewhere via onCountryClick and written back through countryOfResidence.
 */
package co.teltarex.co.view

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.FrameLayout
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.Address
import co.teltarex.co.model.AddressSuggestion
import co.teltarex.co.model.Country
import co.teltarex.co.view.input.NamedInputOptionView
import co.teltarex.co.view.input.NamedInputView

class FullAddressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyle, defStyleRes) {

    var onAddressValid: ((Boolean) -> Unit)? = null
    var onCountryClick: ((Country?) -> Unit)? = null
    /**
     * Setting this also writes value?.name into the country input, so the form and the field stay
     * in step.
     */
    var countryOfResidence: Country? = null
        set(value) {
            field = value
            vCountry.etInput.setText(value?.name)
        }

    /**
     * These getters call findViewById on every access rather than caching the result; they only
     * work after init has inflated the layout.
     */
    private val vName get() = findViewById<NamedInputView>(R.id.vName)
    private val vAddress1 get() = findViewById<NamedInputView>(R.id.vAddress1)
    private val vAddress2 get() = findViewById<NamedInputView>(R.id.vAddress2)
    private val vCity get() = findViewById<NamedInputView>(R.id.vCity)
    private val vCounty get() = findViewById<NamedInputView>(R.id.vCounty)
    private val vPostCode get() = findViewById<NamedInputView>(R.id.vPostcode)
    private val vCountry get() = findViewById<NamedInputOptionView>(R.id.vCountry)

    /**
     * Holds the Address last given to setAddress. getAddress reuses only its id and isDefault, and
     * it is the one address value saved with the view state.
     */
    private var address: Address? = null

    /**
     * Reads the live input text on each access, so a read always reflects what the user has typed.
     */
    private var name: String
        get() = vName.etInput.text.toString()
        set(value) {
            vName.etInput.setText(value)
        }

    private var address1: String
        get() = vAddress1.etInput.text.toString()
        set(value) {
            vAddress1.etInput.setText(value)
        }

    private var address2: String
        get() = vAddress2.etInput.text.toString()
        set(value) {
            vAddress2.etInput.setText(value)
        }

    private var city: String
        get() = vCity.etInput.text.toString()
        set(value) {
            vCity.etInput.setText(value)
        }

    private var county: String
        get() = vCounty.etInput.text.toString()
        set(value) {
            vCounty.etInput.setText(value)
        }

    private var postCode: String
        get() = vPostCode.etInput.text.toString()
        set(value) {
            vPostCode.etInput.setText(value)
        }

    init {
        // Without this flag the framework skips onSaveInstanceState for this view. The view also
        // needs an id for its state to be saved.
        isSaveEnabled = true

        // This must run before the header and hint setup below, because findViewById has nothing
        // to find until the layout is inflated.
        inflate(context, R.layout.view_full_adress, this)
        vName.tvHeader.text = stringFromResId(R.string.buy_now_delivery_address_full_name)
        vAddress1.tvHeader.text = stringFromResId(R.string.buy_now_delivery_address_full_address1)
        vAddress2.tvHeader.text = stringFromResId(R.string.buy_now_delivery_address_full_address2)
        vCity.tvHeader.text = stringFromResId(R.string.buy_now_delivery_address_full_city)
        vCounty.tvHeader.text = stringFromResId(R.string.buy_now_delivery_address_full_county)
        vPostCode.tvHeader.text = stringFromResId(R.string.buy_now_delivery_address_full_postcode)
        vCountry.tvHeader.text = stringFromResId(R.string.buy_now_delivery_address_full_country)

        vName.etInput.hint =
            stringFromResId(R.string.buy_now_delivery_address_full_name_hint)
        vAddress1.etInput.hint =
            stringFromResId(R.string.buy_now_delivery_address_full_address1_hint)
        vAddress2.etInput.hint =
            stringFromResId(R.string.buy_now_delivery_address_full_address2_hint)
        vCity.etInput.hint =
            stringFromResId(R.string.buy_now_delivery_address_full_city_hint)
        vCounty.etInput.hint =
            stringFromResId(R.string.buy_now_delivery_address_full_county_hint)
        vPostCode.etInput.hint =
            stringFromResId(R.string.buy_now_delivery_address_full_postcode_hint)

        // Every input reruns the full check, so a single edit can switch the reported validity
        // either way.
        vName.setOnTextChanged { setAddressValidity() }
        vAddress1.setOnTextChanged { setAddressValidity() }
        vAddress2.setOnTextChanged { setAddressValidity() }
        vCity.setOnTextChanged { setAddressValidity() }
        vCounty.setOnTextChanged { setAddressValidity() }
        vPostCode.setOnTextChanged { setAddressValidity() }
        vCountry.setOnTextChanged { setAddressValidity() }

        vCountry.etInput.setOnClickListener {
            // Passes the current selection so the caller can preselect it. The picked country must
            // be set back through countryOfResidence.
            onCountryClick?.invoke(countryOfResidence)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // Only the country and the stored address are kept here, with the parent state nested
        // under its own key. The typed field text is not stored in this bundle.
        val bundle = Bundle()
        bundle.putParcelable("countryOfResidence", countryOfResidence)
        bundle.putParcelable("address", address)
        bundle.putParcelable("superState", super.onSaveInstanceState())

        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        var superState: Parcelable? = state
        if (state is Bundle) {
            // Assigning through the setter also puts the restored country's name back into the
            // country input.
            countryOfResidence = state.getParcelable("countryOfResidence")
            address = state.getParcelable("address")
            superState = state.getParcelable("superState")
            // A Bundle without a parent state passes an empty Bundle on to super. Any state that
            // is not a Bundle is passed on unchanged.
            if (superState == null) {
                superState = Bundle()
            }
        }
        super.onRestoreInstanceState(superState)
    }


    /**
     * A null address blanks all six text fields, but countryOfResidence is still set from the
     * second argument.
     */
    fun setAddress(address: Address?, countryOfResidence: Country?) {
        this.address = address

        name = address?.fullName ?: ""
        address1 = address?.addressLine1 ?: ""
        address2 = address?.addressLine2 ?: ""
        city = address?.city ?: ""
        county = address?.county ?: ""
        postCode = address?.postCode ?: ""
        this.countryOfResidence = countryOfResidence
    }

    /**
     * Leaves name, country and the stored address unchanged, so a later getAddress keeps the
     * earlier id and isDefault.
     */
    fun setAddress(addressSuggestion: AddressSuggestion) {
        address1 = addressSuggestion.addressLine1
        address2 = addressSuggestion.addressLine2
        city = addressSuggestion.city
        county = addressSuggestion.county
        postCode = addressSuggestion.postCode
    }

    fun getAddress(): Address? {
        return if (!isAddressValid()) {
            null
        } else {
            // isAddressValid has just checked that countryOfResidence is non-null. With no stored
            // address, the result gets id "" and isDefault false.
            Address(
                this.address?.id ?: "",
                name,
                address1,
                address2,
                city,
                county,
                postCode,
                countryOfResidence!!.name,
                countryOfResidence!!.shortcode,
                isDefault = this.address?.isDefault ?: false
            )
        }
    }

    private fun setAddressValidity() {
        onAddressValid?.invoke(isAddressValid())
    }

    /**
     * address2 is optional. Any non-empty text counts as filled, so a single space passes the
     * check.
     */
    fun isAddressValid(): Boolean {
        return name.isNotEmpty() &&
                address1.isNotEmpty() &&
                city.isNotEmpty() &&
                county.isNotEmpty() &&
                postCode.isNotEmpty() &&
                countryOfResidence != null
    }
}
