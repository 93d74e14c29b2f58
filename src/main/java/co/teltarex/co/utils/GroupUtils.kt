/*
 * Builds display text for groups and runs confirm-dialog flows for leaving a group and for
 * removing or blocking a member. The text helpers pick public/closed and plural member strings
 * from resources. Each flow shows a two-button dialog whose cancel action does nothing and whose
 * confirm action calls the group service. Removal and blocking drop the user from the list before
 * the request and put them back at their old position if it fails.
 */
package co.teltarex.co.utils

import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.stringQuantityFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.model.Group
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.Response
import co.teltarex.co.model.User
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.view.dialogs.Dialogs

@Suppress("DEPRECATION")
object GroupUtils {

    fun formatDetailDescriptionText(model: Group): String {
        // Detail text is the category name, then the uppercased open/closed label, for example
        // "Sports | PUBLIC".
        var output = "${model.newCategory.name} | "
        output += formatOpenClosedText(model).uppercase()
        return output
    }

    fun formatRowDescriptionText(model: Group): String {
        var output = formatOpenClosedText(model)
        // memberCount both picks the plural form and fills the number, so a count of 1 yields the
        // singular member string.
        output += " | ${
            stringQuantityFromResId(
                R.plurals.member,
                model.memberCount,
                model.memberCount
            )
        }"
        return output
    }

    /**
     * The backticks are needed because public is a Kotlin keyword; any value other than true gives
     * the closed label.
     */
    fun formatOpenClosedText(model: Group): String = when (model.`public`) {
        true -> stringFromResId(R.string.group_public)
        else -> stringFromResId(R.string.group_closed)
    }

    @Deprecated("use ILeaveGroup instead", ReplaceWith("ILeaveGroup"))
    fun leaveGroup(fragment: BaseFragment<*, *>, group: Group, onGroupLeft: (() -> Unit)? = null) {
        Dialogs.show(fragment.context,
            stringFromResId(R.string.group_leave_alert_header),
            stringFromResId(R.string.group_leave_alert_description),
            NamedFun(stringFromResId(R.string.cancel)) {
            },
            NamedFun(stringFromResId(R.string.confirm)) {
                Service.get(IGroupService::class.java).run {
                    // Both the admin and non-admin branches below share this one leave request and
                    // its callbacks.
                    val leave = {
                        this.leave(group.id, Response({
                            // Async state ends before the caller's callback runs and the screen is
                            // popped.
                            fragment.finishAsync()
                            onGroupLeft?.invoke()
                            Navigation.pop(fragment.baseActivity)
                        }, {
                            fragment.handleError(it)
                        }))
                    }

                    fragment.startAsync {
                        when (group.isAdmin) {
                            // An admin may only leave if another admin remains
                            true -> getAdmins(group.id, 0, Response({ admins ->
                                when (admins.size > 1) {
                                    // More than one admin in the returned list means another admin
                                    // remains, so leaving is allowed.
                                    true -> leave()
                                    else -> {
                                        // This admin is the last one, so async state ends without
                                        // leaving and a toast explains why.
                                        fragment.finishAsync()
                                        fragment.toast(stringFromResId(R.string.group_leave_admin_fail))
                                    }
                                }
                            }, {
                                fragment.handleError(it)
                            }), 2)
                            else -> leave()
                        }
                    }
                }
            })
    }

    /**
     * Asks for confirmation, then removes the user from the list at once and calls the service;
     * the list is restored only on error.
     */
    fun removeMember(
        fragment: BaseFragment<*, *>,
        groupId: String,
        user: User,
        position: Int,
        removeData: (User) -> Unit,
        insertData: (User, Int) -> Unit
    ) {
        Dialogs.show(fragment.context,
            stringFromResId(R.string.group_remove_member),
            stringFromResId(R.string.group_remove_member_alert, user.name),
            NamedFun(stringFromResId(R.string.cancel)) {
            },
            NamedFun(stringFromResId(R.string.group_remove_member)) {

                // The list updates before the request, so the row disappears without waiting for
                // the server.
                removeData(user)

                Service.get(IGroupService::class.java).removeMember(groupId, user.id, Response({

                }, {
                    fragment.handleError(it)
                    // On failure the user goes back to the index they came from, undoing the early
                    // removal.
                    insertData(user, position)
                }))
            })
    }

    fun blockMember(
        fragment: BaseFragment<*, *>,
        groupId: String,
        user: User,
        position: Int,
        removeData: (User) -> Unit,
        insertData: (User, Int) -> Unit
    ) {
        Dialogs.show(fragment.context,
            stringFromResId(R.string.group_block_member),
            stringFromResId(R.string.group_block_member_alert, user.name),
            NamedFun(stringFromResId(R.string.cancel)) {
            },
            NamedFun(stringFromResId(R.string.group_block_member)) {

                // As with removal, the row is dropped before the block request is sent.
                removeData(user)

                Service.get(IGroupService::class.java).blockUser(groupId, user.id, Response({

                }, {
                    fragment.handleError(it)
                    // A failed block reinserts the user at their original position.
                    insertData(user, position)
                }))
            })
    }
}
