// Stand-in for Google Places (the served versions lack this API): only the members this app calls.
package com.google.android.libraries.places.api.model

class AutocompleteSessionToken private constructor() {
    companion object {
        fun newInstance() = AutocompleteSessionToken()
    }
}
