// Stand-in for Google Places (the served versions lack this API): only the members this app calls.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {
    private var apiKey: String? = null

    @Suppress("UNUSED_PARAMETER")
    fun initialize(context: Context, apiKey: String) {
        this.apiKey = apiKey
    }

    @Suppress("UNUSED_PARAMETER")
    fun createClient(context: Context): PlacesClient {
        check(apiKey != null) { "Places must be initialized first" }
        return PlacesClient()
    }
}
