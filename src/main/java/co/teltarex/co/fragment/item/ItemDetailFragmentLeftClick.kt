package co.teltarex.co.fragment.item

/**
 * Left button action in ItemDetailFragment.setupOnClickListeners; does nothing
 */
internal object ItemDetailFragmentLeftClick  : () -> Unit {

  /**
   * Invoking this has no effect.
   */
  override fun invoke() {

  }

}
