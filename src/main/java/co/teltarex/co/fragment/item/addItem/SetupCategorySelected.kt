/*
 * Writes the chosen category onto the fragment's item, then passes that same item to updateItem so
 * the screen shows the change.
 */
package co.teltarex.co.fragment.item.addItem

import co.teltarex.co.model.Category

internal class SetupCategorySelected(private val click: SetupCategoryClick) : ((Category) -> Unit) {
    override fun invoke(category: Category) {
        click.fragment.item.pickedCategory = category
        click.fragment.updateItem(click.fragment.item)
    }
}
