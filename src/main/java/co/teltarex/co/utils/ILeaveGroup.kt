/*
 * Adds a leave-group flow to any AsyncHandleable. A confirmation dialog comes first. Confirming
 * starts an async phase. Admins fetch the admin list first and leave only if more than one admin
 * is returned. Otherwise the phase ends with a toast. Implementers supply onGroupLeft, which runs
 * when the leave request responds.
 */
package co.teltarex.co.utils

import android.content.Context
import co.teltarex.co.R
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.AsyncHandleable
import co.teltarex.co.model.Group
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.User
import co.teltarex.co.net.Service
import co.teltarex.co.net.abstract_.IGroupService
import co.teltarex.co.view.dialogs.Dialogs

interface ILeaveGroup : AsyncHandleable {

    fun leaveGroup(context: Context, group: Group) {
        Dialogs.show(context,
                header = R.string.group_leave_alert_header.stringFromResId(),
                description = R.string.group_leave_alert_description.stringFromResId(),
                leftButton = NamedFun(R.string.cancel.stringFromResId()) {},
                rightButton = NamedFun(R.string.confirm.stringFromResId()) {
                    val service = Service.get(IGroupService::class.java)
                    // Deferred so the admin and non-admin branches share one leave request.
                    val leave = {
                        service.leave(group.id, safeResponse<Unit> {
                            // The async phase is finished before onGroupLeft runs.
                            finishAsync()
                            onGroupLeft()
                        })
                    }

                    startAsync {
                        // An admin may only leave if at least one other admin remains
                        if (group.isAdmin)
                            service.getAdmins(group.id, 0, safeResponse<List<User>> {
                                // With one or zero admins returned, the request is refused.
                                if (it.size > 1)
                                    leave()
                                else {
                                    // This branch must end the async phase itself, since leave
                                    // never runs here.
                                    finishAsync()
                                    toast(R.string.group_leave_admin_fail.stringFromResId())
                                }
                            })
                        else leave()
                    }
                }
        )
    }

    /**
     * Called from the leave response callback, after finishAsync.
     */
    fun onGroupLeft()

}
