/*
 * Shows the category-picking step of the add-item flow and hands the chosen category to the host
 * through Navigable. The chooser view reports picks and un-picks through its onChoose and
 * onUnchoose callbacks. Those callbacks keep pickedCategory and the Next button's enabled state in
 * step. Next forwards the pick, and pickedCategory is saved in the instance-state bundle under
 * "pickedCategory", restored in onCreate and pushed back into the chooser. Param only carries the
 * progress pair shown in the action bar.
 */
package co.teltarex.co.fragment.item.addItem

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.R
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Category
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.synthetic.main.fragment_add_item_pick_category.*

class AddItemPickCategoryFragment : BaseFragment<AddItemPickCategoryFragment.Navigable, AddItemPickCategoryFragment.Param>() {

    // Wraps a Category with a display name and a mutable selection flag; id and categories
    // delegate to the wrapped category, so two models of the same category share an id.
    data class CategoryModel(val category: Category, val name: String, var selected: Boolean = false) : IHasId {
        override val id: String
            get() = category.id

        val categories: List<Category>?
            get() = category.categories
    }

    override val layoutResourceId: Int
        get() = R.layout.fragment_add_item_pick_category

    // Built lazily, so param and navigable are read on first use rather than at construction;
    // close is handled by the host, not by this fragment.
    override val actionBarParams: ActionBarParams by lazy {
        ActionBarParams(
            leftButton = ActionBarParams.Image.createClose { navigable.addItemPickCategoryFragmentDidClose(this) },
            translucentActionBar = true,
            progress = param?.progress
        )
    }

    // Null means nothing is chosen, and Next then does nothing.
    private var pickedCategory: Category? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On first creation the bundle is null, so the pick starts as null.
        pickedCategory = savedInstanceState?.getParcelable("pickedCategory")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("pickedCategory", pickedCategory)

        super.onSaveInstanceState(outState)
    }

    override fun setupUI() {
        super.setupUI()

        setupTexts()
        setupCategories()
        setupOnClickListeners()

        hideOverlayLoading()
    }

    private fun setupCategories() {
        // Choosing enables Next and un-choosing disables it, so the button is enabled only while a
        // pick is held.
        vChooseCategory.onChoose = {
            pickedCategory = it
            btnNext.setEnabledAnimated(true)
        }

        vChooseCategory.onUnchoose = {
            pickedCategory = null
            btnNext.setEnabledAnimated(false)
        }

        // Runs after both callbacks are assigned, so a restored pick is shown in the chooser.
        vChooseCategory.setCategory(pickedCategory)
    }

    private fun setupTexts() {
        vHint.text = R.string.add_item_choose_category_hint.stringFromResId()
    }

    private fun setupOnClickListeners() {
        btnNext.setOnClickListener {
            // Guards taps made while nothing is picked.
            pickedCategory?.let {
                navigable.addItemPickCategoryFragmentDidConfirm(this, it)
            }
        }
    }

    // The progress pair is written as one Serializable and cast back unchecked on read; for
    // example, Pair(2, 5) round-trips as Pair(2, 5).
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
        fun addItemPickCategoryFragmentDidClose(addItemPickCategoryFragment: AddItemPickCategoryFragment)

        fun addItemPickCategoryFragmentDidConfirm(
            addItemPickCategoryFragment: AddItemPickCategoryFragment,
            category: Category
        )
    }
}
