/*
 * Shows the user's saved payment cards in a list split into a default section and an others
 * section, loading them from the payment service. Each row has a menu button whose choices make a
 * card the default or delete it; each choice calls the service inside startAsync and, on a
 * successful response, updates the shown list through makeDefaultModel or deleteModel instead of
 * reloading it. Adding a card is handed to the hosting Navigable, from both the footer button and
 * the empty-state button.
 */
package co.teltarex.co.fragment.userProfile.wallet

import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.PaymentCard
import co.teltarex.co.model.Response
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.view.PaymentCardRow
import co.teltarex.co.view.dialogs.Dialogs
import kotlin.reflect.KClass

class WalletPaymentCardsFragment : DefaultableListFragment<PaymentCard, ModelAdapterViews.DoubleCheckImageRow, INavigable, Unit>(), IPage{
    private val paymentService = Service.get(IPaymentService::class.java)

    /**
     * skip and limit are not passed on, so getCards is asked for the whole card list in one
     * request.
     */
    override fun getRemoteDefaultableData(skip: Int, limit: Int, response: Response<List<PaymentCard>>) = paymentService.getCards(response)

    override val headerDefault = stringFromResId(R.string.wallet_payment_cards_default)
    override val headerOthers = stringFromResId(R.string.wallet_payment_cards_other)

    override val viewClass: KClass<ModelAdapterViews.DoubleCheckImageRow> = ModelAdapterViews.DoubleCheckImageRow::class

    override fun setDefaultRowData(views: ModelAdapterViews.DoubleCheckImageRow, model: PaymentCard) {
        views.rootView.setPadding(0.dp, 8.dp, 0.dp, 8.dp)
        PaymentCardRow(views.rootView).set(model)
        // The row's checkbox is used as a menu trigger: its background becomes a dots icon and a
        // tap opens this card's menu.
        views.checkBox.setBackgroundResource(R.drawable.ic_menu_dots_circle)
        views.checkBox.setOnClickListener { showMenu(model) }
    }

    override val emptyDataViewConfiguration = BaseListFragment.EmptyDataViewConfiguration(
        stringFromResId(R.string.wallet_payment_cards_empty_header),
        stringFromResId(R.string.wallet_payment_cards_empty_description),
        stringFromResId(R.string.wallet_payment_cards_empty_button),
        { addCard() }
    )

    override val pageParams = PageParams(this, stringFromResId(R.string.wallet_payment_cards_header), "")

    override var footer: BaseRecyclerAdapter.BaseSupportView<ModelAdapterViews>? = BaseRecyclerAdapter.BaseSupportView.createFooter(ModelAdapterViews.ButtonLeftFooter::class) {vh ->
        vh.views.btnFooter.setText(stringFromResId(R.string.wallet_payment_cards_footer))
        vh.views.btnFooter.setOnClickListener { addCard() }
    }

    /**
     * The cast requires the host to implement Navigable. The flag tells the host whether any cards
     * are already listed, so it is false when the empty-state button is used.
     */
    private fun addCard() = (navigable as Navigable).walletPaymentCardsFragmentAddCard(this, dataCount > 0)

    private fun showMenu(paymentCard: PaymentCard) {
        val makeDefaultOption = NamedFun(
            stringFromResId(R.string.wallet_payment_cards_menu_make_default),
            { makeDefault(paymentCard) }
        )
        val deleteOption = NamedFun(
            stringFromResId(R.string.wallet_payment_cards_menu_delete),
            true,
            { delete(paymentCard) }
        )
        val list = arrayListOf<NamedFun>()
        // A card that is already the default gets no make-default choice, so its menu holds only
        // delete.
        if (!paymentCard.isDefault)
            list.add(makeDefaultOption)
        list.add(deleteOption)
        Dialogs.showListMenu(requireContext(),list)
    }

    private fun makeDefault(paymentCard: PaymentCard){
        startAsync {
            paymentService.makeDefaultCard(paymentCard.id, safeResponse{
                // Once the service reports success, the loading state ends first, then the local
                // list is updated to mark this card as the default.
                finishAsync()
                makeDefaultModel(paymentCard)
            })
        }
    }

    private fun delete(paymentCard: PaymentCard){
        Dialogs.show(requireContext(),
            stringFromResId(R.string.wallet_payment_cards_delete_alert_header),
            stringFromResId(R.string.wallet_payment_cards_delete_alert_description),
            NamedFun(stringFromResId(R.string.cancel), {}),
            NamedFun(stringFromResId(R.string.wallet_payment_cards_delete_alert_confirm), {
                // The service is only called after the user confirms; the cancel choice does
                // nothing.
                startAsync {
                    paymentService.deleteCard(paymentCard.id, safeResponse{
                        finishAsync()
                        deleteModel(paymentCard)
                    })
                }
            })
        )
    }

    /**
     * The host activity or parent must implement this, because addCard casts navigable to it.
     */
    interface Navigable : INavigable{
        fun walletPaymentCardsFragmentAddCard(walletPaymentCardsFragment: WalletPaymentCardsFragment, hasPaymentCards: Boolean)
    }
}
