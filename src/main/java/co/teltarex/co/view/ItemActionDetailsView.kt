/*
 * A frame that inflates the item action details layout into itself on construction and, on setup,
 * passes the item, payment availability and navigation handler to its header and button children.
 */
package co.teltarex.co.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import co.teltarex.co.R
import co.teltarex.co.model.Item

class ItemActionDetailsView : FrameLayout {

    private lateinit var inflatedView: View

    constructor(context: Context) : super(context) {init()}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init() }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) { init() }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes) { init() }

    private fun init() {
        this.inflatedView = inflate(context, R.layout.view_item_action_details, this)
    }

    /**
     * Call this after construction; each call looks up both children again, so the layout must
     * contain vHeader and vButtons of these types.
     */
    fun setup(item: Item, paymentsAvailable: Boolean, navigable: ItemBottomButtonsViewNavigable) {
        findViewById<ItemHeaderView>(R.id.vHeader).setup(item, paymentsAvailable)
        findViewById<ItemBottomButtonsView>(R.id.vButtons).setup(item, paymentsAvailable, navigable)
    }

}
