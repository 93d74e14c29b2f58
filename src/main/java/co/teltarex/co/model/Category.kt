/*
 * Category is a tree node whose `categories` list holds its children, while `parentId` links a
 * node back to its parent. The companion functions search the tree that `all` reads from the user
 * manager: they look up a node by id, walk the `parentId` links up to build its ancestor list, and
 * join the names into a path. `writeToParcel` and `CREATOR` must agree on one field order: a
 * presence flag, then the child count and each child, then id, name, imageUrl and parentId.
 */
package co.teltarex.co.model

import android.os.Parcel
import android.os.Parcelable
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.interfaces.IHasIdIHasName

data class Category(
    val categories: List<Category>? = null,
    override val id: String = "",
    val name: String = "",
    val imageUrl: String? = null,
    val parentId: String? = null
) : IHasIdIHasName, Parcelable {

    /**
     * Direct children come first, then every deeper descendant; e.g. children B and C, where B has
     * child D, give [B, C, D].
     */
    fun getAllChildCategories(): List<Category> {
        return listOf(
            categories.orEmpty(),
            categories?.flatMap { it.getAllChildCategories() }.orEmpty()
        ).flatten()
    }

    override val named: String
        get() = name

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The 1/0 flag keeps a null list apart from an empty one; `createFromParcel` reads this
        // flag first.
        if (categories != null) {
            parcel.writeInt(1)
            parcel.writeInt(categories.size)
            for (item in categories) {
                // Each child is written with this same layout, so the nested tree can be read back
                // recursively.
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(imageUrl)
        parcel.writeString(parentId)
    }

    override fun describeContents(): Int = 0

    companion object {
        val all: List<Category>
            get() = Manager.get(IUserManager::class.java).categories

        /**
         * The id is matched on the current level first, and only then in each child list in order;
         * the first match wins. The result is null when nothing matches.
         */
        fun getCategory(id: String, categories: List<Category> = all): Category? {
            categories.filter { it.id == id }
                .also {
                    if (it.isNotEmpty()) {
                        return it.first()
                    }
                }

            categories.forEach {
                if (it.categories != null) {
                    val c = getCategory(id, it.categories)
                    if (c != null) {
                        return c
                    }
                }
            }

            return null
        }

        fun getParentsOf(category: Category): List<Category> {
            if (category.parentId == null) {
                return listOf()
            }

            // The lookup searches `all`; if the parent id is not found there, the walk stops and
            // returns an empty list.
            val parent = this.getCategory(category.parentId) ?: return listOf()

            // The root comes first and the direct parent last.
            return getParentsOf(parent) + listOf(parent)
        }

        fun getFullPath(category: Category): String {
            var path = ""
            // E.g. ancestors Root and Sub, with category Leaf, give "Root > Sub > Leaf".
            getParentsOf(category).forEach { path += "${it.name} > " }

            path += category.name

            return path
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Category> = object : Parcelable.Creator<Category> {
            override fun createFromParcel(parcel: Parcel): Category {
                return Category(
                    if (parcel.readInt() != 0) {
                        val size = parcel.readInt()
                        val subCategories = ArrayList<Category>(size)
                        // The loop counts down the size it read and calls itself once for each
                        // child.
                        var i = size
                        while (i != 0) {
                            subCategories.add(createFromParcel(parcel))
                            i--
                        }
                        subCategories
                    } else {
                        null
                    },
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Category?> {
                return arrayOfNulls(size)
            }
        }
    }
}
