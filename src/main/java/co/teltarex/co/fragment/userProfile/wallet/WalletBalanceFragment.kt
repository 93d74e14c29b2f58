/*
 * Shows a paged list of credit items under a header that displays the wallet's pending, available
 * and credit amounts, with actions to withdraw or redeem a code. The base list fragment calls
 * getRemoteData for each page. The first page also fetches the balance, stores it in the balance
 * field and asks the adapter to rebind, which reruns setupHeader with the new value. Each header
 * bind wires both sections; while balance is null, only labels, listeners and enabled states are
 * applied. Header actions go to navigable, which must implement Navigable because it is cast to
 * it.
 */
package co.teltarex.co.fragment.userProfile.wallet

import android.view.inputmethod.EditorInfo
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.BaseRecyclerAdapter.BaseViewHolder
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.hideKeyboard
import co.teltarex.co.extension.onDone
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.showKeyboard
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseListFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.IPage
import co.teltarex.co.fragment.base.PageParams
import co.teltarex.co.model.Balance
import co.teltarex.co.model.Credit
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Response
import co.teltarex.co.net.ApiError
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IPaymentService
import co.teltarex.co.utils.TextUtils
import co.teltarex.co.view.Widget
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.showPendingTransactions
import co.teltarex.co.view.dialogs.showWalletCredit
import co.teltarex.co.view.input.PriceInputView
import kotlinx.android.synthetic.main.view_header_wallet_balance.view.*

class WalletBalanceFragment : BaseListFragment<Credit, ModelAdapterViews.CreditRow, INavigable, Unit>(), IPage {

	// Optional hook run after the base UI setup; it stays null unless assigned within this class.
	private var onSetupUI: (() -> Unit)? = null

	override val pageParams = PageParams(
		this,
		stringFromResId(R.string.wallet_balance_title),
		""
	)

	override val viewClass = ModelAdapterViews.CreditRow::class

	internal val paymentService = Service.get(IPaymentService::class.java)
	override val emptyDataViewConfiguration = EmptyDataViewConfiguration(
		"",
		""
	)

	override var header: BaseRecyclerAdapter.BaseSupportView<ModelAdapterViews>? = BaseRecyclerAdapter.BaseSupportView.createHeader(
		ModelAdapterViews.BalanceHeader::class,
		true,
		::setupHeader
	)

	// Stays null until the first page's balance request succeeds; both header setup methods stop
	// before the amount fields while it is null.
	internal var balance: Balance? = null

	interface Navigable :
		INavigable,
		ModelAdapterViews.TransactionRow.Navigable {
		fun walletBalanceFragmentOnWithdraw(fragment: WalletBalanceFragment, balance: Balance)
		fun walletBalanceFragmentOnPendingTransactions(fragment: WalletBalanceFragment)
		fun walletBalanceFragmentOnActivateAccount(fragment: WalletBalanceFragment)
	}

	override fun setupUI() {
		super.setupUI()
		onSetupUI?.invoke()
	}

	// Credit codes are requested for every page, but the balance only when skip is 0. The rebind
	// is posted to the view so it runs on the UI thread after the assignment, refreshing the
	// header with the new amounts.
	override fun getRemoteData(skip: Int, limit: Int, response: Response<List<Credit>>) {
		paymentService.getCreditCodes(skip, limit, response)
		if (skip == 0) {
			paymentService.getBalance(safeResponse { balance = it
				view?.post { recyclerViewManager?.notifyDataSetChanged() } } )
		}
	}

	override fun setRowData(
		viewHolder: BaseViewHolder<out ModelAdapterViews.CreditRow>,
		model: Credit,
		position: Int
	) {
		viewHolder.views.set(model)
	}

	private fun setupHeader(bh: BaseViewHolder<out ModelAdapterViews.BalanceHeader>) {
		setupBalance(bh.views)
		setupCredit(bh.views)
	}

