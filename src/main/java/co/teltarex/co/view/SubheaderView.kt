/*
 * Holds the subheader title and info text views, looked up once from the given view.
 */
package co.teltarex.co.view

import android.view.View
import android.widget.TextView

import co.teltarex.co.R

class SubheaderView(
    val view: View
) {
    val tvHeader: TextView = view.findViewById(R.id.tvSubheader)
    val tvInfo: TextView = view.findViewById(R.id.tvSubheaderInfo)
}
