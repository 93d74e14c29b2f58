// Stand-in for play-services-maps' LatLng, part of the Google Places stand-in: only the members this app calls.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
