/*
 * Builds the action bar settings for the review fragment: no first item, a close image, a
 * translucent bar and the fragment's current progress.
 */
package co.teltarex.co.fragment.item.addItem

import co.teltarex.co.view.ActionBarParams

internal class ActionBarParamsProvider(internal val fragment: AddItemReviewFragment) : (() -> ActionBarParams) {

    override fun invoke() = ActionBarParams(
        null,
        ActionBarParams.Image.createClose(ActionBarCloseHandler(this)),
        translucentActionBar = true,
        progress = fragment.param?.progress,
    )
}
