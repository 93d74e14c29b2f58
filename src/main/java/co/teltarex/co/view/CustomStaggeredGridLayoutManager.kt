/*
 * Staggered grid for RecyclerView lists, taking span count and orientation straight through to
 * StaggeredGridLayoutManager.
 */
package co.teltarex.co.view

import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Without predictive animations, as CustomLinearLayoutManager.
 */
class CustomStaggeredGridLayoutManager(spanCount: Int, orientation: Int) : StaggeredGridLayoutManager(spanCount, orientation) {
    override fun supportsPredictiveItemAnimations() = false
}
