/*
 * Supplies pages for a ViewPager of compact offer cards, showing at most five offers plus, when
 * totalOffersCount exceeds five, one trailing page that leads to all offers. Both the page count
 * and the kind of page depend on comparing totalOffersCount with maxOffersCount, while page
 * content comes from the local data list. update and remove change that list and then call
 * notifyDataSetChanged. Each page view is inflated, added to the container and returned as its own
 * key, which destroyItem later removes.
 */
package co.teltarex.co.adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import co.teltarex.co.R
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.mergedWith
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.Offer
import co.teltarex.co.utils.IModifyOffer
import co.teltarex.co.view.TradingCompactOfferView
import co.teltarex.co.view.TradingDetailsView

class CompactOfferPagerAdapter(
    private val modifyOffer: IModifyOffer,
    private val tradingDetailsViewNavigable: TradingDetailsView.Navigable,
    offers: List<Offer>,
    private val totalOffersCount: Int,
    private val viewAllOffers: () -> Unit
) : PagerAdapter() {

    private val maxOffersCount = 5

    private var data: MutableList<Offer> = offers.toMutableList()

    /**
     * The key is the page view itself; this check and destroyItem cast it to LinearLayout, so each
     * inflated page root must be one.
     */
    override fun isViewFromObject(view: View, `object`: Any) = view == `object` as LinearLayout

    /**
     * Example: totalOffersCount 8 with 3 loaded offers gives 3+1=4 pages, and with 7 loaded gives
     * 5+1=6; with totalOffersCount 4 the page count is just data.count().
     */
    override fun getCount(): Int {
        return if (totalOffersCount > maxOffersCount) {
            minOf(data.count(), maxOffersCount) + 1
        } else {
            data.count()
        }
    }

    fun update(data: List<Offer>) {
        this.data = this.data.mergedWith(data).toMutableList()
        notifyDataSetChanged()
    }

    fun remove(offer: Offer) {
        data.remove(offer)
        notifyDataSetChanged()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return if (totalOffersCount > maxOffersCount) {
            // The page after the shown offers is the "more" page, e.g. with 3 offers position 3
            // gets it.
            if (position < minOf(data.count(), maxOffersCount)) {
                setupOffer(container, position)
            } else {
                setupMore(container)
            }
        } else {
            setupOffer(container, position)
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as LinearLayout)
    }

    private fun setupOffer(container: ViewGroup, position: Int): View {
        val view = LayoutInflater.from(modifyOffer.fragment.context)
            .inflate(R.layout.row_trading_compact_offer, container, false)

        TradingCompactOfferView(view).set(
            data[position],
            modifyOffer,
            tradingDetailsViewNavigable,
            false
        )

        container.addView(view)

        return view
    }

    private fun setupMore(container: ViewGroup): View {
        val view = LayoutInflater.from(modifyOffer.fragment.context)
            .inflate(R.layout.row_trading_compact_offer_more, container, false)

        // A color int of 0 is fully transparent, clearing this layout's background.
        view.findViewById<View>(R.id.layoutEmpty).setBackgroundColor(0)

        view.findViewById<ImageView>(R.id.imageView).apply {
            // Reassigning layoutParams below makes the icon apply the new 32 by 32 size, bottom
            // margin and centering.
            val params = layoutParams as LinearLayout.LayoutParams
            params.width = 32.dp
            params.height = 32.dp
            params.bottomMargin = 24.dp
            params.gravity = Gravity.CENTER_HORIZONTAL

            layoutParams = params
            setImageResource(R.drawable.ic_offers_more)
        }

        view.findViewById<TextView>(R.id.tvHeader).apply {
            text = R.string.trading_offers_more_header.stringFromResId()
        }

        view.findViewById<TextView>(R.id.tvDescription).apply {
            text = R.string.trading_offers_more_description.stringFromResId()
        }

        view.findViewById<Button>(R.id.button).apply {
            text = R.string.trading_offers_more_button.stringFromResId()
            visibleOrGone(true)
        }

        // Tapping the button hands control back to the caller through viewAllOffers.
        view.findViewById<Button>(R.id.button).setOnClickListener {
            viewAllOffers()
        }

        container.addView(view)

        return view
    }

    /**
     * POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
     * positions never keep views of removed or reordered offers.
     */
    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
