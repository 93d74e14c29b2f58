/*
 * Stores the chosen condition on the fragment's item, then passes the same item to updateItem so
 * the view matches.
 */
package co.teltarex.co.fragment.item.addItem

import co.teltarex.co.model.Item

internal class SetupConditionSelected(private val click: SetupConditionClick) : ((Item.ConditionType) -> Unit) {
    override fun invoke(condition: Item.ConditionType) {
        click.fragment.item.condition = condition
        click.fragment.updateItem(click.fragment.item)
    }
}
