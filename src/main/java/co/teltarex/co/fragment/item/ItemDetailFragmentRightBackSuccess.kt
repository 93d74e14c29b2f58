package co.teltarex.co.fragment.item

/**
 * Success callback of the right button action in ItemDetailFragment.setupOnClickListeners
 */
internal class ItemDetailFragmentRightBackSuccess (
  private val fragment: ItemDetailFragment
) : (Unit) -> Unit {

  override fun invoke(unit: Unit) {
      // Back navigation runs first, then finishAsync.
      fragment.handleBackPress()
      fragment.finishAsync()
  }

}
