/*
 * Collects a cash amount for an offer on the item passed in Param. setupUI fills the header and
 * item row, wires the listeners, focuses the price field and sets up the bottom bar. Each text
 * change in the price field toggles the primary button and refreshes the formatted total. A
 * primary button press parses the input and passes the amount to the navigable, while the action
 * bar's close button reports that the screen was closed.
 */
package co.teltarex.co.fragment.trading.offers

import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.getFullText
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.showKeyboard
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Item
import co.teltarex.co.utils.ItemUtils
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.entities.row.ItemEntityRow
import co.teltarex.co.view.input.PriceInputView
import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_make_offer_cash.*

class MakeOfferCashFragment: BaseFragment<MakeOfferCashFragment.Navigable, MakeOfferCashFragment.Param>() {
    // item fills the header's item row, and progress is passed unchanged to the action bar.
    @Parcelize
    data class Param(
        val item: Item,
        val progress: Pair<Int, Int>
    ): Parcelable

    interface Navigable : INavigable {
        fun makeOfferCashFragmentDidClose(makeOfferCashFragment: MakeOfferCashFragment)
        /**
         * cash is the price field's text parsed as a Float.
         */
        fun makeOfferCashFragmentDidConfirm(makeOfferCashFragment: MakeOfferCashFragment, cash: Float)
    }

    override val layoutResourceId: Int = R.layout.fragment_make_offer_cash

    override val actionBarParams: ActionBarParams get() {
        // Requires param to be set before the action bar is built, or the !! throws.
        val progress = param!!.progress
        return ActionBarParams(
            progress = progress,
            leftButton = ActionBarParams.Image.createClose {
                navigable.makeOfferCashFragmentDidClose(this)
            },
            hasBottomDivider = true

        )
    }

    override fun setupUI() {
        super.setupUI()

        setupHeader()
        setupItem()
        setupOnClickListeners()
        // Registers the text listener before setupBottom sets the initial disabled state and the
        // zero total.
        setupTextListeners()
        setupPriceField()
        setupBottom()
        setupScroll()
    }

    private fun setupHeader() {
        vHeader.findViewById<TextView>(R.id.tvTitle).text = stringFromResId(R.string.make_offer_cash_amount)
        vHeader.findViewById<TextView>(R.id.tvDescription).text = stringFromResId(R.string.make_offer_cash_hint)
    }

    private fun setupItem() {
        ItemEntityRow(vHeader.findViewById<View>(R.id.itemContainer)).apply {
            set(param!!.item, R.drawable.bg_stroked)
        }
    }

    private fun setupOnClickListeners() {
        vBottomContainer.findViewById<Button>(R.id.btnPrimary).setOnClickListener {
            // The button is enabled only for non-empty text, so empty input never reaches here;
            // toFloat throws NumberFormatException on text that is not a number.
            vPrice.etInput.getFullText().toFloat().also { price ->
                navigable.makeOfferCashFragmentDidConfirm(
                    this,
                    price,
                )
            }
        }
        vPrice.etInput.setOnClickListener {
            // Tapping the field repeats the bottom scroll done during setup.
            setupScroll()
        }
    }

    private fun setupTextListeners() {
        vPrice.setOnTextChanged { price ->
            vBottomContainer.findViewById<Button>(R.id.btnPrimary).run {
                // Empty text disables the button, and any non-empty text enables it.
                setEnabledAnimated(price.isNotEmpty())
                // Input "12.5" is formatted from 12.5, while empty input shows the same zero total
                // that setupBottom sets.
                bottomCash.text = if (price.isNotEmpty()) {
                    ItemUtils.formatPrice(price.toDouble(), false)
                } else {
                    ItemUtils.formatPrice(0.0, false)
                }
            }
        }
    }

    private fun setupPriceField() {
        vPrice.etInput.showKeyboard()
        vPrice.setSize(PriceInputView.Size.Large)
    }

    private fun setupBottom() {
        vBottomContainer.run {
            findViewById<LinearLayout>(R.id.llBaseButtons).visibleOrGone(true)
            findViewById<Button>(R.id.btnPrimary).run {
                visibleOrGone(true)
                text = stringFromResId(R.string.next)
                // Stays disabled until the text listener first sees non-empty input.
                isEnabled = false
            }
        }
        bottomCash.text = ItemUtils.formatPrice(0.0, false)
    }

    // Scrolls to the bottom once the pending layout pass has run
    private fun setupScroll() {
        scrollView.post { scrollView.fullScroll(View.FOCUS_DOWN) }
    }

    // Looked up on each access rather than cached, so it follows the current view hierarchy.
    private val bottomCash: TextView get() = vBottomContainer.findViewById(R.id.tvOfferTotalValue)
}
