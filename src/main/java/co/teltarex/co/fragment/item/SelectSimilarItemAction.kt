/*
 * Click handler for one similar item; asks the navigable to open that item by id.
 */
package co.teltarex.co.fragment.item

import co.teltarex.co.model.Item

/**
 * The item is the one captured when the cell was bound.
 */
class SelectSimilarItemAction(private val parent: SimilarItemBinder, private val item: Item) : () -> Unit {

    override fun invoke() {
        parent.fragment.navigable.itemDetailFragmentDidSelectItem(parent.fragment, item.id)
    }
}
