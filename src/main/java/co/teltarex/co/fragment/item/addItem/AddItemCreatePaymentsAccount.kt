/*
 * Reuses the payments-account creation screen inside the add-item flow. After the base UI is set
 * up, it replaces the header title and description with add-item wording, and it reports
 * completion to its own Navigable host.
 */
package co.teltarex.co.fragment.item.addItem

import android.widget.TextView
import android.view.View
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.payments.CreatePaymentsAccountFragment

class AddItemCreatePaymentsAccount :
	CreatePaymentsAccountFragment<AddItemCreatePaymentsAccount.Navigable, Unit>() {
	override fun setupUI() {
		super.setupUI()
		// Runs after super.setupUI() so these texts replace whatever the base screen put in the
		// header.
		view!!.findViewById<View>(R.id.vHeader).findViewById<TextView>(R.id.tvHeader).text =
			R.string.add_item_create_payments_account_header.stringFromResId()
		view!!.findViewById<View>(R.id.vHeader).findViewById<TextView>(R.id.tvDescription).text =
			R.string.add_item_create_payments_account_description.stringFromResId()
	}

	override fun didFinish() {
		navigable.addItemCreatePaymentsAccountDidFinish(this)
	}

	interface Navigable : INavigable {
		fun addItemCreatePaymentsAccountDidFinish(addItemCreatePaymentsAccount: AddItemCreatePaymentsAccount)
	}
}
