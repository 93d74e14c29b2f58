/*
 * Callback contract for the bottom button bar. Each button that setup wires calls exactly one of
 * these methods with the view and the item it was set up with.
 */
package co.teltarex.co.view

import co.teltarex.co.model.Item

interface ItemBottomButtonsViewNavigable {
    fun itemBottomButtonsViewOnMessage(itemBottomButtonsView: ItemBottomButtonsView, item: Item)
    fun itemBottomButtonsViewOnMakeOffer(itemBottomButtonsView: ItemBottomButtonsView, item: Item)
    fun itemBottomButtonsViewOnBuyNow(itemBottomButtonsView: ItemBottomButtonsView, item: Item)
    fun itemBottomButtonsViewOnSellSimilar(itemBottomButtonsView: ItemBottomButtonsView, item: Item)
    fun itemBottomButtonsViewOnEditItem(itemBottomButtonsView: ItemBottomButtonsView, item: Item)
}
