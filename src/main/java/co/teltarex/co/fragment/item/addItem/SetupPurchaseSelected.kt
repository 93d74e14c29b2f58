/*
 * Writes the accept-offers and buy-now choices onto the item and refreshes it.
 */
package co.teltarex.co.fragment.item.addItem

internal class SetupPurchaseSelected(private val click: SetupPurchaseClick) : ((Boolean, Boolean) -> Unit) {
    /**
     * The arguments come in that order, with accept offers first and buy now second.
     */
    override fun invoke(acceptOffers: Boolean, allowBuyNow: Boolean) {
        click.fragment.item.purchaseMethodAcceptOffers = acceptOffers
        click.fragment.item.purchaseMethodBuyNow = allowBuyNow
        click.fragment.updateItem(click.fragment.item)
    }
}
