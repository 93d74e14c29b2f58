/*
 * Lets the user pick one saved payment card for a buy-now purchase and optionally apply account
 * credit, then hands the result to the host as an OnlinePayment. On the first page load it fetches
 * the credit balance once, then the card list, and preselects a card. Credit that covers the whole
 * total hides the card list and allows confirming with credit alone. The selected card id and
 * chosen credit survive state saves, and every change of selection or credit refreshes the confirm
 * button.
 */
package co.teltarex.co.fragment.payments.payment

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageView
import android.widget.TextView

import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.setDivider
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.OnlinePayment
import co.teltarex.co.model.OnlinePaymentWithCard
import co.teltarex.co.model.OnlinePaymentWithCredit
import co.teltarex.co.model.PaymentCard
import co.teltarex.co.model.Response
import co.teltarex.co.model.SelectedCredit
import co.teltarex.co.model.interfaces.ISelect
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.utils.ItemUtils
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.IncludedCheckBox
import co.teltarex.co.view.PaymentCardRow
import co.teltarex.co.view.dialogs.showBuyNowCredit
import co.teltarex.co.view.dialogs.Dialogs

import kotlin.reflect.KClass

import kotlinx.parcelize.Parceler
import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_buy_now_payment_multiple_card.*

class BuyNowPaymentMultipleCardFragment : BaseListFragment<PaymentCard, ModelAdapterViews.DoubleCheckImageRow, BuyNowPaymentMultipleCardFragment.Navigable, BuyNowPaymentMultipleCardFragment.Param>(), ISelect {

    // Callbacks to the host: confirm with the built payment, open add-card while keeping the
    // chosen credit, and open the credit chooser with the total and the available balance.
    interface Navigable : INavigable {
        fun buyNowPaymentMultipleCardFragmentDidFinish(buyNowPaymentMultipleCardFragment: BuyNowPaymentMultipleCardFragment, onlinePayment: OnlinePayment)
        fun buyNowPaymentMultipleCardFragmentAddCard(buyNowPaymentMultipleCardFragment: BuyNowPaymentMultipleCardFragment, selectedCredit: SelectedCredit?)
        fun buyNowPaymentMultipleCardFragmentChooseCredit(buyNowPaymentMultipleCardFragment: BuyNowPaymentMultipleCardFragment, totalPrice: Double, availableCredit: Double)
    }

    @Parcelize
    class Param() : Parcelable {
        var onlinePayment: OnlinePayment? = null
        var totalPrice: Double = 0.0
            private set
        var selectedCredit: SelectedCredit? = null

        /**
         * A bare null first argument matches both constructors, so callers must pass a typed value
         * to pick one.
         */
        constructor(onlinePayment: OnlinePayment?, totalPrice: Double) : this() {
            this.onlinePayment = onlinePayment
            this.totalPrice = totalPrice
        }

        constructor(selectedCredit: SelectedCredit?, totalPrice: Double) : this() {
            this.selectedCredit = selectedCredit
            this.totalPrice = totalPrice
        }

        // Parcel order: totalPrice, onlinePayment, selectedCredit
        companion object : Parceler<Param> {
            override fun Param.write(parcel: Parcel, flags: Int) {
                parcel.writeDouble(totalPrice)
                parcel.writeParcelable(onlinePayment, flags)
                parcel.writeParcelable(selectedCredit, flags)
            }

            /**
             * Rebuilds through the onlinePayment constructor, then assigns selectedCredit, so all
             * three parceled fields come back.
             */
            override fun create(parcel: Parcel): Param {
                val totalPrice = parcel.readDouble()
                val onlinePayment = parcel.readParcelable<OnlinePayment>(OnlinePayment::class.java.classLoader)
                val selectedCredit = parcel.readParcelable<SelectedCredit>(SelectedCredit::class.java.classLoader)
                return Param(onlinePayment, totalPrice).apply { this.selectedCredit = selectedCredit }
            }
        }
    }

    // Null means the balance has not been fetched yet. A failed fetch stores 0.0, so the balance
    // is requested at most once per instance and is not kept in saved state.
    private var availableCredit: Double? = null

