package co.teltarex.co.adapter.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import co.teltarex.co.fragment.base.BaseFragment

/**
 * Base [FragmentStatePagerAdapter] that creates its pages with createItem.
 * Usage in your activity:
BaseFragmentPagerAdapter<MyFragment>(supportFragmentManager, items.size, { pos -> MyFragment() })
 */
open class BaseFragmentPagerAdapter<T:BaseFragment<*,*>>(
        fm: FragmentManager,
        private val count: Int,
        private val createItem: (position: Int) -> BaseFragment<*, *>) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Fixed at construction; a changed item count needs a new adapter.
     */
    override fun getCount() = count

    /**
     * Builds a new fragment on every call. Only the current page is resumed.
     */
    override fun getItem(position: Int): Fragment = createItem(position)
}
