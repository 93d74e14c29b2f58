/*
 * Gets the device's position once, names it by reverse geocoding, and reports either a success or
 * one of three error kinds through the caller's callback. The public getLocation stores the
 * caller's callbacks. On Android M and later it first checks the fine-location permission,
 * possibly after a dialog and a system prompt. The private getLocation then checks that location
 * services are on, tries the cached last location, and otherwise requests one high-accuracy
 * update. The callbacks, the fused client and the pending update callback are shared state that
 * stopGettingLocation resets after each result, so every request must pass its callbacks again.
 */
package co.teltarex.co.manager.implementation

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.provider.Settings
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.location.LocationManagerCompat

import co.teltarex.co.App
import co.teltarex.co.R
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.manager.interfaces.ILocationManager
import co.teltarex.co.model.Location
import co.teltarex.co.model.NamedFun
import co.teltarex.co.utils.PermissionUtils
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.showLocationDialog

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import java.io.IOException
import java.util.Locale

class LocationManager : ILocationManager {

    /**
     * Loading hooks default to no-ops so they can be called unconditionally, and
     * stopGettingLocation sets them back to no-ops after each request.
     */
    private var startLoading: () -> Unit = {}
    private var endLoading: () -> Unit = {}
    /**
     * Holds the caller's result callback for a single request only; it is null again once
     * stopGettingLocation has run.
     */
    private var onGetLocation: ((GetLocationResult) -> Unit)? = null

    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Kept so stopGettingLocation can cancel a fresh-location request that has not delivered a
     * result yet.
     */
    private var pendingLocationCallback: LocationCallback? = null


