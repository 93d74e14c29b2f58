/*
 * Lets a similar-item box ask whether it may be favourited, using the navigable's login-access
 * flag.
 */
package co.teltarex.co.fragment.item

class IsFavouritableAction(private val parent: SimilarItemBinder) : () -> Boolean {

    override fun invoke(): Boolean {
        return parent.fragment.navigable.isRequiredUserLoginAccessEnabled()
    }
}
