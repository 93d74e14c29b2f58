/*
 * Single-method callback for refreshing trading tab counts. TradingBuyingFragment implements it
 * and passes itself to its list pages.
 */
package co.teltarex.co.fragment.trading.trading

interface TradingCountsUpdatable {
    fun updateCounts()
}