	private fun setupBalance(v: ModelAdapterViews.BalanceHeader) {
		v.vPending.ivLeft.visibleOrGone(false)
		v.vPending.tvMain.text = stringFromResId(R.string.wallet_balance_pending)
		v.vPending.tvDescription.visibleOrGone(true)
		v.vPending.ivRight.setImageResource(R.drawable.ic_info)
		v.vPending.ivRight.setOnClickListener {
			Dialogs.showPendingTransactions(requireContext())
		}
		// A null balance counts as 0.0, so the pending button stays hidden until a positive
		// pending amount arrives.
		v.btnPending.visibleOrGone((balance?.pending ?: 0.0) > 0, true)
		v.btnPending.setOnClickListener {
			(navigable as Navigable).walletBalanceFragmentOnPendingTransactions(this)
		}

		v.vPrice.etInput.isEnabled = false
		v.vPrice.setSize(PriceInputView.Size.Large)

		v.vConfirmBalance.button.text = stringFromResId(R.string.wallet_balance_withdraw)

		// This local copy shadows the field, so the click listener below passes the balance as it
		// was at this bind.
		val balance = balance ?: return
		v.vPending.tvDescription.text = TextUtils.spannablePrice(balance.pending, supportFree = false)
		v.vPrice.etInput.setText(TextUtils.spannablePrice(balance.available, supportFree = false, showCurrencySymbol = false))

		// Example: an available amount of 0.0 leaves withdraw disabled. A positive amount enables
		// it, and a click then either withdraws or asks for account activation, depending on
		// isWithdrawPossible.
		v.vConfirmBalance.button.isEnabled = balance.available > 0

		v.vConfirmBalance.button.setOnClickListener {
			if (balance.isWithdrawPossible) {
				(navigable as Navigable).walletBalanceFragmentOnWithdraw(this, balance)
			} else {
				(navigable as Navigable).walletBalanceFragmentOnActivateAccount(this)
			}
		}
	}

	private fun setupCredit(v: ModelAdapterViews.BalanceHeader) {
		v.vCredit.ivLeft.visibleOrGone(false)
		v.vCredit.tvMain.text = stringFromResId(R.string.wallet_credit_available)
		v.vCredit.tvDescription.visibleOrGone(true)
		v.vCredit.ivRight.setImageResource(R.drawable.ic_info)
		v.vCredit.ivRight.setOnClickListener {
			Dialogs.showWalletCredit(requireContext())
		}

		v.vInputCredit.etInput.hint = stringFromResId(R.string.wallet_credit_hint)
		// Confirm is enabled only while the code field has text.
		v.vInputCredit.setOnTextChanged {
			v.vConfirmCredit.button.setEnabledAnimated(it.isNotEmpty())
		}
		v.vInputCredit.etInput.imeOptions = EditorInfo.IME_ACTION_DONE
		v.vInputCredit.etInput.onDone {
			v.vInputCredit.etInput.hideKeyboard()
		}
		// Sets the initial state from text already in the field, because the header is rebound
		// after the balance loads.
		v.vConfirmCredit.button.isEnabled = !v.vInputCredit.etInput.text.isNullOrEmpty()
		v.vConfirmCredit.button.text = stringFromResId(R.string.wallet_credit_confirm)
		v.vConfirmCredit.button.style(Widget.Paperclip.Button::secondary)
		v.vConfirmCredit.button.setOnClickListener {
			redeemCode(v)
		}

		// The credit amount is filled in only once the balance is known.
		val balance = balance ?: return
		v.vCredit.tvDescription.text = TextUtils.spannablePrice(balance.paperclipCredit, supportFree = false)
	}


	private fun redeemCode(v: ModelAdapterViews.BalanceHeader) {
		// A null text stops here and no request is made.
		val code = v.vInputCredit.etInput.text?.toString() ?: return
		startAsync {
			paymentService.redeem(code, Response(
				{
					// Both callbacks end the async state first, before showing any dialog or
					// error.
					finishAsync()
					Dialogs.show(
						requireContext(),
						stringFromResId(R.string.wallet_credit_redeem_success_dialog_header),
						stringFromResId(R.string.wallet_credit_redeem_success_dialog_description),
						NamedFun(
							name = stringFromResId(R.string.wallet_credit_redeem_dialog_confirm)
						) {
							// After the user confirms success, the code field is cleared and the
							// list manager is asked to refresh.
							v.vInputCredit.etInput.setText("")
							recyclerViewManager?.refreshData()
						}
					)
				},
				{
					finishAsync()
					// Only these five credit-code errors get a dialog with the error's own
					// message; any other error goes to handleError.
					if (it == ApiError.CreditCodeInvalid ||
						it == ApiError.CreditCodeUsed ||
						it == ApiError.CreditCodeInactive ||
						it == ApiError.CreditCodeExpired ||
						it == ApiError.CreditCodeMaxUsageExceeded
					) {
						Dialogs.show(
							requireContext(),
							stringFromResId(R.string.wallet_credit_redeem_failure_dialog_header),
							it.message,
							NamedFun(
								name = stringFromResId(R.string.wallet_credit_redeem_dialog_confirm)
							) {}
						) {
							// The keyboard request is posted so it runs after the current UI work,
							// which puts the user back in the code field to retype.
							v.vInputCredit.etInput.post {
								v.vInputCredit.etInput.showKeyboard()
							}

						}
					} else {
						handleError(it)
					}
				}
			))

		}
	}
}
