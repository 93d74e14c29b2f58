/*
 * Binds a user circle row through EntityCircle.setupUser, wiring its follow action to the
 * fragment's followUser and its taps to the fragment's onClick.
 */
package co.teltarex.co.fragment.feed.search

import co.teltarex.co.adapter.base.BaseRecyclerAdapter
import co.teltarex.co.adapter.base.ModelAdapterViews
import co.teltarex.co.model.User
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.view.EntityCircle

/**
 * Binds the user circle to the recycler view.
 */
private class UserCircleBinder(val fragment: SearchResultsFragment) : (BaseRecyclerAdapter.BaseViewHolder<ModelAdapterViews.EntityCircle>, IHasId, Int) -> Unit {
    override fun invoke(v: BaseRecyclerAdapter.BaseViewHolder<ModelAdapterViews.EntityCircle>, m: IHasId, i: Int) {
        // The cast throws ClassCastException for non-User models.
        val user = m as User
        // The follow lambda hands its onDone callback straight to followUser, together with the
        // captured user.
        EntityCircle.setupUser(
            user,
            v.views.rootView,
            { onDone -> fragment.followUser(user, onDone) },
            fragment::onClick
        )
    }
}
