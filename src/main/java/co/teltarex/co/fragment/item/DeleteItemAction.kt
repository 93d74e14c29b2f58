/*
 * Asks the item service to delete the fragment's current item by id, passing success and failure
 * handlers.
 */
package co.teltarex.co.fragment.item

import co.teltarex.co.model.Response

class DeleteItemAction(val parent: DeleteItemRightAction) : () -> Unit {

    override fun invoke() {
        val frag = parent.parent.fragment
        frag.itemService.deleteItem(frag.item.id, Response(DeleteItemSuccess(this), DeleteItemFailure(this)))
    }
}
