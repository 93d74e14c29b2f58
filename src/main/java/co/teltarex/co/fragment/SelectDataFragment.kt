/*
 * Base screen that lists data as check rows in single or any-number mode and hands the checked
 * items to didConfirm. onCreate fills selectedData before setupUI reads it. setupUI then builds
 * one row per item and wires the confirm button. selectionChanged keeps selectedData and the
 * button's enabled state in step with the rows.
 */
package co.teltarex.co.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import co.teltarex.co.R
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.interfaces.IHasDescription
import co.teltarex.co.model.interfaces.IHasIdIHasName
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.ItemListController

abstract class SelectDataFragment<TNavigable: INavigable, TParam, TData: IHasIdIHasName>: BaseFragment<TNavigable, TParam>() {
  abstract val title: String
  /**
   * Read only on a fresh creation; null means nothing starts checked.
   */
  abstract val preselectedData: List<TData>?
  abstract val data: List<TData>
  /**
   * Resource id of the confirm button's label; subclasses may override the default.
   */
  open val confirmTextResId = R.string.save
  abstract val singleCheckMode: Boolean
  abstract fun didConfirm(selectedData: List<TData>)

  override val actionBarParams by lazy {
    ActionBarParams(title)
  }

  override val layoutResourceId = R.layout.fragment_list_control
  /**
   * Holds ids rather than items, so it fits in a Bundle as a string array.
   */
  private var selectedData: List<String> = emptyList()
  /**
   * Assigned in setupUI; rows and selectionChanged must not run before that.
   */
  private lateinit var controller: ItemListController

  // Rows of whichever check-row kind was added in setupUI
  private val rows: List<Pair<ModelAdapterViews, ItemListController.SimpleCheckRowParams>>
    get() = if (controller.checkRows.isNotEmpty()) controller.checkRows else controller.doubleCheckRows

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Restored ids take precedence over preselectedData, so checks survive recreation.
    if (savedInstanceState != null) {
      selectedData = savedInstanceState.getStringArray("selectedData")?.toList() ?: emptyList()
    } else {
      selectedData = preselectedData?.map { it.id } ?: emptyList()
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    // The key must match the one read back in onCreate.
    outState.putStringArray("selectedData", selectedData.toTypedArray())
    super.onSaveInstanceState(outState)
  }

  override fun setupUI() {
    super.setupUI()

    val controlLayout = requireView().findViewById<LinearLayout>(R.id.controlLayout)

    controller = ItemListController(controlLayout)
    controller.checkMode = if (singleCheckMode) ItemListController.CheckMode.Single else ItemListController.CheckMode.Any

    // Rows are added in data order, one per item, so data[index] and rows[index] describe the same
    // item.
    data.forEach {
      val checked = selectedData.contains(it.id)

      // Items that also implement IHasDescription get a two-line row that shows their description.
      when (it) {
        is IHasDescription -> {
          controller.addDoubleCheckRow(
            ItemListController.DoubleCheckRowParams(
              mainText = it.named,
              description = it.description,
              isChecked = checked,
              onCheck = {
                selectionChanged()
              }
            )
          )
        }
        else -> {
          controller.addCheckRow(
            ItemListController.SimpleCheckRowParams(
              mainText = it.named,
              isChecked = checked,
              onCheck = {
                selectionChanged()
              }
            )
          )
        }
      }
    }

    val bottomButtons = requireView().findViewById<View>(R.id.bottomButtons)
    bottomButtons.visibleOrGone(true)
    val button = bottomButtons.findViewById<Button>(R.id.button)
    button.setText(stringFromResId(confirmTextResId))
    // Reads the rows at click time and passes checked items to didConfirm in data order.
    bottomButtons.findViewById<Button>(R.id.button).setOnClickListener {
      val newData = data.filterIndexed { index, _ ->
        rows[index].second.isChecked
      }
      didConfirm(newData)
    }

    // Sets the button's initial state; with nothing preselected it starts disabled.
    selectionChanged()
  }

  private fun selectionChanged() {
    val newData = data.filterIndexed { index, _ ->
      rows[index].second.isChecked
    }
    selectedData = newData.map { it.id }
    val bottomButtons = requireView().findViewById<View>(R.id.bottomButtons)
    val button = bottomButtons.findViewById<Button>(R.id.button)
    // Enabled only when at least one row is checked, e.g. 0 checked disables and 1 enables.
    button.setEnabledAnimated(selectedData.any())
  }
}
