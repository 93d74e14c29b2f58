/*
 * Applies a new price to the item. If the item is then free, it turns off every purchase, payment
 * and delivery option and sets the postage cost to zero before refreshing.
 */
package co.teltarex.co.fragment.item.addItem

internal class SetupPriceChanged(private val click: SetupPriceClick) : ((Double) -> Unit) {
    override fun invoke(price: Double) {
        click.fragment.item.price = price

        // isFree is read after the price is set, so it reflects the new price. Options turned off
        // here stay off if the price later goes up, because this handler does not restore them.
        if (click.fragment.item.isFree) {
            click.fragment.item.purchaseMethodAcceptOffers = false
            click.fragment.item.purchaseMethodBuyNow = false
            click.fragment.item.paymentMethodOnline = false
            click.fragment.item.paymentMethodCash = false
            click.fragment.item.deliveryMethodPostage = false
            click.fragment.item.deliveryMethodPostageCost = 0.0
            click.fragment.item.deliveryMethodMeetInPerson = false
        }

        click.fragment.updateItem(click.fragment.item)
    }
}
