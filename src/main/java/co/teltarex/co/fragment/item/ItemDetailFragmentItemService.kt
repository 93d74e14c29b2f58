package co.teltarex.co.fragment.item

import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IItemService

/**
 * Lazy provider of the item service in ItemDetailFragment
 */
internal object ItemDetailFragmentItemService  : () -> IItemService {

  override fun invoke():IItemService {
      // Each invoke asks Service.get for the implementation registered for IItemService.
      return Service.get(IItemService::class.java)
  }

}
