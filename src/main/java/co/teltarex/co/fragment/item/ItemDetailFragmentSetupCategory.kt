package co.teltarex.co.fragment.item

import co.teltarex.co.model.Category

/**
 * Click action of a category in ItemDetailFragment.setupCategory
 */
internal class ItemDetailFragmentSetupCategory (
  private val category: Category,
  private val fragment: ItemDetailFragment
) : () -> Unit {

  /**
   * category is bound at construction, so every click searches that same category.
   */
  override fun invoke() {
      fragment.searchCategoryItems(category)
  }

}
