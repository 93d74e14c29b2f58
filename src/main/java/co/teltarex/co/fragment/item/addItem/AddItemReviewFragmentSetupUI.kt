package co.teltarex.co.fragment.item.addItem

import co.teltarex.co.model.NewItem
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Reads and writes the fragment's item through boundReceiver; set fails unless it is given a
 * non-null NewItem.
 */
class AddItemReviewFragmentSetupUI(fragment: AddItemReviewFragment) : MutablePropertyReference0Impl(
    fragment, AddItemReviewFragment::class.java, "item", "getItem()Lco/teltarex/co/model/NewItem;", 0
) {
    /**
     * Get the value of the property.
     */
    override fun get(): Any? {
        return (boundReceiver as AddItemReviewFragment).item
    }

    /**
     * Set the value of a *mutable* property.
     */
    override fun set(value: Any?) {
        (boundReceiver as AddItemReviewFragment).item = value as NewItem
    }
}