    override val actionBarParams = ActionBarParams()
    // Footer button that opens the add-card flow with the current credit.
    override var footer: BaseRecyclerAdapter.BaseSupportView<ModelAdapterViews>? = BaseRecyclerAdapter.BaseSupportView.createFooter(ModelAdapterViews.ButtonLeftFooter::class) {
        it.views.btnFooter.text = stringFromResId(R.string.buy_now_payment_choose_card_add)
        it.views.btnFooter.setOnClickListener { addCard() }
    }
    override val emptyDataViewConfiguration = EmptyDataViewConfiguration(
        "",
        descriptionText = stringFromResId(R.string.buy_now_payment_choose_card_empty)
    )
    override val viewClass: KClass<ModelAdapterViews.DoubleCheckImageRow> = ModelAdapterViews.DoubleCheckImageRow::class


    private val paymentService = Service.get(IPaymentService::class.java)

    // With SINGLE selection, the first id is the only one that selectedCard uses.
    override val selectedIds = mutableListOf<String>()
    override val selection = ISelect.Selection.SINGLE

    var selectedCredit: SelectedCredit? = null
    private val useCreditWithoutCard: Boolean
        get() {
            val param = param ?: return false
            // A null credit falls back to -1.0, which never reaches a total of 0.0 or more. For
            // example, credit 50.0 with total 40.0 is true, while credit 30.0 is false and a card
            // is still needed.
            return (selectedCredit?.value ?: -1.0) >= param.totalPrice
        }
    private val selectedCard: PaymentCard?
        get() = recyclerViewManager?.data?.firstOrNull { it.id == selectedIds.firstOrNull() }

    override val layoutResourceId = R.layout.fragment_buy_now_payment_multiple_card


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores the selection before any data binding, so the preselection in getCards keeps
        // it.
        savedInstanceState?.getStringArray("selectedIds")?.let { selectedIds.addAll(it) }
        // Saved state wins. Otherwise the credit comes from the payment passed in, or from the
        // param's own credit when no payment was given.
        selectedCredit = if (savedInstanceState != null) {
            savedInstanceState.getParcelable<SelectedCredit?>("selectedCredit")
        } else when (param?.onlinePayment) {
            is OnlinePaymentWithCard -> (param?.onlinePayment as OnlinePaymentWithCard).selectedCredit
            is OnlinePaymentWithCredit -> (param?.onlinePayment as OnlinePaymentWithCredit).selectedCredit
            null -> param?.selectedCredit
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These keys must match the ones read in onCreate.
        outState.putStringArray("selectedIds", selectedIds.toTypedArray())
        outState.putParcelable("selectedCredit", selectedCredit)
        super.onSaveInstanceState(outState)
    }

    override fun setupUI() {
        super.setupUI()

        setupConfirm()
        setupCredit()
        recyclerView.setDivider(R.drawable.divider_list)

        // Runs after setupCredit, so a credit restored in onCreate already counts toward enabling
        // confirm.
        setConfirmEnabled()
    }

    override fun setRowData(viewHolder: BaseRecyclerAdapter.BaseViewHolder<out ModelAdapterViews.DoubleCheckImageRow>, model: PaymentCard, position: Int) {
        viewHolder.views.rootView.setPadding(0.dp, 8.dp, 0.dp, 8.dp)
        PaymentCardRow(viewHolder.views.rootView).set(model)

        // The checkbox only shows state, and taps go to the row listener.
        viewHolder.views.checkBox.isClickable = false
        viewHolder.views.checkBox.isChecked = isSelected(model.id)

        viewHolder.views.rootView.setOnClickListener {
            onRowSelect(model.id)
        }
    }

    // getCards takes no skip or limit, so the whole list arrives with the first page, and every
    // later page gets an empty list.
    override fun getRemoteData(skip: Int, limit: Int, response: Response<List<PaymentCard>>) {
        if (skip == 0) {
            if (availableCredit == null) {
                // A failed balance call counts as zero credit, so the cards still load and the
                // credit row stays hidden.
                paymentService.getBalance(Response({
                    setAvailableCredit(it.paperclipCredit)
                    getCards(response)
                }, {
                    setAvailableCredit(0.0)
                    getCards(response)
                }))
            } else {
                getCards(response)
            }
            return
        }

        response.onResponse(listOf())
    }

