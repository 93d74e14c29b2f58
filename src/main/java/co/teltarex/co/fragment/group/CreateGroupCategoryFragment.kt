/*
 * Group creation's category step shows every Category as a single-choice list with nothing
 * preselected. The confirm button reads "next". Confirming hands the chosen categories to the
 * navigable.
 */
package co.teltarex.co.fragment.group

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.SelectDataFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Category

class CreateGroupCategoryFragment : SelectDataFragment<CreateGroupCategoryFragment.Navigable, Unit, Category>() {

    override val confirmTextResId = R.string.next

    override val data = Category.all

    /**
     * Null means that no category starts checked.
     */
    override val preselectedData: List<Category>? = null

    override val singleCheckMode = true

    override val title = R.string.groups_category_title.stringFromResId()

    /**
     * The choice goes out as a list, even in single-check mode.
     */
    override fun didConfirm(selectedData: List<Category>) {
        navigable.createGroupCategoryFragmentDidFinish(this, selectedData)
    }

    interface Navigable : INavigable {
        fun createGroupCategoryFragmentDidFinish(createGroupCategoryFragment: CreateGroupCategoryFragment, selectedCategories: List<Category>)
    }

}
