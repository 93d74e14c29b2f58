/*
 * Stores the edited description text on the item and refreshes it through updateItem.
 */
package co.teltarex.co.fragment.item.addItem

internal class SetupDescriptionChanged(private val click: SetupDescriptionClick) : ((String) -> Unit) {
    override fun invoke(description: String) {
        click.fragment.item.description = description
        click.fragment.updateItem(click.fragment.item)
    }
}