    private fun getCards(response: Response<List<PaymentCard>>) {
        paymentService.getCards(
            Response({ data ->
                response.onResponse(data)

                val card = (param?.onlinePayment as? OnlinePaymentWithCard)?.card
                (selectedCard?.id ?: card?.id ?: data.firstOrNull { it.isDefault }?.id)?.let { onRowSelect(it) }
                setConfirmEnabled()
            }, response.onError)
        )
    }

    override fun onSelectionChanged() {
        // Rebinding is needed because the checkbox state is read only in setRowData.
        recyclerViewManager?.notifyDataSetChanged()
        setConfirmEnabled()
    }

    internal fun addCard() {
        navigable.buyNowPaymentMultipleCardFragmentAddCard(this, selectedCredit)
    }


    // region Layout

    private fun setupConfirm() {
        btnNext.text = stringFromResId(R.string.buy_now_payment_choose_card_confirm)
        btnNext.setOnClickListener {
            if (useCreditWithoutCard)
                // When useCreditWithoutCard is true, selectedCredit is non-null, because a null
                // credit gives -1.0. If no card is selected otherwise, the tap does nothing.
                navigable.buyNowPaymentMultipleCardFragmentDidFinish(this, OnlinePaymentWithCredit(selectedCredit!!))
            else
                selectedCard?.let { navigable.buyNowPaymentMultipleCardFragmentDidFinish(this, OnlinePaymentWithCard(it, selectedCredit)) }
        }
    }
    
    private fun setupCredit() {
        vCredit.findViewById<TextView>(R.id.tvTitle).text = stringFromResId(R.string.buy_now_payment_use_credit_header)
        vCredit.findViewById<ImageView>(R.id.ivInfo).visibleOrGone(true)
        vCredit.findViewById<ImageView>(R.id.ivInfo).setOnClickListener {
            Dialogs.showBuyNowCredit(requireContext())
        }
        // Posted, so the checked state is set after the current view setup finishes.
        vCredit.findViewById<IncludedCheckBox>(R.id.checkBox).post {
            vCredit.findViewById<IncludedCheckBox>(R.id.checkBox).isChecked = selectedCredit != null
        }
        // Invisible rather than gone, so the card area keeps its space when credit alone pays.
        vCards.visibleOrInvisible(!useCreditWithoutCard)

        vCredit.findViewById<IncludedCheckBox>(R.id.checkBox).isClickable = false
        vCredit.setOnClickListener {
            // Tapping while checked removes the credit and may show the cards again. Tapping while
            // unchecked asks the host to choose an amount.
            if (vCredit.findViewById<IncludedCheckBox>(R.id.checkBox).isChecked) {
                selectedCredit = null
                vCredit.findViewById<IncludedCheckBox>(R.id.checkBox).isChecked = false
                vCards.visibleOrInvisible(!useCreditWithoutCard)
                setConfirmEnabled()
                return@setOnClickListener
            }

            // Nothing happens until the balance is known.
            availableCredit?.let {
                val totalPrice = param!!.totalPrice

                navigable.buyNowPaymentMultipleCardFragmentChooseCredit(this, totalPrice, availableCredit ?: 0.0)
            }
        }

        // When the balance arrived before this setup ran, it is applied again to the views just
        // set up.
        availableCredit?.let { setAvailableCredit(it) }
    }

    private fun setAvailableCredit(credit: Double) {
        availableCredit = credit
        val currency = ItemUtils.formatPrice(credit, showCurrencySymbol = false)
        // The credit row shows only for a positive balance, so 0.0 from a failed fetch hides it.
        vCredit.visibleOrGone(credit > 0, true)
        vCredit.findViewById<TextView>(R.id.tvDescription).text = stringFromResId(R.string.buy_now_payment_use_credit_description, currency)
    }

    private fun setConfirmEnabled() {
        // Confirm is enabled by a selected card or by credit that covers the total on its own.
        btnNext.setEnabledAnimated(selectedCard != null || useCreditWithoutCard)
    }

    // endregion
}
