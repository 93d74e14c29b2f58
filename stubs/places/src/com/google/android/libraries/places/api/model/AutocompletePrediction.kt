// Stand-in for Google Places (the served versions lack this API): only the members this app calls.
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle

class AutocompletePrediction internal constructor(val placeId: String, private val fullText: String, private val match: IntRange) {
    /** The place's full name, with the part that matched the query styled when a style is given. */
    fun getFullText(matchStyle: CharacterStyle?): SpannableString = SpannableString(fullText).apply {
        if (matchStyle != null) setSpan(matchStyle, match.first, match.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
