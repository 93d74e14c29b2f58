/*
 * Base for offer congratulation screens. It shows the offer item's first image, or an empty string
 * when param or item is null, and has no center button.
 */
package co.teltarex.co.fragment.trading.trading

import co.teltarex.co.fragment.CongratulationFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Offer

abstract class TradingCongratulationFragment<TNavigable : INavigable> : CongratulationFragment<TNavigable, Offer>() {

    override val imageUrl: String
        get() = param?.item?.image1Url ?: ""

    override val centerButton: NamedFun? = null
}
