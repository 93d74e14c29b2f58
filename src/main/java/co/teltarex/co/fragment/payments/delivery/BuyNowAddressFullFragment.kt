/*
 * A screen for entering a new full delivery address or editing an existing one, started with a
 * Param that carries either an address suggestion or a saved Address and a flag that shows or
 * hides the use-as-default option. setupUI fills the FullAddressView from that Param, asks for
 * countries of residence when none are cached, and opens a bottom dialog of those countries when
 * the view reports a country click. The confirm button is enabled only while the view reports a
 * valid address. Tapping it builds the Address, copies the checkbox state into isDefault and hands
 * the result to onGetAddress. The country list survives recreation through the saved-instance
 * bundle.
 */
package co.teltarex.co.fragment.payments.delivery

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.CheckBox

import co.teltarex.co.R
import co.teltarex.co.R.layout
import co.teltarex.co.R.string
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.AsyncHandleable
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.payments.ILoadCountryOfResidence
import co.teltarex.co.model.Address
import co.teltarex.co.model.AddressSuggestion
import co.teltarex.co.model.Country
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.FullAddressView
import co.teltarex.co.view.dialogs.Dialogs

open class BuyNowAddressFullFragment : BaseFragment<BuyNowAddressFullFragment.Navigable, BuyNowAddressFullFragment.Param>(),
    ILoadCountryOfResidence {

    /**
     * Start argument; the two shorter constructors fill only one of suggestion or address, leaving
     * the other null.
     */
    open class Param : Parcelable {
        val suggestion: AddressSuggestion?
        val address: Address?
        val hasSetDefaultOption: Boolean

        constructor(suggestion: AddressSuggestion?, address: Address?, hasSetDefaultOption: Boolean) {
            this.suggestion = suggestion
            this.address = address
            this.hasSetDefaultOption = hasSetDefaultOption
        }

        constructor(suggestion: AddressSuggestion?, hasSetDefaultOption: Boolean) : this(suggestion, null, hasSetDefaultOption)

        constructor(address: Address, hasSetDefaultOption: Boolean) : this(null, address, hasSetDefaultOption)

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The suggestion is written as a presence int followed by its own fields, and the address
         * goes through writeParcelable; createFromParcel must read in exactly this order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (this.suggestion != null) {
                parcel.writeInt(1)
                this.suggestion.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeParcelable(this.address, flags)
            parcel.writeInt(if (this.hasSetDefaultOption) 1 else 0)
        }

        class Creator : Parcelable.Creator<Param> {
            override fun newArray(i: Int): Array<Param?> {
                return arrayOfNulls(i)
            }

            /**
             * Reads the presence int first; when it is 0 no suggestion fields were written, so
             * reading goes straight to the address.
             */
            override fun createFromParcel(parcel: Parcel): Param {
                return Param(
                    if (parcel.readInt() != 0) AddressSuggestion.CREATOR.createFromParcel(parcel) else null,
                    parcel.readParcelable(Param::class.java.classLoader),
                    parcel.readInt() != 0
                )
            }
        }

        companion object {
            /**
             * Exposed as a static field so the Parcelable machinery can find CREATOR on Param.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Param> = Creator()
        }
    }

    override fun loadCountriesOfResidence(
        asyncHandleable: AsyncHandleable, countryCode: String?, onLoaded: (Country?) -> Unit
    ) {
        // Forwards to the interface's default body; the loaded Country is delivered through
        // onLoaded.
        super<ILoadCountryOfResidence>.loadCountriesOfResidence(asyncHandleable, countryCode, onLoaded)
    }

    interface Navigable : INavigable {
        fun buyNowAddressFullFragmentDidFinish(buyNowAddressFullFragment: BuyNowAddressFullFragment, address: Address)
    }

    override val actionBarParams: ActionBarParams =
        ActionBarParams(leftButton = ActionBarParams.Image.createClose())
    /**
     * Null until it is restored in onCreate or assigned elsewhere; loadData treats null and empty
     * alike.
     */
    override var countriesOfResidence: List<Country>? = null

    /**
     * True whenever Param holds an address, even if a suggestion is present too.
     */
    private val isEditing: Boolean
        get() = this.param?.address != null

    /**
     * Reads and writes the checkbox directly, so it is only usable once the view exists.
     */
    private var useAsDefault: Boolean
        get() = (requireView().findViewById<View>(R.id.checkBox) as CheckBox).isChecked
        set(useAsDefault) {
            (requireView().findViewById<View>(R.id.checkBox) as CheckBox).isChecked = useAsDefault
        }

    override fun onCreate(bundle: Bundle?) {
        var parcelables: ArrayList<Country>? = null
        super.onCreate(bundle)
        // Holds a null value when there is no bundle or the key was never saved, and the list then
        // stays null.
        val parcelableArray = bundle?.getParcelableArray("countriesOfResidence")
        if (bundle != null && parcelableArray != null) {
            parcelables = ArrayList()
            for (parcelable in parcelableArray) {
                // Every element must be a Country; any other Parcelable type fails at this cast.
                parcelables.add(parcelable as Country)
            }
        }
        this.countriesOfResidence = parcelables
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        // A null list stores a null array, which onCreate turns back into a null list.
        bundle.putParcelableArray("countriesOfResidence", this.countriesOfResidence?.toTypedArray())
        super.onSaveInstanceState(bundle)
    }

    override fun setupUI() {
        super.setupUI()
        loadData()
        setupConfirm()
        // Editing takes priority, so if Param carries both values the suggestion is ignored.
        if (this.isEditing) {
            val address = this.param?.address
            if (address != null) {
                (requireView().findViewById<View>(R.id.vFullAddress) as FullAddressView).setAddress(address, null)
                // The checkbox starts from the saved address's own default flag.
                this.useAsDefault = address.isDefault
            }
        } else {
            val suggestion = this.param?.suggestion
            if (suggestion != null) {
                (requireView().findViewById<View>(R.id.vFullAddress) as FullAddressView).setAddress(suggestion)
            }
        }
        (requireView().findViewById<View>(R.id.vFullAddress) as FullAddressView).onCountryClick = { country ->
            updateCountryOfResidence(country)
        }
        // Needs a Param; a missing one throws here.
        requireView().findViewById<View>(R.id.vDefault).visibleOrGone(this.param!!.hasSetDefaultOption)
    }

    private fun loadData() {
        val cor = this@BuyNowAddressFullFragment.countriesOfResidence
        if (cor == null || cor.isEmpty()) {
            // The address country code wins over the suggestion's; for a new address with only a
            // suggestion, the suggestion's code is used. The loaded Country becomes the view's
            // country of residence.
            loadCountriesOfResidence(this, this.param?.address?.countryCode ?: this.param?.suggestion?.countryCode) { country ->
                (requireView().findViewById<View>(R.id.vFullAddress) as FullAddressView).countryOfResidence =
                    country
            }
        }
    }

    private fun updateCountryOfResidence(countryOfResidence: Country?) {
        val countries = this.countriesOfResidence
        // Without a selection, preselect the country flagged as default
        val cor = countryOfResidence ?: countries?.firstOrNull { it.isDefault }
        // With no cached list a country click does nothing; an empty list still opens the dialog,
        // and in that case nothing is preselected.
        if (this.countriesOfResidence != null) {
            Dialogs.showBottom(
                requireContext(),
                stringFromResId(res = string.create_payments_account_residence_name),
                "",
                this.countriesOfResidence!!, cor
            ) { country ->
                (requireView().findViewById<View>(
                    R.id.vFullAddress
                ) as FullAddressView).countryOfResidence = country
            }
        }
    }

    /**
     * Open so subclasses can replace the confirm wiring; this version enables the button whenever
     * the view reports that the address is valid.
     */
    protected open fun setupConfirm() {
        (requireView().findViewById<View>(R.id.vFullAddress) as FullAddressView).onAddressValid = { valid ->
            (requireView().findViewById<View>(
                R.id.btnNext
            ) as Button).setEnabledAnimated(valid)
        }

        (requireView().findViewById<View>(R.id.btnNext) as Button).text = if (this.isEditing)
            stringFromResId(string.buy_now_delivery_address_full_confirm_edit)
        else
            stringFromResId(string.buy_now_delivery_address_full_confirm_new)

        (requireView().findViewById<View>(R.id.btnNext) as Button).setOnClickListener {
            // getAddress can return null, and in that case the tap is ignored.
            val address = (requireView().findViewById<View>(R.id.vFullAddress) as FullAddressView).getAddress()
            // isDefault takes the checkbox state even when vDefault is hidden.
            address?.isDefault = this.useAsDefault
            address?.let { onGetAddress(it) }
        }
    }

    /**
     * Hook for subclasses; by default it reports the finished address to the navigable.
     */
    protected open fun onGetAddress(address: Address) {
        navigable.buyNowAddressFullFragmentDidFinish(this, address)
    }

    override val layoutResourceId: Int
        get() = layout.fragment_buy_now_address_full
}
