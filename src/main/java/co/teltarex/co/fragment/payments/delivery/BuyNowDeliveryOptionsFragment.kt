/*
 * Lets the user choose between delivery and collection, then reports the choice to the navigable
 * when Next is tapped. setupUI first builds two check rows in the list control layout. Each row's
 * tick changes the shared option field. It then sets up the Next button to send whatever option is
 * current at the moment of the tap.
 */
package co.teltarex.co.fragment.payments.delivery

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.ItemListController
import kotlinx.android.synthetic.main.fragment_list_control.view.*

class BuyNowDeliveryOptionsFragment : BaseFragment<BuyNowDeliveryOptionsFragment.Navigable, Unit>() {
    interface Navigable : INavigable {
        fun buyNowDeliveryOptionsFragmentDidFinish(buyNowDeliveryOptionsFragment: BuyNowDeliveryOptionsFragment, option: Option)
    }

    enum class Option {
        Delivery,
        Collection
    }

    override val actionBarParams: ActionBarParams = ActionBarParams()

    // Starts as Delivery, so the Delivery row is pre-checked. Only the rows' onCheck callbacks
    // change it, and it is read when Next is clicked.
    private var option = Option.Delivery

    override fun setupUI() {
        super.setupUI()
        setupOptions()
        setupConfirm()
    }

    private fun setupOptions() {
        val controller = ItemListController(requireView().controlLayout)
        // The check mode is set before any row is added, so it covers both rows.
        controller.checkMode = ItemListController.CheckMode.Single
        // Each row's initial checked flag comes from comparing option with that row's value, so
        // exactly one of the two rows starts checked.
        controller.addDoubleCheckRow(ItemListController.DoubleCheckRowParams(
                R.string.buy_now_delivery_delivery_title.stringFromResId(),
                R.string.buy_now_delivery_delivery_description.stringFromResId(),
                option == Option.Delivery,
                onCheck = { option = Option.Delivery }),
                ItemListController.Divider.DEFAULT_SPACED)
        controller.addDoubleCheckRow(ItemListController.DoubleCheckRowParams(
                R.string.buy_now_delivery_collection_title.stringFromResId(),
                R.string.buy_now_delivery_collection_description.stringFromResId(),
                option == Option.Collection,
                onCheck = { option = Option.Collection }),
                ItemListController.Divider.NONE)
    }

    private fun setupConfirm() {
        requireView().vNext.visibleOrGone(true)
        requireView().btnNext.isEnabled = true
        requireView().btnNext.text = R.string.buy_now_delivery_confirm.stringFromResId()
        // The lambda reads option at click time rather than at setup, so it reports the row
        // checked most recently.
        requireView().btnNext.setOnClickListener {
            navigable.buyNowDeliveryOptionsFragmentDidFinish(this, option)
        }
    }

    override val layoutResourceId: Int = R.layout.fragment_list_control
}
