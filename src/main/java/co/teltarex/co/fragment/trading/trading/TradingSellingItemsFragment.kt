/*
 * Shows the user's items for sale as a paged list, loading each page through the offer service and
 * binding every row with a header, a stats block and an upload date. Taps on a row, its stats and
 * its menu entries go to the host through Navigable. Mark-sold and delete first ask for
 * confirmation, then call the item service and update the list in place. After either succeeds,
 * tradingCountsUpdatable is asked to refresh counts. An empty list shows a configured empty view
 * whose button also goes to the host.
 */
package co.teltarex.co.fragment.trading.trading

import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.formattedDate
import co.teltarex.co.extension.parseDate
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.model.Item
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Response
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IItemService
import co.teltarex.co.net.abstract_.IOfferService
import co.teltarex.co.view.HeaderView
import co.teltarex.co.view.SubheaderView
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.entities.row.EntityRow

class TradingSellingItemsFragment : BaseListFragment<Item, ModelAdapterViews.TradingItemRow, TradingSellingItemsFragment.Navigable, Unit>(), IPage {
    override val pageParams = PageParams(this, stringFromResId(R.string.trading_selling_tab_items))

    private val offerService = Service.get(IOfferService::class.java)
    internal val itemService = Service.get(IItemService::class.java)

    /**
     * When null, mark-sold and delete still update the list, but no counts refresh is requested.
     */
    var tradingCountsUpdatable: TradingCountsUpdatable? = null

