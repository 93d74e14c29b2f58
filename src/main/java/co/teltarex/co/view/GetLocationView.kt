/*
 * Hosts a location picker that fills in a `Location` and an optional distance from one of three
 * sources: the device's current position, a typed query answered by Places city predictions, or
 * the user's recent searches. `setup` must be called after inflation; it stores the starting state
 * and wires the checkbox, slider, text field and prediction list. Every path that picks or clears
 * a place goes through `setLocation`, which reports to `onLocationChanged` and toggles the
 * prediction list and distance section. The shared `location`, `distance` and `useCurrentLocation`
 * fields are changed by all these listeners, so they decide what later events do.
 */
package co.teltarex.co.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import co.teltarex.co.App
import co.teltarex.co.R
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.adapter.decorators.VerticalSpacingDecorator
import co.teltarex.co.extension.afterFocusChanged
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.getFullText
import co.teltarex.co.extension.hideKeyboard
import co.teltarex.co.extension.indexOfLowerCaseMatch
import co.teltarex.co.extension.onDone
import co.teltarex.co.extension.setFont
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.stringQuantityFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.implementation.GetLocationResultError
import co.teltarex.co.manager.implementation.GetLocationResultSuccess
import co.teltarex.co.manager.interfaces.ILocationManager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.Location
import co.teltarex.co.model.LocationPrediction
import co.teltarex.co.utils.TextUtils

import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient

import kotlinx.android.synthetic.main.view_get_location.view.*

class GetLocationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyle, defStyleRes) {

    private val userManager =
        Manager[IUserManager::class.java]

    private val locationManager =
        Manager[ILocationManager::class.java]

    // Delays prediction searches while the user types; pending searches are removed from it
    // whenever the text changes again.
    private val locationDelayHandler = Handler()

    var location: Location? = null
        private set

    // A null distance means the slider sits at its top value, which stands for no distance limit.
    var distance: Int? = null
        private set

    private var supportDistance = false
    // True only while the shown location came from the device position; unchecking the box then
    // clears that location.
    var useCurrentLocation = false
        private set

    // Called with the current location and distance whenever either one changes, including when
    // the location is cleared to null.
    var onLocationChanged: ((Location?, Int?) -> Unit)? = null

    private val predictionsAdapter: BaseRecyclerAdapter<LocationPrediction, ModelAdapterViews.SearchTextResult> =
        BaseRecyclerAdapter(ModelAdapterViews.SearchTextResult::class,
            { viewHolder, model, position ->
                setLocationPredictionRow(viewHolder, model, position)
            }, emptyList())

    init {
        View.inflate(context, R.layout.view_get_location, this)
    }

    fun setup(
        location: Location? = null,
        distance: Int?,
        useCurrentLocation: Boolean = false,
        supportDistance: Boolean = false
    ) {

        this.location = location
        this.distance = distance
        // The current-location flag is kept only when a location is actually given, so a true flag
        // with a null location becomes false.
        this.useCurrentLocation = useCurrentLocation && location != null
        this.supportDistance = supportDistance

        setupLocationSegment()
    }

    private fun setupLocationSegment() {
        setupLocationField()
        setupLocationsPredictions()


        // When checked, the manual field loses focus and the keyboard closes before the device
        // position is requested. When unchecked, any running lookup is stopped; the field and
        // location are cleared only if they came from the device position, so a manually chosen
        // place is kept.
        checkBox.setOnClickListener {
            if (checkBox.isChecked) {
                vManualLocation.etInput.clearFocus()
                (App.currentActivity.get() as BaseActivity?)?.hideKeyboard()
                getCurrentLocation()
            } else {
                locationManager.stopGettingLocation()
                if (useCurrentLocation) {
                    vManualLocation.etInput.setText("")
                    setLocation(null)
                }
                useCurrentLocation = false
            }
        }


        // Listeners are cleared first so that repeated `setup` calls do not stack change handlers
        // on the slider.
        sbDistance.clearOnChangeListeners()
        sbDistance.addOnChangeListener { _, value, _ ->

            val intValue = value.toInt()

            // The top slider step is reserved for "no limit". For example, if `valueTo` is 51,
            // then the maximum is 50: a value of 50 shows "50+" and sets `distance` to null, while
            // 20 shows 20 and sets `distance` to 20.
            val maxDistance = sbDistance.valueTo - 1

            // Out-of-range values are pushed back to 1 or to the maximum. Setting `value` fires
            // this listener again with the clamped value, so only that second pass updates the
            // label and the callback.
            if (intValue < 1) {
                sbDistance.value = 1f
            } else if (intValue > maxDistance) {
                sbDistance.value = maxDistance
            } else {
                if (value == maxDistance) {
                    tvDistanceCount.text =
                        R.plurals.distance_miles.stringQuantityFromResId(intValue, "$intValue+")
                    distance = null
                } else {
                    tvDistanceCount.text =
                        R.plurals.distance_miles.stringQuantityFromResId(intValue, intValue)
                    distance = intValue
                }

                onLocationChanged?.invoke(location, distance)
            }
        }


        vManualLocation.etInput.setText(location?.name ?: "")
        // A null distance places the thumb on the top "no limit" step, which matches how the
        // listener turns that step back into null.
        sbDistance.value = (distance ?: (sbDistance.valueTo - 1)).toFloat()
        setLocation(location)

        llDistance.visibleOrGone(supportDistance)

        checkBox.isChecked = useCurrentLocation


        // Without distance support, the location label is drawn with a lighter font and the
        // secondary text color.
        if (!supportDistance) {
            tvLocation.setFont(R.font.sofia_pro_light)
            tvLocation.setTextColor(R.attr.textColorSecondary.colorFromAttrId())
        }

    }


