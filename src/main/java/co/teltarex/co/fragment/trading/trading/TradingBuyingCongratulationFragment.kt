/*
 * Fills the buyer congratulation screen of TradingCongratulationFragment with its own header,
 * description and two buttons: the left reviews the offer held in param, and the right shares that
 * offer's item. setupUI restyles the left button and disables it once the offer is reviewed. Every
 * button tap and the close event go to the host through the Navigable interface.
 */
package co.teltarex.co.fragment.trading.trading

import android.view.View
import android.widget.Button
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Item
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Offer
import co.teltarex.co.view.Widget

open class TradingBuyingCongratulationFragment : TradingCongratulationFragment<TradingBuyingCongratulationFragment.Navigable>() {

    override val header = stringFromResId(R.string.trading_buying_congratulation_header)
    override val description = stringFromResId(R.string.trading_buying_congratulation_description)
    /**
     * When param is null, a tap does nothing; otherwise the whole offer goes to the host for
     * review.
     */
    override val leftButton = NamedFun(
            name = stringFromResId(R.string.trading_buying_congratulation_review),
            func = {
                param?.let {
                    navigable.tradingBuyingCongratulationFragmentAddReview(this, it)
                }
            })
    /**
     * Acts only when both param and its item are non-null, and passes the item rather than the
     * offer.
     */
    override val rightButton = NamedFun(
            name = stringFromResId(R.string.share),
            func = {
                param?.item?.let {
                    navigable.tradingBuyingCongratulationFragmentShareItem(this, it)
                }
            })

    /**
     * Runs the base setup first, then finds bLeft inside buttonsContainer. view!! throws if the
     * view does not exist yet. A null param counts as reviewed, so the button stays disabled.
     */
    override fun setupUI() {
        super.setupUI()
        view!!.findViewById<View>(R.id.buttonsContainer).findViewById<Button>(R.id.bLeft).style(Widget.Paperclip.Button::secondary)
        // Review is only possible for an offer that has not been reviewed yet
        view!!.findViewById<View>(R.id.buttonsContainer).findViewById<Button>(R.id.bLeft).isEnabled = !(param?.isReviewed ?: true)
    }

    override fun didClose() {
        navigable.tradingBuyingCongratulationFragmentDidClose(this)
    }

    /**
     * The host implements this; each call passes this fragment as the sender.
     */
    interface Navigable : INavigable {
        fun tradingBuyingCongratulationFragmentAddReview(fragment: TradingBuyingCongratulationFragment, offer: Offer)
        fun tradingBuyingCongratulationFragmentShareItem(fragment: TradingBuyingCongratulationFragment, item: Item)
        fun tradingBuyingCongratulationFragmentDidClose(fragment: TradingBuyingCongratulationFragment)
    }

}