    /**
     * skip and limit are passed unchanged to getSellingItems, which delivers the page into
     * response.
     */
    override fun getRemoteData(skip:Int, limit:Int, response:Response<List<Item>>) = offerService.getSellingItems(skip, limit, response)
    override val viewClass = ModelAdapterViews.TradingItemRow::class
    /**
     * position is ignored; the row is built only from the model.
     */
    override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.TradingItemRow>, model: Item, position: Int) = setRow(viewHolder.views, model)

    override fun setupUI() {
        super.setupUI()
        this.view?.setBackgroundColor(colorFromAttrId(R.attr.bgColorSecondary))
    }

    /**
     * Every view and click listener is set again on each bind, so a recycled row's handlers always
     * refer to the model currently shown.
     */
    private fun setRow(views: ModelAdapterViews.TradingItemRow, model: Item) {
        setRowHeader(views.vHeader, model)
        setRowSubheader(views.vSubheader)
        (views.entity as EntityRow<Item>).set(model)
        views.entity.setArrowRight()
        views.entity.setClickable { viewItem(model) }
        views.vStats.set(model)
        views.vStats.vActiveOffers.setOnClickListener {
            if (views.vStats.tvActiveOffersValue.text!="0") viewItem(model)
        }
        views.ivUploaded.setImageResource(R.drawable.ic_uploaded_date)
        views.tvUploadedType.text = stringFromResId(R.string.item_detail_uploaded)
        // The raw created value is parsed and then formatted for display.
        views.tvUploadedValue.text = parseDate(model.created).formattedDate()
    }

    private fun setRowHeader(views: HeaderView, item: Item) {
        views.tvHeader.text = stringFromResId(R.string.trading_selling_row_header)
        views.btnEdit.visibleOrGone(true)
        // The edit button opens the action menu rather than editing directly.
        views.btnEdit.setOnClickListener { showMenu(item) }
    }

    private fun setRowSubheader(views: SubheaderView) {
        views.tvHeader.text = stringFromResId(R.string.trading_item_stats)
    }

    /**
     * The button on the empty view sends the host to adding an item, the same hand-off the host
     * gets for the add-item action.
     */
    override val emptyDataViewConfiguration = EmptyDataViewConfiguration(
        headerText = stringFromResId(R.string.trading_selling_items_empty_header),
        descriptionText = stringFromResId(R.string.trading_selling_items_empty_description),
        buttonText = stringFromResId(R.string.trading_selling_items_empty_button),
        buttonAction = { navigable.tradingSellingItemsFragmentAddItem(this) },
        imageResourceId = R.drawable.ic_empty_trading_selling_items,
        backgroundColor = colorFromAttrId(R.attr.bgColorSecondary)
    )

    /**
     * Implemented by the host; each callback receives this fragment so the host knows where the
     * action came from.
     */
    interface Navigable : INavigable {
        fun tradingSellingItemsFragmentAddItem(fragment: TradingSellingItemsFragment)
        fun tradingSellingItemsFragmentOnItem(fragment: TradingSellingItemsFragment, itemId: String)
        fun tradingSellingItemsFragmentShareItem(fragment: TradingSellingItemsFragment, item: Item)
        fun tradingSellingItemsFragmentEditItem(fragment: TradingSellingItemsFragment, item: Item)
        fun tradingSellingItemsFragmentSellSimilarItem(fragment: TradingSellingItemsFragment, item: Item)
    }

    private fun showMenu(item: Item) {
        val viewMenu = NamedFun(stringFromResId(R.string.trading_menu_view_item)){ viewItem(item) }
        val shareMenu = NamedFun(stringFromResId(R.string.trading_menu_share_item)){ shareItem(item) }
        val editMenu = NamedFun(stringFromResId(R.string.trading_menu_edit_item)){ editItem(item) }
        val sellSimilarMenu = NamedFun(stringFromResId(R.string.trading_menu_sell_similar)){ sellSimilar(item) }
        val markSoldMenu = NamedFun(stringFromResId(R.string.trading_menu_mark_sold)){ markSold(item) }
        // Base order is view, share, sell similar, delete; the inserts below use fixed indices
        // into this list.
        val menu = mutableListOf(
            viewMenu, shareMenu, sellSimilarMenu,
            NamedFun(stringFromResId(R.string.trading_menu_delete_item), true){ deleteItem(item) }
        )
        // Unsold items can be marked as sold; editing is only offered while no offers are active
        if (!item.isSold) {
            if (item.activeOffersCount==0) menu.add(2, editMenu)
            // Traced: with no active offers, edit goes to index 2 and mark sold to 4, giving view,
            // share, edit, sell similar, mark sold, delete. With offers, index 4 is the list's
            // end, so mark sold follows delete.
            menu.add(4, markSoldMenu)
        }
        Dialogs.showListMenu(context, menu)
    }

    /**
     * Only the id is handed over here, while the other actions pass the whole Item.
     */
    private fun viewItem(item: Item) = navigable.tradingSellingItemsFragmentOnItem(this, item.id)
    private fun shareItem(item: Item) = navigable.tradingSellingItemsFragmentShareItem(this, item)
    private fun editItem(item: Item) = navigable.tradingSellingItemsFragmentEditItem(this, item)
    private fun sellSimilar(item: Item) = navigable.tradingSellingItemsFragmentSellSimilarItem(this, item)

    private fun markSold(item: Item) {
        val cancelButton = NamedFun(stringFromResId(R.string.cancel)) {}
        val confirmButton = NamedFun(stringFromResId(R.string.confirm)) {
            // On success the same Item object is flagged sold and the whole list redrawn, so the
            // menu for that row no longer offers edit or mark sold; nothing is refetched.
            itemService.markAsSold(item.id, safeResponse() {
                item.isSold = true
                recyclerViewManager?.notifyDataSetChanged()
                tradingCountsUpdatable?.updateCounts()
            })
        }
        // The cancel button's action is empty; only the confirm button calls the service.
        Dialogs.show(requireContext(), stringFromResId(R.string.mark_as_sold), stringFromResId(R.string.item_detail_dialog_mark_as_sold_hint), cancelButton, confirmButton)
    }

    private fun deleteItem(item: Item) {
        val cancelButton = NamedFun(stringFromResId(R.string.cancel)) {}
        val deleteButton = NamedFun(stringFromResId(R.string.delete)) {
            // finishAsync is called in the success callback, before the row is removed.
            startAsync {
                itemService.deleteItem(item.id, safeResponse() {
                    finishAsync()
                    // Removes this exact model object from the list rather than reloading the
                    // page.
                    recyclerViewManager?.removeData(item, true)
                    tradingCountsUpdatable?.updateCounts()
                })
            }
        }
        Dialogs.show(requireContext(), stringFromResId(R.string.item_detail_dialog_delete_item_header), stringFromResId(R.string.item_detail_dialog_delete_hint), cancelButton, deleteButton)
    }
}
