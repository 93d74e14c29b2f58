/*
 * Lets the user pick favourite categories from toggle buttons and saves the chosen category ids to
 * the user service. All selection state lives in one list. It is seeded in onCreate and read by
 * setupUI to mark each button. Clicks then add to or remove from the list. The save button sends
 * the ids and hands them to the navigable once the request succeeds.
 */
package co.teltarex.co.fragment.userProfile.editProfile

import android.os.Bundle
import android.os.Parcelable
import android.widget.Button

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Category
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IUserService
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.Widget

import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_edit_favourite_categories.*

class EditFavouriteCategoriesFragment : BaseFragment<EditFavouriteCategoriesFragment.Navigable, EditFavouriteCategoriesFragment.Param>() {
    override val layoutResourceId: Int = R.layout.fragment_edit_favourite_categories
    override val actionBarParams: ActionBarParams = ActionBarParams(
        centerText = ActionBarParams.Text(R.string.account_settings_favourite_categories.stringFromResId())
    )

    // onCreate must fill this before setupUI reads it to mark buttons, and onSaveInstanceState
    // writes it out so toggles survive recreation.
    private val selectedCategories: MutableList<Category> = mutableListOf()

    private val userService: IUserService = Service.get(IUserService::class.java)

    interface Navigable : INavigable {
        fun editFavouriteCategoriesFragmentDidFinish(editFavouriteCategoriesFragment: EditFavouriteCategoriesFragment, categories: Array<Int>)
    }

    @Parcelize
    data class Param(val categories: Array<Int>) : Parcelable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // On restore the saved selection takes priority over param, so changes made before
            // recreation are kept; a missing array gives an empty selection.
            selectedCategories.addAll(savedInstanceState.getParcelableArray("selectedCategories")?.toList()?.map { it as Category } ?: listOf())
        } else {
            // Each param id is turned into a string for lookup, and mapNotNull drops ids with no
            // category, so [3, 99] with 99 unknown yields one selected category.
            param!!.categories.mapNotNull { Category.getCategory("${it}") }.forEach { selectedCategories.add(it) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArray("selectedCategories", selectedCategories.toTypedArray())
        super.onSaveInstanceState(outState)
    }

    override fun setupUI() {
        super.setupUI()
        Category.all.forEach { category ->
            Widget.Paperclip.MaterialButton.createMedium(requireContext()).apply {
                text = category.name
                // A button starts selected only if its category is already in the list, and
                // setSelected then gives it the matching style.
                isSelected = selectedCategories.contains(category)
                setSelected(this)
                flCategories.addView(this)
                setOnClickListener {
                    // Flips the button state, restyles it and keeps the list in step, so the list
                    // always mirrors what is shown.
                    isSelected = !isSelected
                    setSelected(this)
                    if (isSelected) selectedCategories.add(category)
                    else selectedCategories.remove(category)
                }
            }
        }
        btnNext.text = R.string.save.stringFromResId()
        btnNext.isEnabled = true
        btnNext.setOnClickListener {
            // The same id array is sent to the service and passed to the navigable, so both see
            // identical values.
            val categories = selectedCategories.map { it.id.toInt() }.toTypedArray()
            startAsync {
                userService.editMiscInfo(favouriteCategories = categories, response = safeResponse {
                    finishAsync()
                    toast(R.string.saved.stringFromResId())
                    // Navigation happens only inside the success response, after finishAsync has
                    // ended the async state.
                    navigable.editFavouriteCategoriesFragmentDidFinish(this, categories)
                })
            }
        }
    }

    // Selected buttons get the primary style and others the tertiary one; callers invoke this
    // after every change to isSelected.
    private fun setSelected(btn: Button) {
        if (btn.isSelected) btn.style(Widget.Paperclip.Button::primary)
        else btn.style(Widget.Paperclip.Button::tertiary)
    }
}
