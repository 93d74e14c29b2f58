/*
 * Shows the success screen after an item is listed, filling the header, description and image of
 * CongratulationFragment from string resources and the Item param. Each of the three buttons calls
 * a different Navigable method with the item and does nothing when param is null, while closing
 * reports to navigable without the item.
 */
package co.teltarex.co.fragment.item.addItem

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.CongratulationFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Item
import co.teltarex.co.model.NamedFun

class AddItemCongratulationFragment : CongratulationFragment<AddItemCongratulationFragment.Navigable, Item>() {
	/**
	 * header and description are resolved once when the fragment object is created, unlike
	 * imageUrl, which is read on each access.
	 */
	override val header: String = R.string.add_item_congrats_header.stringFromResId()
	override val description: String = R.string.add_item_congrats_phrase.stringFromResId()
	/**
	 * Falls back to an empty string when there is no param or the item has no image1Url.
	 */
	override val imageUrl: String
		get() = param?.image1Url ?: ""

	override fun didClose() {
		navigable.addItemCongratulationFragmentDidClose(this)
	}

	override val centerButton: NamedFun = NamedFun(
		name = R.string.share.stringFromResId(),
		func = { param?.let { navigable.addItemCongratulationFragmentShare(this, it) } },
	)

	override val leftButton: NamedFun = NamedFun(
		name = R.string.add_item_congratulation_see_listing.stringFromResId(),
		func = { param?.let { navigable.addItemCongratulationFragmentViewListing(this, it) } },
	)

	override val rightButton: NamedFun = NamedFun(
		name = R.string.add_item_congratulation_promote.stringFromResId(),
		func = { param?.let { navigable.addItemCongratulationFragmentPromote(this, it) } },
	)

	interface Navigable : INavigable {
		fun addItemCongratulationFragmentShare(addItemCongratulationFragment: AddItemCongratulationFragment, item: Item)
		fun addItemCongratulationFragmentDidClose(addItemCongratulationFragment: AddItemCongratulationFragment)
		fun addItemCongratulationFragmentViewListing(
			addItemCongratulationFragment: AddItemCongratulationFragment,
			item: Item
		)

		fun addItemCongratulationFragmentPromote(
			addItemCongratulationFragment: AddItemCongratulationFragment,
			item: Item
		)
	}
}
