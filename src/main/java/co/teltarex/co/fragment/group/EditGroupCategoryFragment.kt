/*
 * Lets the user choose exactly one category for a group from the full category list, with the
 * group's current category preselected, and then saves that choice. The overridden properties
 * configure the inherited selection screen. On confirm, didConfirm sends the group id and the
 * chosen category's id to the group service inside startAsync. On a successful response it ends
 * the async state, shows a saved message and passes the category to the Navigable.
 */
package co.teltarex.co.fragment.group

import android.os.Parcel
import android.os.Parcelable

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.SelectDataFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Category
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService

class EditGroupCategoryFragment : SelectDataFragment<EditGroupCategoryFragment.Navigable, EditGroupCategoryFragment.Param, Category>() {

    data class Param(val groupId: String, val category: Category) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.run {
                writeString(groupId)
                // The category is written after groupId, and createFromParcel reads in the same
                // order; changing only one side would misread the parcel.
                category.writeToParcel(this, 0)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Param> {
            override fun createFromParcel(`in`: Parcel): Param =
                Param(`in`.readString(), Category.CREATOR.createFromParcel(`in`))

            override fun newArray(size: Int): Array<Param?> = arrayOfNulls(size)
        }
    }

    interface Navigable : INavigable {
        fun editGroupCategoryFragmentDidFinish(editGroupCategoryFragment: EditGroupCategoryFragment, category: Category)
    }

    //region SelectDataFragment

    override val title: String = stringFromResId(R.string.groups_category_title)
    override val data: List<Category> = Category.all
    override val preselectedData: List<Category> by lazy {
        // Lazy because param is read on first access rather than at construction; param must be
        // set by then, or the !! throws.
        listOf(param!!.category)
    }
    override val confirmTextResId: Int = R.string.save
    override val singleCheckMode: Boolean = true

    override fun didConfirm(selectedData: List<Category>) {
        // Only the first selected item is used, so selectedData must not be empty, or first()
        // throws.
        val category = selectedData.first() as Category
        startAsync {
            groupService.editGroupCategory(
                param!!.groupId,
                category.id,
                safeResponse {
                    // The async state ends before the toast and the navigation callback run.
                    finishAsync()
                    toast(stringFromResId(R.string.saved))
                    navigable.editGroupCategoryFragmentDidFinish(this, category)
                }
            )
        }
    }

    //endregion

    //region Service

    private val groupService = Service.get(IGroupService::class.java)

    //endregion

}
