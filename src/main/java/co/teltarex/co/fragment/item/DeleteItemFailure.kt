package co.teltarex.co.fragment.item

import co.teltarex.co.net.ApiError

/**
 * Error callback of DeleteItemAction: the item stays, and the fragment shows the error.
 */
class DeleteItemFailure(private val action: DeleteItemAction) : (ApiError) -> Unit {

    override fun invoke(error: ApiError) {
        action.parent.parent.fragment.handleError(error)
    }
}
