/*
 * Lets the user choose how to pay a buy-now total passed in through Param: online, cash, or
 * account credit, either alone or together with online payment. setupUI builds the rows in a fixed
 * order: the credit row first, hidden until a balance is known, then the online and cash rows,
 * then the confirm button. The fields option and selectedCredit are the shared state. The
 * selectedCredit setter drops an option that no longer fits, setOptions hides rows that no longer
 * apply, and setConfirmEnabled gates the button. Choosing an amount of credit is handed to the
 * Navigable host, and selectedCredit is public so a caller can assign the result.
 */
package co.teltarex.co.fragment.payments.payment

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.putEnum
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.toEnum
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Balance
import co.teltarex.co.model.Response
import co.teltarex.co.model.SelectedCredit
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.utils.ItemUtils
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.IncludedCheckBox
import co.teltarex.co.view.ItemListController
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.showBuyNowCredit

class BuyNowPaymentOptionsFragment :
    BaseFragment<BuyNowPaymentOptionsFragment.Navigable, BuyNowPaymentOptionsFragment.Param>() {

    /**
     * The Parcel constructor must read fields in the same order writeToParcel writes them; here
     * that is the single double totalPrice.
     */
    data class Param(
        val totalPrice: Double
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeDouble(this.totalPrice)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Param> = object : Parcelable.Creator<Param> {
                override fun createFromParcel(parcel: Parcel): Param {
                    return Param(parcel)
                }

                override fun newArray(size: Int): Array<Param?> {
                    return arrayOfNulls(size)
                }
            }
        }

        private constructor(parcel: Parcel) : this(
            totalPrice = parcel.readDouble()
        )
    }

    enum class Option {
        Online, Cash
    }

    interface Navigable : INavigable {
        fun buyNowPaymentOptionsFragmentDidFinish(
            buyNowPaymentOptionsFragment: BuyNowPaymentOptionsFragment,
            option: Option,
            selectedCredit: SelectedCredit?
        )

        fun buyNowPaymentOptionsFragmentDidFinish(
            buyNowPaymentOptionsFragment: BuyNowPaymentOptionsFragment,
            selectedCredit: SelectedCredit
        )

        fun buyNowPaymentOptionsFragmentChooseCredit(
            buyNowPaymentOptionsFragment: BuyNowPaymentOptionsFragment,
            totalPrice: Double,
            availableCredit: Double
        )
    }

    override val actionBarParams = ActionBarParams(leftButtonGone = true)
    private val paymentService = Service.get(IPaymentService::class.java)

    private var option: Option? = null

    /**
     * Assigning non-null credit always clears a Cash choice, and clears any other choice only when
     * the credit covers the total. For example, with a total of 50 and Online chosen, credit of 30
     * keeps Online, while credit of 50 clears it. Assigning null leaves option unchanged. The
     * setter reads param!!, so param must already be set before any non-null assignment.
     */
    var selectedCredit: SelectedCredit? = null
        set(value) {
            if (value != null) {
                if (option != Option.Cash && value.value >= param!!.totalPrice) option = null
                else if (option == Option.Cash) option = null
            }

            field = value
        }


    /**
     * Null means the balance is not known yet or failed to load; didLoadCredit treats null and 0.0
     * the same way.
     */
    private var availableCredit: Double? = null
    private lateinit var controller: ItemListController
    private lateinit var rowOnline: ModelAdapterViews.DoubleCheckRow
    private lateinit var rowCash: ModelAdapterViews.DoubleCheckRow
    private lateinit var rowCredit: ModelAdapterViews.DoubleCheckRow
    private lateinit var dividerCredit: View
    private lateinit var dividerOnline: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When state was saved, a missing balance comes back as 0.0, because onSaveInstanceState
        // stores null that way, and the credit row then stays hidden.
        availableCredit = savedInstanceState?.getDouble("availableCredit")
        selectedCredit = savedInstanceState?.getParcelable("selectedCredit")
        // option is restored after selectedCredit, so the setter's clearing runs while option is
        // still null and cannot discard the restored choice.
        option = savedInstanceState?.getString("option")?.toEnum(Option::class)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putDouble("availableCredit", availableCredit ?: 0.0)
        outState.putParcelable("selectedCredit", selectedCredit)
        outState.putEnum("option", option)
        super.onSaveInstanceState(outState)
    }

    override val layoutResourceId = R.layout.fragment_list_control


    /**
     * controller must exist before setupCredit, which adds its divider through it. The credit row
     * is added to the layout first, so it sits above the online and cash rows.
     */
    override fun setupUI() {
        super.setupUI()
        controller = ItemListController(requireView().findViewById<LinearLayout>(R.id.controlLayout))

        setupCredit()
        setupOptions()
        setupConfirm()
    }

    private fun setupOptions() {
        controller.checkMode = ItemListController.CheckMode.Single

        rowOnline = controller.addDoubleCheckRow(
            ItemListController.DoubleCheckRowParams(
                R.string.buy_now_payment_choose_online_header.stringFromResId(),
                R.string.buy_now_payment_choose_online_description.stringFromResId(),
                isChecked = option == Option.Online,
                hasInfoIcon = true,
                onInfoIconTap = { showOnlineDialog() },
                onCheck = {
                    option = Option.Online
                    setConfirmEnabled()
                }),
            ItemListController.Divider.NONE
        )
        // This divider belongs to the online row, and setOptions shows or hides it together with
        // that row.
        dividerOnline = controller.addDivider(ItemListController.Divider.DEFAULT_SPACED)!!

        rowCash = controller.addDoubleCheckRow(
            ItemListController.DoubleCheckRowParams(
                R.string.buy_now_payment_choose_cash_header.stringFromResId(),
                R.string.buy_now_payment_choose_cash_description.stringFromResId(),
                isChecked = option == Option.Cash,
                hasInfoIcon = true,
                onInfoIconTap = { showCashDialog() },
                onCheck = {
                    option = Option.Cash
                    setConfirmEnabled()
                }),
            ItemListController.Divider.NONE
        )

        // Hides rows that do not fit a restored selectedCredit before the user sees them.
        setOptions()
    }

    private fun showOnlineDialog() {
        Dialogs.showBottom(
            requireContext(),
            R.string.buy_now_payment_choose_online_popup_header.stringFromResId(),
            R.string.buy_now_payment_choose_online_popup_description.stringFromResId()
        )
    }

    private fun showCashDialog() {
        Dialogs.showBottom(
            requireContext(),
            R.string.buy_now_payment_choose_cash_popup_header.stringFromResId(),
            R.string.buy_now_payment_choose_cash_popup_description.stringFromResId()
        )
    }

    private fun setupCredit() {
        // Unlike the option rows, the credit row is built directly and appended to the same layout
        // rather than added through the controller. It starts hidden.
        rowCredit = ModelAdapterViews.DoubleCheckRow(requireView().findViewById<LinearLayout>(R.id.controlLayout))
        rowCredit.rootView.visibleOrGone(false)

        requireView().findViewById<LinearLayout>(R.id.controlLayout).addView(rowCredit.rootView)
        dividerCredit = controller.addDivider(ItemListController.Divider.DEFAULT_SPACED)!!
        dividerCredit.visibleOrGone(false)

        // Shows the restored balance at once, then refreshes it from the service. A failed request
        // passes null, which hides the row.
        didLoadCredit(availableCredit = availableCredit)
        paymentService.getBalance(Response<Balance>({
            didLoadCredit(it.paperclipCredit)
        }, {
            didLoadCredit(null)
        }))
    }

    /**
     * Stores the balance and shows the credit row only for a positive amount. For example, 12.5
     * shows the row with the formatted price in its description, while null, zero or a negative
     * amount hides it.
     */
    private fun didLoadCredit(availableCredit: Double?) {
        this.availableCredit = availableCredit

        val vCredit = rowCredit.rootView
        if (availableCredit != null && availableCredit != 0.0) {
            val price = ItemUtils.formatPrice(availableCredit, false, true)
            vCredit.visibleOrGone(availableCredit > 0.0, animated = true)
            dividerCredit.visibleOrGone(availableCredit > 0.0, animated = true)

            vCredit.findViewById<TextView>(R.id.tvTitle)!!.text =
                R.string.buy_now_payment_use_credit_header.stringFromResId()
            vCredit.findViewById<TextView>(R.id.tvDescription)!!.text =
                R.string.buy_now_payment_use_credit_description.stringFromResId(price)

            vCredit.findViewById<ImageView>(R.id.ivInfo).visibleOrGone(true)
            vCredit.findViewById<ImageView>(R.id.ivInfo).setOnClickListener {
                Dialogs.showBuyNowCredit(requireContext())
            }


            // The checkbox does not take taps, so every tap goes to the row. A checked row clears
            // the credit and restores the option rows. An unchecked row asks the host to choose an
            // amount of credit and does not tick the box itself.
            vCredit.findViewById<IncludedCheckBox>(R.id.checkBox).isClickable = false
            vCredit.setOnClickListener {
                if (vCredit.findViewById<IncludedCheckBox>(R.id.checkBox).isChecked) {
                    vCredit.findViewById<IncludedCheckBox>(R.id.checkBox).isChecked = false
                    selectedCredit = null
                    setOptions()
                    setConfirmEnabled()
                } else {
                    navigable.buyNowPaymentOptionsFragmentChooseCredit(
                        buyNowPaymentOptionsFragment = this,
                        totalPrice = param!!.totalPrice,
                        availableCredit = availableCredit
                    )
                }
            }
            // The box's checked state follows selectedCredit, not taps. The update is posted, so
            // it runs after the view's pending work on the UI thread.
            vCredit.findViewById<IncludedCheckBox>(R.id.checkBox).post {
                vCredit.findViewById<IncludedCheckBox>(R.id.checkBox).isChecked =
                    selectedCredit != null
            }
        } else {
            vCredit.visibleOrGone(false, animated = true)
            dividerCredit.visibleOrGone(false, animated = true)
        }
    }

    /**
     * Sets up the confirm button and its initial enabled state from the current option and credit.
     */
    private fun setupConfirm() {
        requireView().findViewById<View>(R.id.vNext).visibleOrGone(true)
        requireView().findViewById<View>(R.id.vNext).findViewById<Button>(R.id.btnNext).text =
            R.string.buy_now_payment_choose_confirm.stringFromResId()

        setConfirmEnabled()
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            // A chosen option takes precedence and is reported together with any credit. Credit
            // alone is reported through the two-argument callback. If neither is set, a tap does
            // nothing; setConfirmEnabled also disables the button in that case.
            when {
                option != null -> navigable.buyNowPaymentOptionsFragmentDidFinish(
                    buyNowPaymentOptionsFragment = this,
                    option = option!!,
                    selectedCredit = selectedCredit
                )
                selectedCredit != null -> navigable
                    .buyNowPaymentOptionsFragmentDidFinish(
                        buyNowPaymentOptionsFragment = this,
                        selectedCredit = selectedCredit!!
                    )
            }
        }
    }

    /**
     * With a total of 50, no credit shows both rows. Credit of 20 shows only online, because cash
     * cannot be combined with credit. Credit of 50 hides both rows, leaving credit alone to pay.
     */
    private fun setOptions() {
        val cOnline = selectedCredit == null || selectedCredit!!.value < param!!.totalPrice
        val cCash = selectedCredit == null

        rowCash.rootView.visibleOrGone(cCash, animated = true)
        rowOnline.rootView.visibleOrGone(cOnline, animated = true)
        dividerOnline.visibleOrGone(cOnline, animated = true)
    }

    private fun setConfirmEnabled() {
        fun getEnabled() = when {
            // Without an option, the button is enabled only when the credit covers the total. For
            // example, credit of 50 against a total of 50 enables it, while no credit compares 0.0
            // and disables it.
            option == null -> (selectedCredit?.value ?: 0.0) >= param!!.totalPrice
            else -> true
        }

        requireView().findViewById<Button>(R.id.btnNext).setEnabledAnimated(getEnabled())
    }
}
