/*
 * CoachMark holds a view, its hint text, its layout flags and callbacks for visibility and seen.
 */
package co.teltarex.co.model

import android.view.View

data class CoachMark(
    val canShow: () -> Boolean,
    val onSeen: () -> Unit,
    val view: View,
    val text: String,
    val circleCorners: Boolean = false,
    val titlePositionTop: Boolean = true
)
