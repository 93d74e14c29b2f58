/*
 * Copies the delivery dialog's result onto the fragment's item and then refreshes the item.
 */
package co.teltarex.co.fragment.item.addItem

internal class SetupDeliverySelected(private val click: SetupDeliveryClick) : ((Boolean, Double?, Boolean) -> Unit) {
    override fun invoke(postage: Boolean, postageCost: Double?, meetInPerson: Boolean) {
        click.fragment.item.deliveryMethodPostage = postage
        // A null cost is stored as 0.0. For example, with postage off and no price entered, the
        // cost becomes 0.0 instead of keeping the old value.
        click.fragment.item.deliveryMethodPostageCost = postageCost ?: 0.0
        click.fragment.item.deliveryMethodMeetInPerson = meetInPerson
        click.fragment.updateItem(click.fragment.item)
    }
}
