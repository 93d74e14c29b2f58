/*
 * Shows a single-choice list of enum options under a header and description, with a cancel button
 * and a report button, and passes the picked option to a subclass. setupUI fills the texts, then
 * wires the bottom buttons, then builds the rows. The picked row index is kept in selected, which
 * is saved and restored across instance state, pre-checks the matching row and decides whether the
 * report button starts enabled. Subclasses supply the title, description, options and what report
 * and cancel do.
 */
package co.teltarex.co.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.getDp
import co.teltarex.co.extension.getPositiveInt
import co.teltarex.co.extension.putPositiveInt
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.interfaces.IHasName
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.ItemListController
import com.google.android.material.card.MaterialCardView

abstract class ReportFragment<TOption, TNavigable, TParam> : BaseFragment<TNavigable, TParam>()
    where TNavigable : INavigable, TOption : Enum<*>, TOption : IHasName {
    //Methods
    override val layoutResourceId: Int = R.layout.fragment_report

    override val actionBarParams: ActionBarParams = ActionBarParams(
        null,
        rightButton = ActionBarParams.Image.createClose()
    )

    /**
     * Index into options of the checked row, or null while nothing is checked.
     */
    private var selected: Int? = null
    /**
     * Assigned in setupContent; the report button's click handler reads it, so setupContent must
     * run before that button can be clicked.
     */
    lateinit var controller: ItemListController

    abstract val title: String
    abstract val description: String
    abstract val options: Array<TOption>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores the selection before setupUI runs, so setupContent can re-check the same row.
        selected = savedInstanceState?.getPositiveInt("selected")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the current selection so it survives recreation, for example after rotation.
        outState.putPositiveInt("selected", selected)
        super.onSaveInstanceState(outState)
    }

    override fun setupUI() {
        super.setupUI()
        setupTexts()
        setupBottom()
        // Runs last so the rows read the selected value that onCreate restored.
        setupContent()
    }

    //Setup UI
    private fun setupTexts() {
        requireView().findViewById<TextView>(R.id.tvHeader).text = title
        requireView().findViewById<TextView>(R.id.tvDescription).text = description
    }

    private fun setupBottom() {
        (requireView().findViewById<View>(R.id.vBottomButtons) as? MaterialCardView)?.cardElevation =
            0f

        requireView().findViewById<View>(R.id.vBottomButtons).findViewById<Button>(R.id.bLeft).text =
            stringFromResId(R.string.cancel)

        requireView().findViewById<View>(R.id.vBottomButtons).findViewById<Button>(R.id.bLeft)
            .setOnClickListener {
                cancel()
            }

        // Starts enabled only when a selection was restored; after that, onCheck toggles it.
        requireView().findViewById<View>(R.id.vBottomButtons).findViewById<Button>(R.id.bRight).isEnabled =
            selected != null

        requireView().findViewById<View>(R.id.vBottomButtons).findViewById<Button>(R.id.bRight).text =
            stringFromResId(R.string.menu_report)
        requireView().findViewById<View>(R.id.vBottomButtons).findViewById<Button>(R.id.bRight)
            .setOnClickListener {
                val checkRows = controller.checkRows
                // Rows were added in the same order as options, so the checked row's position is
                // also its option index. For example, checking the third row gives index 2 and
                // options[2].
                val index = checkRows.indexOf(controller.checkRows.first { it.second.isChecked })
                report(options[index])
            }
    }

    private fun setupContent() {
        controller = ItemListController(requireView().findViewById<LinearLayout>(R.id.vOptions))
        // Single mode lets only one row be checked at a time, which keeps selected to one index.
        controller.checkMode = ItemListController.CheckMode.Single
        // Each row's onCheck enables the report button at full opacity when checked, and dims it
        // to 0.5 when unchecked. It also writes the row's index into selected, or clears it to
        // null.
        options.forEachIndexed { index, option ->
            controller.addCheckRow(
                params = ItemListController.SimpleCheckRowParams(
                    mainText = option.named,
                    isChecked = selected != null && selected == index,
                    onCheck = { checked ->
                        setEnabledAnimated(
                            requireView().findViewById<View>(R.id.vBottomButtons).findViewById<Button>(R.id.bRight),
                            checked
                        )
                        requireView().findViewById<View>(R.id.vBottomButtons)
                            .findViewById<Button>(R.id.bRight).alpha =
                            if (checked) 1f else 0.5f
                        selected = if (checked) index else null
                    }
                ),
                divider = ItemListController.Divider.NONE
            )

            (controller.checkRows[index].first.rootView.layoutParams as LinearLayout.LayoutParams).apply {
                // Fixes each row at 56 dp; reassigning layoutParams on the next line makes the
                // view apply the changed height.
                height = getDp(56)
                controller.checkRows[index].first.rootView.layoutParams = this
            }
        }
    }

    //Report
    abstract fun report(option: TOption)

    //Cancel
    abstract fun cancel()
}
