/*
 * Builds the action bar at the bottom of an item screen. It is a FrameLayout that inflates one
 * layout holding a one-button group and a two-button group. setup picks which group to show, sets
 * each button's label and style, and sends taps to the supplied navigable callback. No button is
 * wired until setup runs. setup can be called again for another item because it first restores the
 * flags it changes.
 */
package co.teltarex.co.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast
import co.teltarex.co.R
import co.teltarex.co.extension.dimensionFloatFromResId
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.Item
import co.teltarex.co.model.Offer
import kotlinx.android.synthetic.main.view_item_bottom_buttons.view.*

class ItemBottomButtonsView : FrameLayout {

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

    // Root returned by inflating R.layout.view_item_bottom_buttons into this view; every
    // constructor calls init, so it is assigned before setup can run.
    private lateinit var inflatedView: View

    // Attaching the layout as children of this FrameLayout is what lets the synthetic button,
    // bLeft, bRight, vOneButton and vTwoButtons references resolve.
    private fun init() {
        inflatedView = inflate(context, R.layout.view_item_bottom_buttons, this)
    }

    // Cases are checked in a fixed order and the first match wins: own sold item, own item, sold,
    // free, buy-now with offers and payments, buy-now with payments, offers only, then contact
    // seller. Example: an unsold, non-free item owned by someone else that allows both purchase
    // methods, with paymentsAvailable false, skips both buy-now cases and shows a single Make
    // offer button.
    fun setup(item: Item, paymentsAvailable: Boolean, navigable: ItemBottomButtonsViewNavigable) {

        // Figure out whether we need to disable the Make Offer button (because we have an active offer)
        val isMyOffer = item.offer != null && item.offer?.state != Offer.State.Declined

        // Reset the flags that later branches change, so a reused view does not keep a dimmed or
        // disabled button from a previous item; isMyOffer is true for any offer not in the
        // Declined state.
        bRight.alpha = 1f
        bRight.isEnabled = true
        button.isEnabled = true

        if (item.isMine && item.isSold) {
            setNumberOfButtons(1)

            button.text = stringFromResId(R.string.user_own_item_relist)
            button.style(Widget.Paperclip.Button::tertiary)
            button.setOnClickListener {
                navigable.itemBottomButtonsViewOnSellSimilar(this, item)
            }

        }
        else if (item.isMine) {
            setNumberOfButtons(2)

            bLeft.text = stringFromResId(R.string.user_item_overview_sell_similar)
            bLeft.style(Widget.Paperclip.Button::complementary)
            bLeft.setOnClickListener {
                navigable.itemBottomButtonsViewOnSellSimilar(this, item)
            }
            bRight.text = stringFromResId(R.string.user_item_overview_edit_item)

            // Editing is blocked while offers involve the item. The button stays enabled, so a tap
            // still lands, but it is dimmed to alphaDisabled and shows a hint toast instead of
            // calling the edit callback.
            if(item.activeOffersCount > 0 || item.includedInOffer){
                bRight.style(Widget.Paperclip.Button::primary)
                bRight.alpha = dimensionFloatFromResId(R.dimen.alphaDisabled)
                bRight.setOnClickListener {
                    Toast.makeText(context, stringFromResId(R.string.item_overview_edit_disabled_hint), Toast.LENGTH_LONG).show()
                }
            }else{
                bRight.style(Widget.Paperclip.Button::primary)
                bRight.setOnClickListener {
                    navigable.itemBottomButtonsViewOnEditItem(this, item)
                }
            }
        }
        else if (item.isSold) {
            // Sold items that belong to someone else offer no actions, so both groups are hidden.
            setNumberOfButtons(0)
        }
        else if(item.isFree){
            // Free is checked before the purchase methods, so a free item only ever offers
            // contacting the seller.
            setNumberOfButtons(1)
            button.text = stringFromResId(R.string.contact_seller)
            button.style(Widget.Paperclip.Button::secondary)
            button.setOnClickListener {
                navigable.itemBottomButtonsViewOnMessage(this, item)
            }
        }
        else if (item.purchaseMethodBuyNow && item.purchaseMethodAcceptOffers && paymentsAvailable) {
            setNumberOfButtons(2)

            bLeft.style(Widget.Paperclip.Button::positive)
            bLeft.text = stringFromResId(R.string.item_detail_buy_now)
            bRight.text = stringFromResId(R.string.make_offer)
            // Make offer is disabled while the viewer holds a non-declined offer; Buy now stays
            // usable.
            bRight.isEnabled = !isMyOffer

            bLeft.setOnClickListener {
                navigable.itemBottomButtonsViewOnBuyNow(this, item)
            }
            bRight.setOnClickListener {
                navigable.itemBottomButtonsViewOnMakeOffer(this, item)
            }
        }
        else if (item.purchaseMethodBuyNow && paymentsAvailable) {
            setNumberOfButtons(1)

            button.style(Widget.Paperclip.Button::positive)
            button.text = stringFromResId(R.string.item_detail_buy_now)
            button.setOnClickListener {
                navigable.itemBottomButtonsViewOnBuyNow(this, item)
            }
        }
        else if (item.purchaseMethodAcceptOffers) {
            setNumberOfButtons(1)

            button.style(Widget.Paperclip.Button::primary)
            button.text = stringFromResId(R.string.make_offer)
            button.isEnabled = !isMyOffer
            button.setOnClickListener {
                navigable.itemBottomButtonsViewOnMakeOffer(this, item)
            }
        }
        else {
            setNumberOfButtons(1)

            button.style(Widget.Paperclip.Button::secondary)
            button.text = stringFromResId(R.string.contact_seller)
            button.setOnClickListener {
                navigable.itemBottomButtonsViewOnMessage(this, item)
            }
        }
    }

    // vOneButton shows only for 1 and vTwoButtons only for 2, so 0 or any other value hides both.
    private fun setNumberOfButtons(numberOfButtonsVisible: Int) {
        vOneButton.visibleOrGone(numberOfButtonsVisible == 1)
        vTwoButtons.visibleOrGone(numberOfButtonsVisible == 2)
    }

}
