/*
 * Lets the user pick stored credits to pay a total price, and shows the amount still left to pay
 * as the selection changes. A child list fragment, built from Param.totalPrice, holds the
 * selection. The base class's bottom button is hidden, and a confirm-info view added to vLayout
 * takes over its label and action. Whenever the child's selection changes, updateRemaining
 * recomputes the remaining total and enables the button. onConfirm sends the available credit and
 * the selected credits to the navigable.
 */
package co.teltarex.co.fragment.payments.payment

import android.os.Parcel
import android.os.Parcelable
import android.text.SpannableString
import android.view.View
import android.widget.LinearLayout
import co.teltarex.co.R
import co.teltarex.co.extension.setColor
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.toMin
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BasePickChoiceFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.NoNavigable
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.SelectedCredit
import co.teltarex.co.utils.ItemUtils
import co.teltarex.co.utils.Navigation
import co.teltarex.co.utils.TextUtils
import kotlinx.android.synthetic.main.view_confirm_info.view.*

class BuyNowChooseCreditsFragment : BasePickChoiceFragment<BuyNowChooseCreditsListFragment, BuyNowChooseCreditsFragment.Navigable, BuyNowChooseCreditsFragment.Param>() {
    // Parcelled as two doubles: totalPrice first, then availableCredit. createFromParcel and
    // writeToParcel must keep this order, or the two values swap.
    data class Param(val totalPrice: Double,
                     val availableCredit: Double) : Parcelable {

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Param> {
                override fun createFromParcel(input: Parcel): Param = Param(
                        input.readDouble(),
                        input.readDouble())

                override fun newArray(size: Int): Array<Param?>{
                    return arrayOfNulls(size)
                }
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeDouble(totalPrice)
            writeDouble(availableCredit)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    interface Navigable: INavigable, NoNavigable {
        fun buyNowChooseCreditsFragmentDidFinish(buyNowChooseCreditsFragment: BuyNowChooseCreditsFragment, selectedCredit: SelectedCredit)
    }

    override val title: String = R.string.buy_now_payment_choose_credit_header.stringFromResId()

    override val listTitle: String? = null

    // Lazy, so param is read on first access of the description. If the fragment was created
    // without a Param, param!! throws.
    override val description: String by lazy {
        R.string.buy_now_payment_choose_credit_description.stringFromResId(
                TextUtils.spannablePrice(param!!.availableCredit))
    }

    override val bottomButton: NamedFun = NamedFun(R.string.buy_now_payment_choose_credit_confirm.stringFromResId(), ::onConfirm)

    // The child receives only totalPrice and shares this fragment's navigable.
    override fun createContentFragment(): BuyNowChooseCreditsListFragment = Navigation.createBaseFragment(BuyNowChooseCreditsListFragment::class,
            BuyNowChooseCreditsListFragment.Param(param!!.totalPrice), navigable)

    // Assigned only when vLayout is found in setupUI. The lines after that block read it
    // unconditionally, so the layout must contain vLayout or they throw
    // UninitializedPropertyAccessException.
    private lateinit var vTotalRemaining: View

    override fun setupUI() {
        super.setupUI()

        view?.findViewById<LinearLayout>(R.id.vLayout)?.let{
            vTotalRemaining = layoutInflater.inflate(R.layout.view_confirm_info, null, false)
            it.addView(vTotalRemaining)
            updateRemaining()
        }

        // Hides the base class's own bottom button. Its label and function are reused on the
        // inserted view's button, so the visible button still runs onConfirm.
        requireView().findViewById<View>(R.id.vBottomButton).visibleOrGone(false)

        vTotalRemaining.button.text = bottomButton.name
        vTotalRemaining.button.setOnClickListener {
            bottomButton.func.invoke()
        }

        // Routes every selection change in the child to updateRemaining. Invoking it once straight
        // away syncs the display with whatever selection the child already holds.
        contentFragment?.let {
            it.selectionChanged = {
                updateRemaining()
            }

            it.selectionChanged?.invoke()
        }
    }

    private fun onConfirm() {
        val selectedCredits = contentFragment!!.getSelectedCredits()
        // If param is null, nothing is reported.
        param?.let {
            navigable.buyNowChooseCreditsFragmentDidFinish(this, SelectedCredit(it.availableCredit, selectedCredits))
        }
    }

    // Example: totalPrice 50.0 with selected credits worth 30.0 and 40.0 gives remaining = 50 - 70
    // = -20.0 before toMin(0.0) is applied. colorEvaluation is true only when remainingMin equals
    // 0.0 exactly, and it selects both the price colour and the formatting.
    private fun updateRemaining() {
        // Confirm is enabled only while at least one credit id is selected.
        vTotalRemaining.button.setEnabledAnimated(!contentFragment!!.selectedIds.isEmpty())

        val remaining = param!!.totalPrice - contentFragment!!.getSelectedCredits().sumByDouble { it.valueAvailable }
        val remainingMin: Double = remaining.toMin(0.0)
        val colorEvaluation = remainingMin == 0.0
        val priceTakeColor = ItemUtils.getPriceColor(colorEvaluation)
        val secondStr = ItemUtils.formatPrice(remainingMin, colorEvaluation, false, true)
        val full = R.string.buy_now_payment_choose_credit_total.stringFromResId(secondStr)
        // The formatted amount is passed separately from the full sentence together with the
        // colour chosen above.
        val spanRemaining = SpannableString(full).setColor(secondStr, priceTakeColor)
        vTotalRemaining.tvInfo.text = spanRemaining
    }
}
