// Stand-in for Google Places (the served versions lack this API): only the members this app calls.
package com.google.android.libraries.places.api.net

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place

/** Answers from places.tsv next to this class: one city a line, "name<TAB>country<TAB>latitude<TAB>longitude". */
class PlacesClient internal constructor() {

    private class Entry(val place: Place, val fullText: String)

    private val entries: List<Entry> by lazy {
        PlacesClient::class.java.getResourceAsStream("places.tsv")!!.bufferedReader().readLines()
            .filter { it.isNotBlank() }
            .map { line ->
                val (name, country, latitude, longitude) = line.split('\t')
                Entry(Place(name, name, LatLng(latitude.toDouble(), longitude.toDouble())), "$name, $country")
            }
    }

    /** Cities whose full name contains the query, ignoring case; those that start with it come first. */
    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> {
        val query = request.query.orEmpty().trim()
        val predictions = entries
            .map { it to it.fullText.indexOf(query, ignoreCase = true) }
            .filter { it.second >= 0 }
            .sortedBy { it.second != 0 }
            .map { (entry, at) -> AutocompletePrediction(entry.place.id, entry.fullText, at until at + query.length) }
        return Tasks.forResult(FindAutocompletePredictionsResponse(predictions))
    }

    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> {
        val place = entries.firstOrNull { it.place.id == request.placeId }?.place
            ?: return Tasks.forException(IllegalArgumentException("No place with id ${request.placeId}"))
        return Tasks.forResult(FetchPlaceResponse(place))
    }
}
