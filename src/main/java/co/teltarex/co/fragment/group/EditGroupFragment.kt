/*
 * Builds the group settings screen as a stack of tappable rows. Each row passes the current
 * group's id and the relevant field to the host's Navigable callbacks instead of editing anything
 * itself. setupUI fills an ItemListController in a fixed order, and setPicture relies on the cover
 * row being the first picture row. editGroupImage uploads a newly picked cover through
 * IGroupService and, once the response arrives, shows it from the image cache. Its cache key is
 * saved in the instance state, so setupUI can show the picture again after recreation, and leaving
 * the group reports back through onGroupLeft.
 */
package co.teltarex.co.fragment.group

import android.os.Bundle
import android.os.Handler
import co.teltarex.co.R
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.extension.setCachedImage
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.Category
import co.teltarex.co.model.Group
import co.teltarex.co.model.Location
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.utils.ILeaveGroup
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.ItemListController
import kotlinx.android.synthetic.main.fragment_edit_group.*

class EditGroupFragment : BaseFragment<EditGroupFragment.Navigable, Group>(), ILeaveGroup {

    // Implemented by the host; extending EditGroupLocationFragment.Navigable lets the same host
    // also serve that fragment's callbacks.
    interface Navigable : INavigable, EditGroupLocationFragment.Navigable {
        fun editGroupFragmentOnGetImages(fragment: EditGroupFragment)
        fun editGroupFragmentOnEditName(fragment: EditGroupFragment, groupId: String, name: String)
        fun editGroupFragmentOnEditDescription(fragment: EditGroupFragment, groupId: String, description: String)
        fun editGroupFragmentOnEditPrivacy(fragment: EditGroupFragment, groupId: String, privacy: Group.Privacy)
        fun editGroupFragmentOnEditCategory(fragment: EditGroupFragment, groupId: String, category: Category)
        fun editGroupFragmentOnEditLocation(fragment: EditGroupFragment, groupId: String, location: Location?)
        fun editGroupFragmentOnMembersAdministration(fragment: EditGroupFragment, groupId: String)
        fun editGroupFragmentOnMemberRequests(fragment: EditGroupFragment, groupId: String)
        fun editGroupFragmentOnReportedUsers(fragment: EditGroupFragment, groupId: String)
        fun editGroupFragmentOnInviteMembers(fragment: EditGroupFragment, group: Group)
        fun editGroupFragmentDidLeftGroup(fragment: EditGroupFragment)
    }

    private lateinit var listController: ItemListController

    override val layoutResourceId = R.layout.fragment_edit_group
    override val actionBarParams = ActionBarParams(stringFromResId(R.string.group_edit_info))
    // Reads param with !!, so any access before a Group is supplied throws a NullPointerException;
    // the row lambdas read it only when tapped, so they see the param value at that moment.
    internal val group: Group
        get() = param!!
    // Looked up once, when the fragment instance is constructed.
    private val groupService = Service[IGroupService::class.java]
    // Cache key of a newly picked cover picture, kept across recreation
    private var pictureCacheKey: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null on first creation, so the key stays null and the picture row falls back to the
        // group's thumbnail URL.
        savedInstanceState?.let {
            pictureCacheKey = it.getString("pictureCacheKey")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // May store null; getString then returns null on restore, which keeps the thumbnail path.
        outState.putString("pictureCacheKey", pictureCacheKey)
        super.onSaveInstanceState(outState)
    }

    override fun setupUI() {
        super.setupUI()

        layoutInviteFriends.setOnClickListener { navigable.editGroupFragmentOnInviteMembers(this, group) }

        listController = ItemListController(layoutController)

        // Must remain the first picture row added, because setPicture casts and uses
        // pictureRows[0].
        listController.addPictureRow(createPictureRowParams())
        listController.addSimpleRow(createNameRowParams())
        listController.addSimpleRow(createDescriptionRowParams())
        listController.addSimpleRow(createPrivacyRowParams())
        listController.addSimpleRow(createCategoryRowParams())
        // The BIG divider after the location and reported-users rows splits the list into group
        // info, moderation and the leave action.
        listController.addSimpleRow(createLocationRowParams(), ItemListController.Divider.BIG)
        listController.addSimpleRow(createMembersRowParams())
        listController.addSimpleRow(createMemberRequestRowParams())
        listController.addSimpleRow(createReportedUsersRowParams(), ItemListController.Divider.BIG)
        listController.addSimpleRow(createLeaveGroupRowParams())

        // Runs only after the rows exist, since setPicture needs listController and the picture
        // row; this reapplies a key restored in onCreate.
        pictureCacheKey?.let { setPicture(it) }
    }

