/*
 * Runs a short intro tour: a welcome page nested in vInitial with two buttons, then, after "learn
 * more", a pager of the remaining tour pages with an indicator and a single next button. setupUI
 * builds the welcome page, wires the buttons and then attaches the pager adapter and its page
 * listener. The adapter must be in place before the indicator is bound and before any page change
 * is reported. Every exit (the close icon, the start button, or next on the last page) goes
 * through skip, which hands control back to the host through introFragmentDidFinish.
 */
package co.teltarex.co.fragment.intro

import android.widget.Button
import androidx.viewpager.widget.ViewPager
import co.teltarex.co.R
import co.teltarex.co.adapter.base.BaseFragmentPagerAdapter
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.fragment.base.NoNavigable
import co.teltarex.co.utils.Navigation
import co.teltarex.co.view.ActionBarParams
import kotlinx.android.synthetic.main.fragment_intro.*

class IntroFragment : BaseFragment<IntroFragment.Navigable, Unit>() {

    interface Navigable : INavigable, NoNavigable {
        fun introFragmentDidFinish(introFragment: IntroFragment)
    }

    override val layoutResourceId: Int
        get() = R.layout.fragment_intro
    override val nonSignedUserAccessAllowed: Boolean
        get() = true

    // The close icon ends the tour the same way as the start button, so the user can leave from
    // either screen.
    override val actionBarParams = ActionBarParams(
            leftButton = ActionBarParams.Image.createClose { skip() }
    )

    override fun setupUI() {
        super.setupUI()

        setupWelcome()
        setupButtons()
        setupPages()
    }

    private fun setupWelcome() {
        // The first tour page is shown here, outside the pager, with the same navigable the pager
        // pages receive.
        Navigation.switchNestedFragment(this, R.id.vInitial, IntroPageFragment::class, IntroPageFragment.Param(R.string.intro_tour_header_1, R.string.intro_tour_text_1, R.drawable.ic_intro_1), navigable)
    }

    private fun setupButtons() {
        vConfirmTertiary.findViewById<Button>(R.id.bLeft).text = stringFromResId(R.string.intro_learn_more)
        vConfirmTertiary.findViewById<Button>(R.id.bLeft).setOnClickListener {
            // Swaps the welcome layout for the pager layout: the welcome page and its two buttons
            // are hidden, and the pager, indicator and single next button are shown.
            vInitial.visibleOrInvisible(false, true)
            viewPager.visibleOrInvisible(true, true)
            vpIndicator.visibleOrInvisible(true, true)
            vConfirmTertiary.visibleOrInvisible(false, true)
            vConfirm.visibleOrInvisible(true, true)
        }

        vConfirmTertiary.findViewById<Button>(R.id.bRight).text = stringFromResId(R.string.intro_start)
        vConfirmTertiary.findViewById<Button>(R.id.bRight).setOnClickListener {
            skip()
        }

        vConfirm.findViewById<Button>(R.id.button).text = stringFromResId(R.string.next)
        vConfirm.findViewById<Button>(R.id.button).setOnClickListener {
            // With the four pages from setupPages, next on position 3 (4 - 1) finishes the tour,
            // and on position 2 it moves to 3. With no adapter the count falls back to 0, so the
            // check is against -1 and the pager just advances.
            if (viewPager.currentItem == (viewPager.adapter?.count ?: 0) - 1) {
                skip()
            } else {
                viewPager.setCurrentItem(viewPager.currentItem + 1, true)
            }
        }
    }

    private fun setupPages() {
        // The first tour page is shown on the welcome screen, so the pager holds pages 2 to 5
        viewPager.adapter = BaseFragmentPagerAdapter<IntroPageFragment>(childFragmentManager, 4, {

            when (it) {
                0 -> createPage(R.string.intro_tour_header_2, R.string.intro_tour_text_2, R.drawable.ic_intro_2)
                1 -> createPage(R.string.intro_tour_header_3, R.string.intro_tour_text_3, R.drawable.ic_intro_3)
                2 -> createPage(R.string.intro_tour_header_4, R.string.intro_tour_text_4, R.drawable.ic_intro_4)
                else -> createPage(R.string.intro_tour_header_5, R.string.intro_tour_text_5, R.drawable.ic_intro_5)
            }
        })

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The adapter is set above before this listener is added, so it is present here;
                // the last page shows "start" because next finishes the tour there.
                if (position == viewPager.adapter!!.count - 1) {
                    vConfirm.findViewById<Button>(R.id.button).text = stringFromResId(R.string.intro_start)
                } else {
                    vConfirm.findViewById<Button>(R.id.button).text = stringFromResId(R.string.next)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // The indicator is bound only after the adapter is set, so it has the page count to draw
        // from.
        vpIndicator.setViewPager(viewPager)
    }

    private fun skip() {
        navigable.introFragmentDidFinish(this@IntroFragment)
    }

    private fun createPage(headerResId: Int, descriptionResId: Int, imageResId: Int): IntroPageFragment {
        // Each pager page gets its resource ids through Param and shares this fragment's
        // navigable.
        return Navigation.createBaseFragment(IntroPageFragment::class, IntroPageFragment.Param(headerResId, descriptionResId, imageResId), this.navigable)
    }
}
