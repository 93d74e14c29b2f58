/*
 * Serves as the first step of making an offer: it shows the chosen item and lets the user pick the
 * kind of offer. Three buttons choose a cash offer, an item swap, or cash plus items, and each
 * forwards to its own Navigable callback without passing any data. The action bar's close button
 * reports that the screen was closed. setupUI also logs an analytics event with the item's id
 * every time it runs.
 */
package co.teltarex.co.fragment.trading.offers

import android.os.Parcelable
import android.view.View
import android.widget.TextView
import co.teltarex.co.Analytics
import co.teltarex.co.MakeOfferEvent
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Item
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.entities.row.ItemEntityRow
import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_make_offer.*

class MakeOfferFragment: BaseFragment<MakeOfferFragment.Navigable, MakeOfferFragment.Param>()  {

    // progress feeds the action bar, and item feeds the header row and the analytics event.
    @Parcelize
    data class Param(
        val item: Item,
        val progress: Pair<Int, Int>
    ): Parcelable

    interface Navigable : INavigable {
        fun makeOfferFragmentDidClose(fragment: MakeOfferFragment)
        fun makeOfferFragmentDidSelectCashOffer(fragment: MakeOfferFragment)
        fun makeOfferFragmentDidSelectItemSwap(fragment: MakeOfferFragment)
        fun makeOfferFragmentDidSelectCashAndItems(fragment: MakeOfferFragment)
    }

    override val layoutResourceId: Int = R.layout.fragment_make_offer

    override val actionBarParams: ActionBarParams get() {
        // param must be set before the action bar is read, or the !! throws.
        val progress = param!!.progress
        return ActionBarParams(
            progress = progress,
            leftButton = ActionBarParams.Image.createClose {
                navigable.makeOfferFragmentDidClose(this)
            },
            hasBottomDivider = true

        )
    }

    override fun setupUI() {
        super.setupUI()

        setupOnClickListeners()
        setupHeader()
        setupItem()

        // Logged on each setupUI call, so every time the UI is set up the event is sent again for
        // the same item id.
        Analytics.log(MakeOfferEvent(param!!.item.id))
    }

    private fun setupHeader() {

        vHeader.findViewById<TextView>(R.id.tvTitle).text = stringFromResId(R.string.make_offer_screen_title)
        vHeader.findViewById<TextView>(R.id.tvDescription).text = stringFromResId(R.string.make_offer_hint)
    }

    private fun setupOnClickListeners() {

        // Each button only reports the chosen kind of offer, and the navigable decides where to go
        // next.
        bCashOffer.setOnClickListener {
            navigable.makeOfferFragmentDidSelectCashOffer(this)
        }

        bItemSwapOffer.setOnClickListener {
            navigable.makeOfferFragmentDidSelectItemSwap(this)
        }

        bItemAndCashOffer.setOnClickListener {
            navigable.makeOfferFragmentDidSelectCashAndItems(this)
        }
    }

    private fun setupItem() {
        // Renders the item with a stroked background inside the header's item container.
        ItemEntityRow(vHeader.findViewById<View>(R.id.itemContainer)).apply {
            set(param!!.item, R.drawable.bg_stroked)
        }
    }

}
