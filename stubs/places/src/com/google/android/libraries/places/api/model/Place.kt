// Stand-in for Google Places (the served versions lack this API): only the members this app calls.
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng

class Place internal constructor(val id: String, val name: String?, val latLng: LatLng?) {
    enum class Field { ID, NAME, LAT_LNG }
}
