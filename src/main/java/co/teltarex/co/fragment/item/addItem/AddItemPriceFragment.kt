/*
 * Builds the price-entry step of the add-item flow in code rather than XML. Inside the generic
 * content layout, a vertical LinearLayout stacks a styled title above an AddItemPriceView. The
 * price view's confirmed value is forwarded as a Double to the host through Navigable, and the
 * close button likewise reports to the host. No state is saved here, and Param only supplies the
 * progress pair for the action bar.
 */
package co.teltarex.co.fragment.item.addItem

import android.os.Parcel
import android.os.Parcelable
import android.view.ContextThemeWrapper
import android.widget.LinearLayout
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.setFont
import co.teltarex.co.extension.setLayoutParams
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.addItem.AddItemPriceView
import kotlinx.android.synthetic.main.fragment_content.*

class AddItemPriceFragment : BaseFragment<AddItemPriceFragment.Navigable, AddItemPriceFragment.Param>() {

    override val layoutResourceId: Int
        get() = R.layout.fragment_content

    override val actionBarParams: ActionBarParams by lazy {
        ActionBarParams(
            leftButton = ActionBarParams.Image.createClose { navigable.addItemPriceFragmentDidClose(this) },
            translucentActionBar = true,
            progress = param?.progress
        )
    }

    override fun setupUI() {
        super.setupUI()

        val ll = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
        }

        // The style is applied through a ContextThemeWrapper because a view created in code has no
        // XML attributes; with null attrs and defStyleAttr 0, the wrapped theme is the only
        // styling source.
        val title = TextView(
            ContextThemeWrapper(
                requireContext(),
                R.style.Widget_Paperclip_TextView_Screen_Title
            ),
            null,
            0
        ).apply {
            text = R.string.add_item_price_title.stringFromResId()
            // Set after construction, so this font overrides any font from the style.
            setFont(R.font.sofia_pro_semibold)
        }

        val vPrice = AddItemPriceView(requireContext())
        vPrice.setupHint()
        // The Double price from the view goes to the host unchanged; this fragment does no
        // validation of its own.
        vPrice.onConfirm = {
            navigable.addItemPriceFragmentDidComplete(this, it)
        }

        ll.setLayoutParams(true, true)
        title.setLayoutParams(true, false)
        // Only the title gets 16dp side padding; the price view keeps full width.
        title.setPadding(16.dp, 0, 16.dp, 0)

        // A height of 0 with weight 1 makes the price view take all vertical space left under the
        // title.
        vPrice.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0
        ).also {
            it.weight = 1f
            // Keeps a 32dp gap between the title and the price view.
            it.topMargin = 32.dp
        }

        ll.addView(title)
        ll.addView(vPrice)

        // rootView is the container from the fragment_content layout, and the whole stack is
        // attached to it.
        rootView.addView(ll)
    }

    // Uses the same Parcelable scheme as the category step, writing and reading progress as one
    // Serializable.
    data class Param(val progress: Pair<Int, Int>) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeSerializable(progress)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Param> {
            override fun createFromParcel(parcel: Parcel): Param {
                return Param(
                    parcel.readSerializable() as Pair<Int, Int>
                )
            }

            override fun newArray(size: Int): Array<Param?> {
                return arrayOfNulls(size)
            }
        }
    }

    interface Navigable : INavigable {
        fun addItemPriceFragmentDidClose(addItemPriceFragment: AddItemPriceFragment)

        fun addItemPriceFragmentDidComplete(
            addItemPriceFragment: AddItemPriceFragment,
            price: Double
        )
    }
}
