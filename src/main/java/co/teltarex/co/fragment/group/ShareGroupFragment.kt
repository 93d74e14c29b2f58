/*
 * Shares a group, showing a group-specific description and rendering the shared group into the
 * entity view.
 */
package co.teltarex.co.fragment.group

import android.view.View

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.ShareFragment
import co.teltarex.co.model.Group
import co.teltarex.co.view.entities.row.GroupEntityRow

class ShareGroupFragment : ShareFragment<Group>() {

    override val description: String
        get() = stringFromResId(R.string.share_group_description)

    /**
     * Fills the supplied view with the shareable group carried in param.
     */
    override fun setupEntity(vEntity: View) {
        // Throws if param is null.
        GroupEntityRow(vEntity).set(param!!.shareable)
    }
}
