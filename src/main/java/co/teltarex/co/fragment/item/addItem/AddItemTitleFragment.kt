/*
 * Shows the title-and-description step of adding an item. The title input is capped at 70
 * characters, and the description is a multiline field capped at 500. Next is enabled or disabled
 * as the title text becomes non-empty or empty. Closing and confirming are both reported to the
 * navigable. Param carries this step's progress pair through a Parcel.
 */
package co.teltarex.co.fragment.item.addItem

import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.afterTextChanged
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.synthetic.main.fragment_add_item_title.*

class AddItemTitleFragment : BaseFragment<AddItemTitleFragment.Navigable, AddItemTitleFragment.Param>() {

    // Data structure
    data class Param(val progress: Pair<Int, Int>) : Parcelable {
        /**
         * The progress Pair is written as a single Serializable, so createFromParcel must read it
         * back the same way, casting it unchecked to Pair<Int, Int>.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeSerializable(progress)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Param> {
            override fun createFromParcel(parcel: Parcel): Param {
                return Param(parcel.readSerializable() as Pair<Int, Int>)
            }

            override fun newArray(size: Int): Array<Param?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Layout params
    override val layoutResourceId: Int = R.layout.fragment_add_item_title
    // Lazy, so param is read on first access; if param is null at that point, progress is null.
    override val actionBarParams: ActionBarParams by lazy {
        ActionBarParams(
            null, ActionBarParams.Image.createClose { navigable.addItemTitleFragmentDidClose(this) },
            progress = param?.progress
        )
    }

    // Initialization
    override fun setupUI() {
        super.setupUI()
        vInputTitle.etInput.hint = R.string.add_item_title_hint.stringFromResId()
        vInputTitle.setMaxLength(70)

        vInputDescription.etInput.hint = R.string.add_item_description_hint.stringFromResId()
        vInputDescription.setMultiline(true, 200.dp)
        vInputDescription.setMaxLength(500)


        // Configure next action
        vInputTitle.etInput.afterTextChanged { title ->
            btnNext.isEnabled = title.isNotEmpty()
        }
        btnNext.setOnClickListener {
            // A null title text becomes an empty string, while a null description text stays null,
            // matching the nullable description parameter.
            navigable.addItemTitleFragmentDidConfirm(this, vInputTitle.etInput.text?.toString() ?: "", vInputDescription.etInput.text?.toString())
        }
    }

    interface Navigable : INavigable {
        fun addItemTitleFragmentDidClose(addItemTitleFragment: AddItemTitleFragment)

        fun addItemTitleFragmentDidConfirm(addItemTitleFragment: AddItemTitleFragment, title: String, description: String?)
    }

}
