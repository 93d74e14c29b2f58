/*
 * Shows a screen where the user picks a location and returns it to the host through the Navigable
 * callback. The starting location comes from saved state when the fragment is recreated, otherwise
 * from Param. The location view reports each change back into the `location` field. The Next
 * button is enabled only while a location is set. Tapping it passes that location to
 * `confirmLocation`.
 */
package co.teltarex.co.fragment

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.setFont
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Location
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.synthetic.main.fragment_get_location.*

open class GetLocationFragment : BaseFragment<GetLocationFragment.Navigable, GetLocationFragment.Param>() {

    // Implemented by the host to receive the chosen location. It is only called with a non-null
    // location.
    interface Navigable: INavigable {
        fun getLocationFragmentDidFinish(fragment: GetLocationFragment, location: Location)
    }

    // Arguments passed to the fragment. When no strings are given, the header and button text come
    // from string resources.
    open class Param(open val location: Location? = null,
                val header: String = R.string.title_location.stringFromResId(),
                val confirm: String = R.string.done.stringFromResId()) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * A 1 or 0 flag is written before the location, so the reader knows whether Location data
         * follows. Fields must stay in the same order as in `createFromParcel`.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            val location = this.location
            if (location != null) {
                parcel.writeInt(1)
                location.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(header)
            parcel.writeString(confirm)
        }

        companion object CREATOR : Parcelable.Creator<Param> {
            /**
             * Reads the fields in the order `writeToParcel` wrote them. The `!!` throws if either
             * string was written as null.
             */
            override fun createFromParcel(parcel: Parcel): Param {
                return Param(
                        if (parcel.readInt() != 0) Location.CREATOR.createFromParcel(parcel) else null,
                        parcel.readString()!!,
                        parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Param?> {
                return arrayOfNulls(size)
            }
        }

    }

    override val nonSignedUserAccessAllowed: Boolean
        get() = true

    override val layoutResourceId: Int
        get() = R.layout.fragment_get_location

    private var location: Location? = null
    // Set only from saved state; a new screen starts with false.
    private var useCurrentLocation: Boolean = false

    override val actionBarParams = ActionBarParams()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Saved state takes precedence over the Param location, so the user's choice survives
            // recreation.
            location = savedInstanceState.getParcelable("location")
            useCurrentLocation = savedInstanceState.getBoolean("useCurrentLocation")
        } else {
            location = param?.location
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("location", location)
        // Taken from the view while it exists rather than the field, because the user may have
        // toggled it since onCreate.
        outState.putBoolean("useCurrentLocation", vLocation?.useCurrentLocation ?: useCurrentLocation)
        super.onSaveInstanceState(outState)
    }

    override fun setupUI() {
        super.setupUI()

        actionBarParams.centerText = ActionBarParams.Text(param?.header ?: "")
        baseActivity.updateToolbar(actionBarParams)
        vLocation.setup(location, null, useCurrentLocation)
        // Keeps the field in sync with the view and animates the button on or off as the location
        // appears or is cleared.
        vLocation.onLocationChanged = { location, _ ->
            this.location = location
            btnNext.setEnabledAnimated(location != null)
        }
        btnNext.text = param?.confirm
        // Sets the initial state without animation; later changes go through the listener above.
        btnNext.isEnabled = location != null
        btnNext.setOnClickListener {
            // Does nothing while no location is chosen.
            location?.let { confirmLocation(it) }
        }
        tvLocation.setTextColor(R.attr.textColorSecondary.colorFromAttrId())
        tvLocation.setFont(R.font.sofia_pro_light)
    }

    // Open so subclasses can change what finishing does. By default it hands the location to the
    // host.
    protected open fun confirmLocation(location: Location) {
        navigable.getLocationFragmentDidFinish(this, location)
    }

}
