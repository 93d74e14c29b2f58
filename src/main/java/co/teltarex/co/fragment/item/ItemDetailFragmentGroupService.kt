package co.teltarex.co.fragment.item

import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService

/**
 * Lazy provider of the group service in ItemDetailFragment
 */
internal object ItemDetailFragmentGroupService  : () -> IGroupService {

  override fun invoke():IGroupService {
      // Each invoke asks Service.get for the implementation registered for IGroupService.
      return Service.get(IGroupService::class.java)
  }

}