    private fun createPictureRowParams(): ItemListController.SimplePictureRowParams {
        return ItemListController.SimplePictureRowParams(
                stringFromResId(R.string.group_change_cover_photo),
                imageUrl = if (pictureCacheKey == null) group.thumbnailUrl else null,
                onRowClick = { navigable.editGroupFragmentOnGetImages(this) }
        )
    }

    private fun createNameRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                stringFromResId(R.string.name),
                onRowClick = { navigable.editGroupFragmentOnEditName(this, group.id, group.name) }
        )
    }

    // A null description is passed on as an empty string, so the callback never receives null.
    private fun createDescriptionRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                stringFromResId(R.string.group_description),
                onRowClick = { navigable.editGroupFragmentOnEditDescription(this, group.id, group.description ?: "") }
        )
    }

    // The stored boolean group.public is turned into a Group.Privacy value before it is handed to
    // the host.
    private fun createPrivacyRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                stringFromResId(R.string.group_privacy),
                onRowClick = { navigable.editGroupFragmentOnEditPrivacy(this, group.id, Group.Privacy.fromBoolean(group.public)) }
        )
    }

    private fun createCategoryRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                stringFromResId(R.string.groups_category_title),
                onRowClick = { navigable.editGroupFragmentOnEditCategory(this, group.id, group.newCategory) }
        )
    }

    // Unlike the other fields, the location can be null and is passed through as is.
    private fun createLocationRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                stringFromResId(R.string.location),
                onRowClick = { navigable.editGroupFragmentOnEditLocation(this, group.id, group.location) }
        )
    }

    private fun createMembersRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                stringFromResId(R.string.group_membership),
                onRowClick = { navigable.editGroupFragmentOnMembersAdministration(this, group.id) }
        )
    }

    private fun createMemberRequestRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                stringFromResId(R.string.group_member_requests),
                onRowClick = { navigable.editGroupFragmentOnMemberRequests(this, group.id) }
        )
    }

    private fun createReportedUsersRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                stringFromResId(R.string.group_reported_users),
                onRowClick = { navigable.editGroupFragmentOnReportedUsers(this, group.id) }
        )
    }

    // leaveGroup comes from ILeaveGroup; requireContext throws if the fragment is not attached
    // when the row is tapped.
    private fun createLeaveGroupRowParams(): ItemListController.SimpleRowParams {
        return ItemListController.SimpleRowParams(
                stringFromResId(R.string.group_leave),
                onRowClick = { leaveGroup(requireContext(), group) }
        )
    }

    // A Handler built without arguments posts to the calling thread's Looper, so the upload starts
    // after the current message is handled. The new picture is shown only in the success callback,
    // after finishAsync, and nothing here sets it if the request never answers.
    fun editGroupImage(cacheKey: String) {
        Handler().post {
            startAsync {
                groupService.editGroupImage(groupId = group.id, cacheKey = cacheKey, response = safeResponse {
                    finishAsync()
                    setPicture(cacheKey)
                })
            }
        }
    }

    // Shows the cached picture in the first (cover) picture row
    internal fun setPicture(imageCacheKey: String) {
        // The key is stored before the image is set, so a later save of the instance state
        // includes it even if the view work fails.
        pictureCacheKey = imageCacheKey
        (listController.pictureRows[0].first as ModelAdapterViews.SimplePictureRow).ivImage.setCachedImage(imageCacheKey)
    }

    // Called by the ILeaveGroup flow once leaving has finished; the host decides what happens to
    // this screen.
    override fun onGroupLeft() {
        navigable.editGroupFragmentDidLeftGroup(this)
    }
}
