/*
 * Binds an item's four counters (active offers, offers received, favourites and views) into an
 * already inflated stats layout. Each counter sits in its own container that reuses the same icon,
 * type and value ids. All view lookups run once at construction, and set can then be called
 * repeatedly to rebind another item.
 */
package co.teltarex.co.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.model.Item

class ItemStatsView(val view: View) {
    val vActiveOffers: View = view.findViewById(R.id.vActiveOffers)
    val vOffersReceived: View = view.findViewById(R.id.vOffersReceived)
    val vFavourited: View = view.findViewById(R.id.vFavourited)
    val vViews: View = view.findViewById(R.id.vViews)

    /**
     * Lookups start from each container because all four reuse ivTypeIcon, tvType and tvValue. A
     * search from the root view would return the same first match for every counter.
     */
    val ivActiveOffers: ImageView = vActiveOffers.findViewById(R.id.ivTypeIcon)
    val tvActiveOffersType: TextView = vActiveOffers.findViewById(R.id.tvType)
    val tvActiveOffersValue: TextView = vActiveOffers.findViewById(R.id.tvValue)
    val ivOffersReceived: ImageView = vOffersReceived.findViewById(R.id.ivTypeIcon)
    val tvOffersReceivedType: TextView = vOffersReceived.findViewById(R.id.tvType)
    val tvOffersReceivedValue: TextView = vOffersReceived.findViewById(R.id.tvValue)
    val ivFavourited: ImageView = vFavourited.findViewById(R.id.ivTypeIcon)
    val tvFavouritedType: TextView = vFavourited.findViewById(R.id.tvType)
    val tvFavouritedValue: TextView = vFavourited.findViewById(R.id.tvValue)
    val ivViews: ImageView = vViews.findViewById(R.id.ivTypeIcon)
    val tvViewsType: TextView = vViews.findViewById(R.id.tvType)
    val tvViewsValue: TextView = vViews.findViewById(R.id.tvValue)

    fun set(item: Item) {
        // Active Offers
        ivActiveOffers.setImageResource(R.drawable.ic_active_offers)
        tvActiveOffersType.text = stringFromResId(R.string.item_stats_active_offers)
        tvActiveOffersValue.text = item.activeOffersCount.toString()

        // Both branches set both colours, so a reused view does not keep the highlight of a
        // previous item. Zero active offers uses the secondary and primary text colours. Any other
        // count, such as 3, tints both the label and the value with colorPrimary.
        if (item.activeOffersCount == 0) {
            tvActiveOffersType.setTextColor(colorFromAttrId(R.attr.textColorSecondary))
            tvActiveOffersValue.setTextColor(colorFromAttrId(R.attr.textColorPrimary))
        } else {
            tvActiveOffersType.setTextColor(colorFromAttrId(R.attr.colorPrimary))
            tvActiveOffersValue.setTextColor(colorFromAttrId(R.attr.colorPrimary))
        }

        // Offers Received
        ivOffersReceived.setImageResource(R.drawable.ic_offers)
        tvOffersReceivedType.text = stringFromResId(R.string.item_detail_offers_received)
        tvOffersReceivedValue.text = item.offersReceived.toString()

        // Favourited
        ivFavourited.setImageResource(R.drawable.ic_favourite_false)
        tvFavouritedType.text = stringFromResId(R.string.item_stats_favourited)
        tvFavouritedValue.text = item.favouritesCount.toString()

        // Views
        ivViews.setImageResource(R.drawable.ic_views)
        tvViewsType.text = stringFromResId(R.string.item_stats_views)
        tvViewsValue.text = item.displaysCount.toString()
    }
}
