/*
 * A reusable form-section view that inflates its own layout into itself, then exposes chainable
 * setters that show, hide or fill the parts of that layout. The parts are a title, a
 * required/optional label, a checkbox, an edit icon, an info icon, a list of rows and a divider.
 * Each setter returns the view itself, so callers can build a section in one chained expression.
 * Every setter except setBottomPadding finds its target by id on each call, so calls can come in
 * any order after construction.
 */
package co.teltarex.co.view.addItem

import android.content.Context
import android.text.Spannable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.setBottomPadding
import co.teltarex.co.extension.setLeftMargin
import co.teltarex.co.extension.setMargins
import co.teltarex.co.extension.setRightMargin
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.utils.TextUtils

class AddItemSectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyle, defStyleRes) {

    /**
     * Inflating with this view as root attaches the layout's contents to it, and the returned view
     * is this FrameLayout itself.
     */
    private var inflatedView: View = View.inflate(context, R.layout.view_add_item_section, this)

    /**
     * The String and Spannable overloads write the same title text view, so the last call wins.
     */
    fun setTitle(title: String) = apply {
        inflatedView.findViewById<View>(R.id.vTop).findViewById<TextView>(R.id.tvTitle).text = title
    }

    fun setTitle(title: Spannable) = apply {
        findViewById<View>(R.id.vTop).findViewById<TextView>(R.id.tvTitle).text = title
    }

    /**
     * The description label holds the required/optional text written by setRequired, so hiding it
     * here hides that text without clearing it.
     */
    fun setHasRequiredView(hasRequiredView: Boolean) = apply {
        findViewById<View>(R.id.vTop).findViewById<TextView>(R.id.tvDescription).visibleOrGone(hasRequiredView)
    }

    /**
     * There are three styles. A warned required section gets the negative color and regular font.
     * An unwarned required section gets the secondary color and light font. An optional section
     * gets the same secondary/light style with the optional string.
     */
    fun setRequired(requirement: AddItemSectionRequirement) = apply {
        val requiredSpannable = when (requirement) {
            is AddItemSectionRequired -> {
                if (requirement.warned) {
                    TextUtils.spannable(
                        R.string.add_item_required.stringFromResId(),
                        R.attr.colorNegative.colorFromAttrId(),
                        R.font.sofia_pro_regular
                    )
                } else {
                    TextUtils.spannable(
                        R.string.add_item_required.stringFromResId(),
                        R.attr.textColorSecondary.colorFromAttrId(),
                        R.font.sofia_pro_light
                    )
                }
            }
            AddItemSectionOptional -> TextUtils.spannable(
                R.string.add_item_optional.stringFromResId(),
                R.attr.textColorSecondary.colorFromAttrId(),
                R.font.sofia_pro_light
            )
        }
        findViewById<View>(R.id.vTop).findViewById<TextView>(R.id.tvDescription).text = requiredSpannable
    }

    fun setHasCheckedView(hasCheckedView: Boolean) = apply {
        findViewById<View>(R.id.vTop).findViewById<CheckBox>(R.id.checkBox).visibleOrGone(hasCheckedView)
    }

    fun setChecked(checked: Boolean) = apply {
        // The checked state is set inside a posted runnable, so it changes after this call returns
        // rather than immediately; two calls in a row apply in the order they were posted.
        findViewById<View>(R.id.vTop).findViewById<CheckBox>(R.id.checkBox).post {
            findViewById<View>(R.id.vTop).findViewById<CheckBox>(R.id.checkBox).isChecked = checked
        }
    }

    fun setHasEditView(hasEditView: Boolean) = apply {
        findViewById<View>(R.id.vTop).findViewById<ImageView>(R.id.ivEdit).visibleOrGone(hasEditView)
    }

    /**
     * The edit icon and the whole options container run the same callback, so tapping any row area
     * behaves like tapping edit.
     */
    fun setOnEditClick(onClick: () -> Unit) = apply {
        findViewById<View>(R.id.vTop).findViewById<ImageView>(R.id.ivEdit).setOnClickListener { onClick() }
        findViewById<LinearLayout>(R.id.vOptions).setOnClickListener { onClick() }
    }

    fun setHasInfoView(hasInfoView: Boolean) = apply {
        findViewById<ImageView>(R.id.ivInfoView).visibleOrGone(hasInfoView)
    }

    fun setOnInfoClick(onClick: () -> Unit) = apply {
        findViewById<ImageView>(R.id.ivInfoView).setOnClickListener { onClick() }
    }

    /**
     * Rows are added in call order, and each gets 8dp above and below once it is attached to the
     * options container.
     */
    fun addRowView(rowView: AddItemSectionRowView) = apply {
        findViewById<LinearLayout>(R.id.vOptions).addView(rowView)
        rowView.setMargins(0, 8.dp, 0, 8.dp)
    }

    /**
     * Zeroing both side margins makes the divider span the full width of the section.
     */
    fun setFullDivider() = apply {
        findViewById<FrameLayout>(R.id.vDivider).setLeftMargin(0)
        findViewById<FrameLayout>(R.id.vDivider).setRightMargin(0)
    }

    fun setHasDivider(hasDivider: Boolean) = apply {
        findViewById<FrameLayout>(R.id.vDivider).visibleOrGone(hasDivider)
    }

    /**
     * The cast holds because inflatedView is this FrameLayout; the padding goes to the first child
     * of the inflated layout, not to this view.
     */
    fun setBottomPadding(padding: Int) = apply {
        (inflatedView as ViewGroup).getChildAt(0).setBottomPadding(padding)
    }
}
