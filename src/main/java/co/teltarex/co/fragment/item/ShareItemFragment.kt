/*
 * Share screen for an item: gives an item-specific description and renders the shared item into
 * the entity view through ItemEntityRow.
 */
package co.teltarex.co.fragment.item

import android.view.View
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.ShareFragment
import co.teltarex.co.model.Item
import co.teltarex.co.view.entities.row.ItemEntityRow

class ShareItemFragment : ShareFragment<Item>() {
    override val description: String get() = stringFromResId(R.string.share_item_description)

    /**
     * Supply appropriate row.
     */
    override fun setupEntity(vEntity: View) {
        // param!! throws if the fragment was started without a param.
        ItemEntityRow(vEntity).set(param!!.shareable)
    }
}
