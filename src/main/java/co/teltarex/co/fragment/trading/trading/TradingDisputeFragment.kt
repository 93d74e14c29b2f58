/*
 * Lets the user dispute an offer. It shows a fixed header, the offer's item row, and a single-line
 * text input capped at 500 characters. Confirming the input calls disputeOffer inside startAsync
 * with param's id and the typed text. On success, finishAsync is called first, then a success
 * dialog appears whose button reports completion through Navigable. param must be set before
 * setupUI, because both the item row and the request use param!!.
 */
package co.teltarex.co.fragment.trading.trading

import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Offer
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IOfferService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.entities.row.ItemEntityRow
import kotlinx.android.synthetic.main.fragment_trading_dispute.*

class TradingDisputeFragment : BaseFragment<TradingDisputeFragment.Navigable, Offer>() {

    // Called only from the success dialog's button, so the host decides how to close the screen
    // after the user has read the result.
    interface Navigable : INavigable {
        fun tradingDisputeFragmentDidFinish(tradingDisputeFragment: TradingDisputeFragment)
    }

    override val layoutResourceId = R.layout.fragment_trading_dispute
    override val softInputModeAdjustResize = false
    val offerService = Service.get(IOfferService::class.java)

    override val actionBarParams = ActionBarParams(
            null,
            ActionBarParams.Image.createClose()
    )

    override fun setupUI() {
        super.setupUI()

        setupHeader()
        setupItem()
        setupTextInput()
    }

    private fun setupHeader() {
        vHeader.findViewById<TextView>(R.id.tvHeader).text = stringFromResId(R.string.trading_dispute_header)
        vHeader.findViewById<TextView>(R.id.tvDescription).text = stringFromResId(R.string.trading_dispute_description)
    }

    private fun setupItem() {
        val row = ItemEntityRow(vEntity)
        // Throws if the fragment was created without an input.
        row.set(param!!.item)
    }

    private fun setupTextInput() {
        vTextInput.setMaxLength(500)
        // Starts empty, with the hint shown.
        vTextInput.setInput("", stringFromResId(R.string.trading_dispute_hint))
        vTextInput.setMultiline(false)
        vTextInput.setConfirm(stringFromResId(R.string.trading_dispute_confirm), true) { text ->
            startAsync {
                // Only the success callback is handled here; nothing is sent until the user
                // confirms the text.
                offerService.disputeOffer(param!!.id, text, safeResponse {
                    // The async state is finished before the dialog opens, so the user sees the
                    // result with the request already closed out.
                    finishAsync()
                    Dialogs.show(requireContext(),
                            stringFromResId(R.string.trading_dispute_success_header),
                            stringFromResId(R.string.trading_dispute_success_description),
                            NamedFun(stringFromResId(R.string.trading_dispute_success_confirm)) {
                                navigable.tradingDisputeFragmentDidFinish(this)
                            }
                    )
                })
            }
        }
    }
}
