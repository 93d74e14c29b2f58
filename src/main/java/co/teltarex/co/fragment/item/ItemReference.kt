/*
 * Gives get and set access to the fragment's item; each call reads or writes the field at call
 * time.
 */
package co.teltarex.co.fragment.item

import co.teltarex.co.model.Item

class ItemReference(private val fragment: ItemDetailFragment) {

    fun get(): Item {

        return fragment.item
    }

    fun set(value: Item) {
        fragment.item = value
    }
}
