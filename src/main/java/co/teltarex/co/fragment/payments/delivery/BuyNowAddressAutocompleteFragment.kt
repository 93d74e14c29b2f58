/*
 * Lets the user search for a delivery address by typing and pick one of the payment service's
 * suggestions. The nested AddressSearchAutocomplete requests suggestions only for the first page
 * of a non-empty query. It also turns the empty-result row into a link to enter the address by
 * hand. Choosing a suggestion stores it, enables the next button, puts its name in the input and
 * reports it to the navigable straight away. Tapping the next button reports that stored
 * suggestion again.
 */
package co.teltarex.co.fragment.payments.delivery

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.autocomplete.SearchAutocomplete
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.getDp
import co.teltarex.co.extension.hideKeyboard
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.setLeftPadding
import co.teltarex.co.extension.setTopPadding
import co.teltarex.co.extension.showKeyboard
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.AddressSuggestion
import co.teltarex.co.model.Response
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.utils.TextUtils
import co.teltarex.co.view.ActionBarParams
import com.google.android.material.card.MaterialCardView
import kotlinx.android.synthetic.main.fragment_buy_now_address_autocomplete.*
import kotlinx.android.synthetic.main.fragment_buy_now_address_autocomplete.view.*

open class BuyNowAddressAutocompleteFragment : BaseFragment<BuyNowAddressAutocompleteFragment.Navigable, Unit>() {

    // These callbacks tell the host either which suggestion was picked or that the user wants to
    // type the address manually.
    interface Navigable : INavigable {
        fun buyNowAddressAutocompleteFragmentDidFinish(buyNowAddressAutocompleteFragment: BuyNowAddressAutocompleteFragment, addressSuggestion: AddressSuggestion)
        fun buyNowAddressAutocompleteFragmentOnEnterManually(buyNowAddressAutocompleteFragment: BuyNowAddressAutocompleteFragment)
    }

    // This binds the generic search widget to address suggestions. onSelected receives the chosen
    // suggestion, or null.
    class AddressSearchAutocomplete(searchContainer: View, onSelected: (AddressSuggestion?) -> Unit, context: Context) : SearchAutocomplete<AddressSuggestion>(searchContainer, onSelected, context, false) {

        /**
         * The service is looked up on every access rather than kept in a field.
         */
        private val paymentService: IPaymentService
            get() = Service[IPaymentService::class.java]

        /**
         * The fragment sets this. It runs when the empty-result text is tapped, and does nothing
         * while it is null.
         */
        var onEnterManually: (() -> Unit)? = null

        /**
         * Only the first page is ever requested. Skip 0 with text calls the service, while a later
         * page (for example skip 20) or an empty query answers an empty list. As a result, paging
         * stops and a cleared box shows no results.
         */
        override fun getData(search: String, skip: Int, limit: Int, response: Response<List<AddressSuggestion>>) {
            if (skip == 0 && search.isNotEmpty()) {
                paymentService.getAutocompleteAddresses(search, response)
            } else {
                response.onResponse(emptyList())
            }
        }

        /**
         * The footer reuses the empty-result row and styles it through setupEmpty, so it shows the
         * same manual-entry link.
         */
        override fun createFooter(): BaseRecyclerAdapter.BaseSupportView<ModelAdapterViews> = BaseRecyclerAdapter.BaseSupportView.createFooter(ModelAdapterViews.SearchResultEmptyRow::class) {
            setupEmpty(it.views.tvText)
        }

        /**
         * The full message is built with the clickable phrase inserted into it.
         * TextUtils.spannable then marks that phrase with the primary text colour and the given
         * font.
         */
        override fun setupEmpty(textView: TextView) {
            val buttonStr = stringFromResId(R.string.buy_now_delivery_address_autocomplete_enter_manually_clickable)
            val str = stringFromResId(R.string.buy_now_delivery_address_autocomplete_enter_manually, buttonStr)

            textView.text = TextUtils.spannable(
                    str,
                    buttonStr,
                    colorFromAttrId(R.attr.textColorPrimary),
                    R.font.sofia_pro_regular
            )

            (textView.parent as? MaterialCardView)?.setCardBackgroundColor(Color.TRANSPARENT)
            textView.setTopPadding(0)
            textView.setLeftPadding(getDp(8))
            // The whole text view is the click target, not just the highlighted phrase.
            textView.setOnClickListener {
                onEnterManually?.invoke()
            }
        }

    }

    // This is assigned in setupAutocomplete. onPause reads it, so setupUI must have run before the
    // fragment pauses.
    private lateinit var autocomplete: AddressSearchAutocomplete

    // Subclasses can override this to stop the keyboard from opening during setup.
    protected open val showKeyboard = true
    override val actionBarParams = ActionBarParams(leftButton = ActionBarParams.Image.createClose())

    override val layoutResourceId: Int = R.layout.fragment_buy_now_address_autocomplete

    override fun setupUI() {
        setupAutocomplete()
        setupBottom()
    }

    override fun onPause() {
        super.onPause()
        // Drops pending messages with what 0 from the widget's handler, so none of them run while
        // the fragment is paused.
        autocomplete.handler.removeMessages(0)
    }

    // Holds the last suggestion picked. It stays null until a pick is made, and becomes null again
    // if the widget reports null.
    private var selectedAddress: AddressSuggestion? = null

    private fun setupAutocomplete() {
        // The method reference sends every selection to onAddressSelected. The apply block
        // connects the manual-entry link to the navigable.
        autocomplete = AddressSearchAutocomplete(vSearch, this::onAddressSelected, requireContext()).apply {
            onEnterManually = {
                navigable.buyNowAddressAutocompleteFragmentOnEnterManually(this@BuyNowAddressAutocompleteFragment)
            }
        }
        if (showKeyboard) {
            vSearch.vInput.etInput.showKeyboard()
        }
        vSearch.vInput.etInput.hint = stringFromResId(R.string.buy_now_delivery_address_autocomplete_hint)
        vSearch.bSearch.visibleOrGone(false)
    }

    protected open fun setupBottom() {
        btnNext.text = stringFromResId(R.string.buy_now_delivery_address_autocomplete_confirm)
        btnNext.setOnClickListener {
            // A tap with no selection does nothing.
            selectedAddress?.let {
                navigable.buyNowAddressAutocompleteFragmentDidFinish(this, it)
            }
        }
        // Sets the initial state without animation. Later changes go through setEnabledAnimated in
        // onAddressSelected.
        btnNext.isEnabled = selectedAddress != null
    }

    private fun onAddressSelected(address: AddressSuggestion?) {
        selectedAddress = address
        // A null selection disables the button again but leaves the input text and the keyboard
        // unchanged.
        btnNext.setEnabledAnimated(selectedAddress != null)
        selectedAddress?.let { address ->
            vSearch.vInput.etInput.setText(address.name)
            vSearch.vInput.etInput.hideKeyboard()

            // The suggestion is reported as soon as it is picked, so the next button only repeats
            // this same call.
            navigable.buyNowAddressAutocompleteFragmentDidFinish(this, address)
        }
    }

}
