/*
 * Lets the user pick an item condition during the add-item flow and passes the choice to a
 * Navigable host. The choice lives in condition: onCreate reads it from the saved bundle and
 * onSaveInstanceState writes it back, so it survives recreation. setupButtons then shows it in
 * vCondition and keeps btnNext enabled only while a condition is selected. Confirming sends the
 * non-null condition to navigable, and the action bar's close button reports closing.
 */
package co.teltarex.co.fragment.item.addItem

import android.os.Bundle
import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.putEnum
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.toEnum
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Item
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_add_item_condition.*

class AddItemConditionFragment : BaseFragment<AddItemConditionFragment.Navigable, AddItemConditionFragment.Param>() {
	// Null until the user picks a condition; while it is null, tapping btnNext sends nothing.
	private var condition: Item.ConditionType? = null

	override val actionBarParams: ActionBarParams by lazy {
		ActionBarParams(
			leftButton = ActionBarParams.Image.createClose { navigable.addItemConditionFragmentDidClose(this) },
			translucentActionBar = true,
			progress = param?.progress,
		)
	}

	override val layoutResourceId: Int
		get() = R.layout.fragment_add_item_condition

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// On a first launch there is no bundle, so condition stays null.
		condition = savedInstanceState?.getString("condition")?.toEnum(Item.ConditionType::class)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		outState.putEnum("condition", condition)
		super.onSaveInstanceState(outState)
	}

	override fun setupUI() {
		super.setupUI()
		setupButtons()
	}

	private fun setupButtons() {
		// Each change of selection both enables or disables btnNext and updates condition, so the
		// saved state matches what the view shows.
		vCondition.onSelectionChanged = {
			btnNext.setEnabledAnimated(it != null)
			condition = it
		}
		// Assigned after the listener is installed so that a restored condition is shown in the
		// view again.
		vCondition.selected = condition
		btnNext.setOnClickListener { condition?.let { navigable.addItemConditionFragmentDidConfirm(this, it) } }
	}

	interface Navigable : INavigable {
		fun addItemConditionFragmentDidClose(addItemConditionFragment: AddItemConditionFragment)
		fun addItemConditionFragmentDidConfirm(
			addItemConditionFragment: AddItemConditionFragment,
			condition: Item.ConditionType
		)
	}

	// progress is passed straight to the action bar as its progress value.
	@Parcelize
	data class Param(val progress: Pair<Int, Int>) : Parcelable
}
