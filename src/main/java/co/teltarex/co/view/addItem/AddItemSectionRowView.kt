/*
 * Builds one row of a section, showing a title and a value text, with an optional info icon. Every
 * setter returns the same view, so the calls can be chained while building the row.
 */
package co.teltarex.co.view.addItem

import android.content.Context
import android.text.Spannable
import android.util.AttributeSet
import android.widget.FrameLayout
import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.utils.TextUtils
import kotlinx.android.synthetic.main.view_text_text.view.*

class AddItemSectionRowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        inflate(context, R.layout.view_text_text, this)
    }

    fun setTitle(title: String): AddItemSectionRowView {
        tvType.text = title
        return this
    }

    fun setTitle(title: Spannable): AddItemSectionRowView {
        tvType.text = title
        return this
    }

    // Styles the value with the theme's primary text color and the regular font through
    // TextUtils.spannable, then shows it in the title slot.
    fun setTitleValue(value: String): AddItemSectionRowView {
        tvType.text = TextUtils.spannable(
            value,
            color = colorFromAttrId(R.attr.textColorPrimary),
            fontResId = R.font.sofia_pro_regular
        )
        return this
    }

    // Maps true to the yes string and false to the no string, then shows it through
    // setDescription.
    fun setDescriptionBool(bool: Boolean) : AddItemSectionRowView {
        val yesString = stringFromResId(R.string.yes)
        val noString = stringFromResId(R.string.no)
        return setDescription(if (bool) yesString else noString)
    }

    fun setDescription(description: String) : AddItemSectionRowView {
        tvValue.text = description
        return this
    }

    fun setDescription(description: Spannable) : AddItemSectionRowView {
        tvValue.text = description
        return this
    }

    // Makes the info icon visible and runs onClick on each tap; calling this again replaces the
    // earlier listener.
    fun setInfo(onClick: () -> Unit): AddItemSectionRowView {
        ivInfo.visibleOrGone(true)
        ivInfo.setOnClickListener { onClick() }
        return this
    }

}
