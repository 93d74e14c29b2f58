/*
 * A single-choice picker for Item.ConditionType that shows one large button per condition, stacked
 * in vRoot. A tap assigns selected, whose setter restyles the old and new buttons as tertiary and
 * primary and then calls onSelectionChanged, but only when the value actually changes.
 */
package co.teltarex.co.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Space
import co.teltarex.co.R
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.style
import co.teltarex.co.model.Item
import kotlinx.android.synthetic.main.view_choose_condition.view.*

class ChooseConditionView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val inflatedView = View.inflate(context, R.layout.view_choose_condition, this)

    // Built in enum order, so buttons[type.ordinal] is the button for that type.
    private val buttons = Item.ConditionType.values().map { type ->
        Widget.Paperclip.MaterialButton.createLarge(context).also { btn ->
            btn.text = type.named
            setSelected(btn, false)
            btn.setOnClickListener { selected = type }
        }
    }

    var selected: Item.ConditionType? = null
        set(value) {
            // Assigning the current value does nothing and does not call the listener; assigning
            // null clears the highlight and reports null.
            if (value != field) {
                field?.let { setSelected(buttons[it.ordinal], false) }
                value?.let { setSelected(buttons[it.ordinal], true) }

                field = value

                onSelectionChanged?.invoke(value)
            }
        }

    var onSelectionChanged: ((selected: Item.ConditionType?) -> Unit)? = null

    init {
        // Buttons stacked vertically with a 16dp gap between them
        buttons.dropLast(1).forEach {
            val space = Space(context)
            space.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 16.dp)

            inflatedView.vRoot.addView(it)
            inflatedView.vRoot.addView(space)
        }
        // The last button gets no trailing spacer; last() throws if the enum has no values.
        inflatedView.vRoot.addView(buttons.last())
    }

    private fun setSelected(button: Button, selected: Boolean) {
        if (selected) {
            button.style(Widget.Paperclip.Button::primary)
        } else {
            button.style(Widget.Paperclip.Button::tertiary)
        }
    }
}
