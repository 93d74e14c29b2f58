/*
 * Holds the layout for one deal's action details, inflated into itself, and fills it later from a
 * Deal. setup writes the deal name as a semibold title and turns the inner button into a visible
 * claim action that calls back to the caller.
 */
package co.teltarex.co.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import co.teltarex.co.R
import co.teltarex.co.extension.setFont
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.Deal

class DealActionDetailsView : FrameLayout {
    private lateinit var inflatedView: View

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    /**
     * Every constructor runs this, so the child views exist before setup looks them up by id.
     */
    private fun init() {
        inflatedView = inflate(context, R.layout.view_deal_action_details, this)
    }

    /**
     * Can be called again; each call overwrites the title and button text and replaces the earlier
     * click listener. The button is looked up inside the vButton container, so that container must
     * hold a Button with the id button.
     */
    fun setup(deal: Deal, onButtonClicked: () -> Unit) {
        findViewById<TextView>(R.id.tvTitle).text = deal.name
        findViewById<TextView>(R.id.tvTitle).setFont(R.font.sofia_pro_semibold)
        findViewById<View>(R.id.vButton).visibleOrGone(true)
        findViewById<View>(R.id.vButton).findViewById<Button>(R.id.button).style(Widget.Paperclip.Button::positive)
        findViewById<View>(R.id.vButton).findViewById<Button>(R.id.button).text = stringFromResId(R.string.deal_detail_claim)
        findViewById<View>(R.id.vButton).findViewById<Button>(R.id.button).setOnClickListener { onButtonClicked() }
    }
}