    private fun setupLocationField() {
        vLocationSubHeader.findViewById<TextView>(R.id.tvHeader).text =
            R.string.filters_fragment_suggested.stringFromResId()

        val et = vManualLocation.etInput

        // When the empty field gains focus, recent search locations are listed under the "recent"
        // header in place of predictions.
        et.afterFocusChanged {
            if (it) {
                if (et.text.isNullOrEmpty()) {
                    rvLocationPredictions.visibleOrGone(true)
                    vLocationSubHeader.visibleOrGone(true)
                    vLocationSubHeader.findViewById<TextView>(R.id.tvHeader).text =
                        R.string.feed_search_filter_location_recent.stringFromResId()
                    predictionsAdapter.clearData()
                    predictionsAdapter.addData(
                        userManager.recentSearchLocations, false
                    )
                    predictionsAdapter.notifyDataSetChanged()
                }
            }
        }

        vManualLocation.setOnTextChanged {
            // Text equal to the chosen location's name is ignored, so putting a picked place's
            // name into the field does not undo the pick. Any other edit drops the current
            // location and turns off current-location mode.
            if (it != location?.name) {
                checkBox.isChecked = false
                setLocation(null)
                locationManager.stopGettingLocation()
                useCurrentLocation = false
                // Postdelayed runnables carry message code 0, so this drops a search still waiting
                // from an earlier keystroke. Only the last text typed within 750 ms gets searched.
                locationDelayHandler.removeMessages(0)
                if (it.isNotEmpty()) {
                    locationDelayHandler.postDelayed({
                        searchForLocation(it)
                    }, 750)
                } else {
                    // When the text is cleared while the field has focus, the list goes back to
                    // recent locations.
                    if (et.hasFocus()) {
                        rvLocationPredictions.visibleOrGone(true)
                        vLocationSubHeader.visibleOrGone(true)
                        vLocationSubHeader.findViewById<TextView>(R.id.tvHeader).text =
                            R.string.feed_search_filter_location_recent.stringFromResId()
                        predictionsAdapter.clearData()
                        predictionsAdapter.addData(
                            userManager.recentSearchLocations, false
                        )
                        predictionsAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

        et.hint = R.string.filters_manual_location_hint.stringFromResId()

        // Pressing done searches at once instead of waiting for the delay, except when
        // current-location mode is on.
        et.onDone {
            et.clearFocus()
            (App.currentActivity.get() as BaseActivity?)?.hideKeyboard()
            if (!checkBox.isChecked) {
                searchForLocation(it)
            }
        }
    }


    private fun setupLocationsPredictions() {

        rvLocationPredictions.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvLocationPredictions.adapter = predictionsAdapter

        // The spacing decorator is added only once, even when `setup` runs several times.
        if(rvLocationPredictions.itemDecorationCount==0){
            rvLocationPredictions.addItemDecoration(VerticalSpacingDecorator())
        }
    }

    private fun showOrHideDistanceSection(show: Boolean) {
        distanceContainer.visibleOrGone(show)
        sbDistance.visibleOrGone(show)
        tvSliderText.visibleOrGone(show)
    }

    /**
     *  Locates the user's current location
     */
    private fun getCurrentLocation() {

        // Takes a result callback, then callbacks for the start and the end of the lookup, which
        // show and hide the loading view. On success the device location is adopted and its name
        // is put in the field; on error the checkbox is unticked.
        locationManager.getLocation({
            when (it) {
                is GetLocationResultSuccess -> {
                    val location = it.location

                    useCurrentLocation = true
                    setLocation(location)

                    vManualLocation?.etInput?.setText(location.name)
                    vManualLocation?.etInput?.clearFocus()

                    (App.currentActivity.get() as BaseActivity?)?.hideKeyboard()
                }
                is GetLocationResultError -> {
                    useCurrentLocation = false
                    checkBox.isChecked = false
                }
            }

        }, {
            vCurrentLocationLoading.visibleOrGone(true)
        }, {
            vCurrentLocationLoading?.visibleOrGone(false)
        })


    }

    // Binds one prediction row, highlighting the typed text inside the prediction name.
    private fun setLocationPredictionRow(
        viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.SearchTextResult>,
        model: LocationPrediction,
        position: Int
    ) {

        val fullText = vManualLocation.etInput.getFullText()
        model.locationName.indexOfLowerCaseMatch(fullText)

        viewHolder.views.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

        viewHolder.views.text.text = TextUtils.spannable(
            model.locationName,
            fullText,
            R.attr.textColorPrimary.colorFromAttrId()
        )


        // Tapping a row cancels current-location mode and fetches the place's coordinates. The
        // prediction's name replaces the fetched name and the prediction is saved to recent
        // searches.
        viewHolder.views.text.setOnClickListener {

            loading.visibleOrGone(true)
            checkBox.isChecked = false
            locationManager.stopGettingLocation()
            useCurrentLocation = false

            getLocation(model.id) { location ->

                loading.visibleOrGone(false)

                if (location != null) {
                    location.name = model.locationName
                    userManager.addRecentSearchLocation(model)
                    // `setLocation` runs before `setText`, so the text listener sees text equal to
                    // the location name and leaves the selection in place.
                    setLocation(location)
                    vManualLocation.etInput.setText(model.locationName)
                    (App.currentActivity.get() as BaseActivity?)?.hideKeyboard()
                    vManualLocation.etInput.clearFocus()
                } else {
                    // A failed or cancelled detail fetch leaves the location unset and only shows
                    // a generic error.
                    Toast.makeText(context, R.string.generic_error, Toast.LENGTH_LONG)
                        .show()
                }
            }

        }
    }


    // The distance section is shown only when a location is set. Predictions are shown only when
    // there is no location and the field holds text; otherwise the list is emptied.
    private fun setLocation(location: Location?) {
        this.location = location
        this.onLocationChanged?.invoke(location, distance)
        val showPredictions = location == null && !vManualLocation.etInput.text.isNullOrEmpty()
        showOrHideDistanceSection(location != null)
        rvLocationPredictions.visibleOrGone(showPredictions)

        vLocationSubHeader.visibleOrGone(showPredictions)
        if (!showPredictions) {
            predictionsAdapter.clearData()
        }
    }

    private fun searchForLocation(locationName: String) {

        // A fresh session token is made for each query, and results are limited to cities.
        val token = AutocompleteSessionToken.newInstance()

        val request =
            FindAutocompletePredictionsRequest.builder()
                .setTypeFilter(TypeFilter.CITIES)
                .setQuery(locationName)
                .setSessionToken(token)
                .build()

        checkBox.isChecked = false

        loading.visibleOrGone(true)
        vLocationSubHeader.findViewById<TextView>(R.id.tvHeader).text =
            R.string.filters_fragment_suggested.stringFromResId()

        placesClient.findAutocompletePredictions(request)
            .addOnSuccessListener { response ->
                predictionsAdapter.clearData()
                // Each success replaces the whole list, so results from an earlier query are not
                // kept.
                val models = convertToModels(response.autocompletePredictions)
                predictionsAdapter.addData(models, false)
                predictionsAdapter.notifyDataSetChanged()
                loading?.visibleOrGone(false)
            }
            .addOnFailureListener {
                Toast.makeText(context, it.localizedMessage, Toast.LENGTH_LONG).show()
                loading?.visibleOrGone(false)
            }
    }

    private fun convertToModels(predictions: List<AutocompletePrediction>): List<LocationPrediction> {
        // At most the first five predictions are kept, each stored as its place id and full text.
        return predictions.take(5).map {
            LocationPrediction(it.placeId, it.getFullText(null).toString())
        }
    }

    // Declared after the `init` block, so it is created after inflation; it is only used later,
    // from listeners.
    private val placesClient: PlacesClient =
        Places.createClient(context)

    private fun getLocation(placeId: String, onResponse: (Location?) -> Unit) {

        // Only the id, name and coordinates are requested, since those are all that the `Location`
        // built below needs.
        val placeFields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG)

        val request = FetchPlaceRequest.newInstance(placeId, placeFields)

        placesClient.fetchPlace(request)
            .addOnSuccessListener { response ->

                val locationName = Location(
                    response.place.latLng?.latitude?.toFloat() ?: 0f,
                    response.place.latLng?.longitude?.toFloat() ?: 0f,
                    response.place.name
                )

                onResponse(locationName)

            }.addOnCanceledListener {
                // Both cancellation and failure report null, which callers treat as "no location
                // found".
                onResponse(null)
            }.addOnFailureListener {
                onResponse(null)
            }
    }
}