    /**
     * Each call replaces the callbacks of any earlier request, and they are stored before
     * branching because both paths read them later.
     */
    override fun getLocation(
        onGetLocation: (GetLocationResult) -> Unit,
        startLoading: () -> Unit,
        endLoading: () -> Unit,
    ) {
        this.onGetLocation = onGetLocation
        this.startLoading = startLoading
        this.endLoading = endLoading
        // Below M, permissions are granted at install time, so the runtime check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            handlePermissions()
        } else {
            getLocation()
        }
    }

    /**
     * The permission is either checked in handlePermissions or, before M, granted at install.
     */
    @SuppressLint("MissingPermission")
    private fun getLocation() {
        startLoading()
        // Requires a current activity; the non-null assertion throws if there is none.
        val activity = App.currentActivity.get()!!
        fusedLocationClient =
            LocationServices.getFusedLocationProviderClient(activity)
        val locationManager =
            activity.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        if (!LocationManagerCompat.isLocationEnabled(locationManager)) {
            handleError(GetLocationResultErrorDisabledLocationServices, activity)
            // Because stopGettingLocation clears fusedLocationClient, the lookup below finds a
            // null client and requests nothing.
            stopGettingLocation()
        }
        // The cached location can be null, for example when no fix has been made yet, so the else
        // branch asks for a fresh one.
        fusedLocationClient?.lastLocation?.addOnSuccessListener { location: android.location.Location? ->
            if (location != null) {
                val finalLocation = namedLocation(location.latitude, location.longitude, activity)
                if (finalLocation != null) {
                    onGetLocation?.invoke(GetLocationResultSuccess(finalLocation))
                } else {
                    handleError(GetLocationResultErrorGeneral, activity)
                }
                // Runs on both success and failure, so loading always ends and the callbacks are
                // dropped.
                stopGettingLocation()
            } else {
                // No cached location: request a fresh one and stop after the first result
                val priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                val locationRequest = LocationRequest.create().setPriority(priority)
                var locationCallback: LocationCallback? = null
                locationCallback = object : LocationCallback() {
                    override fun onLocationResult(p0: LocationResult?) {
                        super.onLocationResult(p0)
                        val lastLocation = p0?.lastLocation?.let { lastLocation ->
                            namedLocation(lastLocation.latitude, lastLocation.longitude, activity)
                        }
                        // Updates are removed before the result is handled, so at most one update
                        // is delivered to the caller.
                        fusedLocationClient?.removeLocationUpdates(locationCallback)
                        if (lastLocation != null) {
                            // If the caller's callback was already cleared, the general-error
                            // toast is shown instead.
                            onGetLocation?.let {
                                it.invoke(GetLocationResultSuccess(lastLocation))
                            } ?: handleError(GetLocationResultErrorGeneral, activity)
                        } else {
                            handleError(GetLocationResultErrorGeneral, activity)
                        }
                        stopGettingLocation()
                    }
                }
                pendingLocationCallback = locationCallback
                fusedLocationClient?.requestLocationUpdates(locationRequest, locationCallback, null)
            }
        }
    }

    /**
     * Errors go to the caller first, and visible feedback follows. General and permission errors
     * show a toast, while disabled services show a dialog whose confirm button opens the system
     * location settings.
     */
    private fun handleError(error: GetLocationResultError, activity: BaseActivity<*, *>) {
        onGetLocation?.invoke(error)
        when (error) {
            GetLocationResultErrorGeneral -> {
                Toast.makeText(activity, R.string.location_unable, Toast.LENGTH_LONG).show()
            }
            GetLocationResultErrorPermissionDenied -> Toast.makeText(
                activity,
                R.string.location_not_allowed,
                Toast.LENGTH_LONG
            ).show()
            GetLocationResultErrorDisabledLocationServices -> {
                Dialogs.show(
                    context = activity,
                    header = stringFromResId(R.string.location_services_disabled_header),
                    description = stringFromResId(
                        R.string.location_services_disabled_description
                    ),
                    leftButton = NamedFun(
                        stringFromResId(R.string.cancel),
                        {}
                    ),
                    rightButton = NamedFun(
                        stringFromResId(R.string.location_services_disabled_confirm),
                        {
                            activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        }
                    )
                )
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private fun handlePermissions() {

        // With no current activity or no last fragment nothing happens: startLoading never runs
        // and the caller gets no result.
        val activity = App.currentActivity.get() as BaseActivity<*, *>?
        activity?.let {
            val lastFragment = activity.lastFragment as BaseFragment<*, *>?
            lastFragment?.let { fragment ->
                if (PermissionUtils.getInstance().hasPermission(
                        activity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    getLocation()
                } else {
                    // The explanatory dialog comes before the system prompt, and declining it is
                    // reported as a permission denial.
                    Dialogs.showLocationDialog(fragment) { shouldAllow ->
                        if (shouldAllow) {
                            PermissionUtils.getInstance().askForPermission(
                                activity,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                onPermissionGranted = {
                                    getLocation()
                                },
                                onPermissionDenied = {
                                    handleError(GetLocationResultErrorPermissionDenied, activity)
                                }
                            )
                        } else {
                            handleError(GetLocationResultErrorPermissionDenied, activity)
                        }
                    }
                }
            }
        }
    }

    /**
     * Null when the geocoder fails or finds no address, so the caller reports a general error.
     */
    private fun namedLocation(latitude: Double, longitude: Double, context: Context): Location? = try {
        // Coordinates are narrowed to Float for the Location model, and the name lookup can throw,
        // which is caught below.
        Location(latitude.toFloat(), longitude.toFloat(), getName(latitude, longitude, context))
    } catch (e: IOException) {
        null
    } catch (e: NoSuchElementException) {
        null
    }

    private fun getName(latitude: Double, longitude: Double, context: Context): String {
        val gcd = Geocoder(context, Locale.getDefault())
        // At most one address is requested. An empty list makes first() throw
        // NoSuchElementException, which namedLocation turns into null.
        val addresses: List<Address> = gcd.getFromLocation(latitude, longitude, 1)

        return addresses.let {
            // The most specific area name available is paired with the country code. For example,
            // a null subLocality, a locality of Berlin and a code of DE give "Berlin, DE".
            listOf(
                it.first().subLocality ?: it.first().locality
                ?: it.first().postalCode,
                it.first().countryCode
            )
        }
            .joinToString(", ")
    }

    /**
     * endLoading runs before it is replaced, so the caller's hook fires once per stop.
     */
    override fun stopGettingLocation() {
        endLoading()
        pendingLocationCallback?.let { fusedLocationClient?.removeLocationUpdates(it) }
        pendingLocationCallback = null
        this.fusedLocationClient = null
        onGetLocation = null
        startLoading = {}
        endLoading = {}
    }
}
