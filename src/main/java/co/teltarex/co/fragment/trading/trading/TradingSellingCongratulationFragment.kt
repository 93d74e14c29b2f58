/*
 * Builds the congratulation screen shown to a seller, as a subclass of
 * TradingCongratulationFragment. It overrides the header, the description and two labelled actions
 * with their behaviour. The left action asks the navigable to open the item by id, and the right
 * one asks it to share the whole item. Closing the screen is reported to the navigable through
 * didClose.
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
import co.teltarex.co.view.Widget

class TradingSellingCongratulationFragment : TradingCongratulationFragment<TradingSellingCongratulationFragment.Navigable>() {

    interface Navigable : INavigable {
        fun tradingSellingCongratulationFragmentDidClose(tradingSellingCongratulationFragment: TradingSellingCongratulationFragment)
        fun tradingSellingCongratulationFragmentViewItem(tradingSellingCongratulationFragment: TradingSellingCongratulationFragment, itemId: String)
        fun tradingSellingCongratulationFragmentShareItem(tradingSellingCongratulationFragment: TradingSellingCongratulationFragment, item: Item)
    }

    override val header: String = stringFromResId(R.string.trading_selling_congratulation_header)
    override val description: String = stringFromResId(R.string.trading_selling_congratulation_description)
    override val leftButton: NamedFun =
        NamedFun(
            stringFromResId(R.string.trading_selling_congratulation_status),
            {
                // Nothing happens when param, its item or the item id is null, so the tap is
                // silently ignored.
                param?.item?.id?.also {
                    navigable.tradingSellingCongratulationFragmentViewItem(this, it)
                }
            }
        )
    override val rightButton: NamedFun =
        NamedFun(
            stringFromResId(R.string.share),
            {
                // Follows the same null rule, but passes the whole Item so the host has everything
                // needed to share it.
                param?.item?.also {
                    navigable.tradingSellingCongratulationFragmentShareItem(this, it)
                }
            }
        )

    override fun setupUI() {
        super.setupUI()
        // Runs after super.setupUI so it restyles the left button the base setup created; view!!
        // throws if setupUI is called before the view exists.
        view!!.findViewById<View>(R.id.buttonsContainer).findViewById<Button>(R.id.bLeft).style(Widget.Paperclip.Button::tertiary)
        // Forces the left button enabled whatever state the base setup left it in.
        view!!.findViewById<View>(R.id.buttonsContainer).findViewById<Button>(R.id.bLeft).isEnabled = true
    }

    override fun didClose() {
        navigable.tradingSellingCongratulationFragmentDidClose(this)
    }

}
