/*
 * Builds fragments by reflection and places them in an activity's container or a parent fragment's
 * nested container, with a chosen transition and a back-stack entry. It also starts activities
 * with task flags and transitions, and pops back. The overloads without an input pass Unit, so
 * every fragment path runs createBaseFragment and then navigate. navigate runs each transaction
 * synchronously. pop depends on navigate adding one back-stack entry per fragment shown.
 */
package co.teltarex.co.utils

import android.content.Intent
import android.os.Parcelable
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.FragmentManager
import co.teltarex.co.R
import co.teltarex.co.activity.LoginActivity
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.flowController.MainFlowController
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import kotlin.reflect.KClass
import kotlin.reflect.full.createInstance

object Navigation {

    const val KEY_IS_INNER_NAVIGATION: String = "inner_navigation"
    const val KEY_INNER_NAVIGATION_KEY: String = "inner_navigation_key"
    const val KEY_SETTINGS: String = "inner_navigation_settings"

    /**
     * Picks the custom transaction animations in navigate. NONE adds no custom animations at all.
     */
    enum class Animation {
        HORIZONTAL,
        VERTICAL,
        ALPHA,
        NONE
    }

    /**
     * Variant for fragments whose input type is Unit.
     */
    fun <
        TFrag : BaseFragment<TNavigable, Unit>,
        TNavigable: INavigable
    > switchFragmentInActivity(
        currentActivity: BaseActivity<*, *>,
        fragmentClass: KClass<TFrag>,
        navigable: TNavigable,
        animation: Animation = Animation.HORIZONTAL
    ) {
        switchFragmentInActivity(currentActivity, fragmentClass, Unit, navigable, animation)
    }

    /**
     * Replaces the content of the activity's fragmentContainerId with a new instance of
     * fragmentClass.
     */
    fun <
        TFrag : BaseFragment<TNavigable, TInput>,
        TInput,
        TNavigable: INavigable
    > switchFragmentInActivity(
        currentActivity: BaseActivity<*, *>,
        fragmentClass: KClass<TFrag>,
        input: TInput,
        navigable: TNavigable,
        animation: Animation = Animation.HORIZONTAL
    ) {
        navigateInActivity(
            currentActivity,
            createBaseFragment(
                fragmentClass,
                input,
                navigable
            ),
            animation
        )
    }

    /**
     * Targets a container inside currentFragment through its child fragment manager. The first
     * fragment put into an empty container appears without animation, whatever animation is
     * passed.
     */
    fun <
        TFrag : BaseFragment<TNavigable, Unit>,
        TNavigable : INavigable
    > switchNestedFragment(
        currentFragment: BaseFragment<*, *>,
        containerId: Int,
        fragmentClass: KClass<TFrag>,
        navigable: TNavigable,
        animation: Animation = Animation.HORIZONTAL
    ) {
        navigateInFragment(
            currentFragment,
            containerId,
            createBaseFragment(
                fragmentClass,
                navigable
            ),
            animation
        )
    }

    fun <
        TFrag : BaseFragment<TNavigable, TInput>,
        TNavigable : INavigable,
        TInput
    > switchNestedFragment(
        currentFragment: BaseFragment<*, *>,
        containerId: Int,
        fragmentClass: KClass<TFrag>,
        input: TInput,
        navigable: TNavigable,
        animation: Animation = Animation.HORIZONTAL
    ) {
        navigateInFragment(
            currentFragment,
            containerId,
            createBaseFragment(
                fragmentClass,
                input,
                navigable
            ),
            animation
        )
    }

    fun <
        TFrag: BaseFragment<TNavigable, Unit>,
        TNavigable: INavigable
    > createBaseFragment(
        fragmentClass: KClass<TFrag>,
        navigable: TNavigable
    ) : TFrag {
        return createBaseFragment(fragmentClass, Unit, navigable)
    }

    /**
     * The param and navigable are set on the new instance before any transaction attaches it, so
     * the fragment can read both once it is added.
     */
    fun <
        TFrag: BaseFragment<TNavigable, TInput>,
        TInput,
        TNavigable: INavigable
    > createBaseFragment(
        fragmentClass: KClass<TFrag>,
        input: TInput,
        navigable: TNavigable
    ) : TFrag {
        // fragmentClass needs a constructor that can be called with no arguments, or
        // createInstance throws.
        val fragment = fragmentClass.createInstance()
        fragment.param = input
        fragment.navigable = navigable

        return fragment
    }

    /**
     * The navigable and the Parcelable input are packed into the intent by
     * BaseActivity.createIntent before the shared launch logic runs.
     */
    fun <
        TActivity : BaseActivity<TNavigable, TInput>,
        TInput : Parcelable,
        TNavigable : INavigable
    > switchActivity(
        thisActivity: BaseActivity<*, *>,
        activityClass: KClass<TActivity>,
        navigable: TNavigable,
        input: TInput,
        noHistory: Boolean = true,
        closeCurrentActivity: Boolean = false,
        animated: Boolean = true,
        updateIntent: ((intent: Intent) -> Unit)? = null
    ) {
        switchActivity(
            thisActivity,
            BaseActivity.createIntent(
                thisActivity,
                activityClass,
                navigable,
                input
            ),
            noHistory,
            closeCurrentActivity,
            animated,
            updateIntent
        )
    }

    private fun switchActivity(
        thisActivity: BaseActivity<*, *>,
        intent: Intent,
        noHistory: Boolean = true,
        closeCurrentActivity: Boolean = false,
        animated: Boolean = true,
        updateIntent: ((intent: Intent) -> Unit)? = null
    ) {

        // With noHistory, the default, the started activity begins a new task and the existing
        // task, this activity included, is cleared. Back then cannot return to it.
        if (noHistory) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP )
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // Runs after the flags are set, so the callback can still change those flags or add
        // extras.
        updateIntent?.invoke(intent)

        if (closeCurrentActivity)
            thisActivity.finish()

        ActivityCompat.startActivity(
            thisActivity,
            intent,
            ActivityOptionsCompat.makeBasic().toBundle()
        )

        /** Do the translate animation */
        if (animated)
            // Called right after startActivity, so it sets the transition of this switch. The
            // values 0, 0 turn the transition off.
            thisActivity.overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_alpha)
        else
            thisActivity.overridePendingTransition(0, 0)
    }

    /**
     * With one back-stack entry left, popping would empty the container, so the activity finishes
     * with the slide-down exit instead. A LoginActivity that is the task root starts
     * MainFlowController rather than finishing.
     */
    fun pop(activity: BaseActivity<*, *>) =
            with(activity) {
                if (supportFragmentManager.backStackEntryCount == 1) {
                    if (isTaskRoot && activity is LoginActivity) {
                        MainFlowController().start()
                    } else {
                        finish()
                        overridePendingTransition(R.anim.enter_alpha, R.anim.exit_to_bottom)
                    }
                } else {
                    // The immediate pop means the back stack is already updated when this returns.
                    supportFragmentManager.popBackStackImmediate()
                }
            }

    /**
     * When this is true, the next nested switch into this container runs without animation.
     */
    fun isNestedContainerEmpty(fragment: BaseFragment<*, *>, containerId: Int) =
            fragment
                    .childFragmentManager
                    .findFragmentById(containerId) == null

    private fun navigateInFragment(
        fragment: BaseFragment<*, *>,
        containerId: Int,
        newFragment: BaseFragment<*, *>,
        animation: Animation
    ) {

        val fragmentManager = fragment.childFragmentManager

        navigate(
            fragmentManager,
            containerId,
            newFragment,
            if (fragmentManager.findFragmentById(containerId) == null) Animation.NONE else animation
        )
    }

    private fun navigateInActivity(
        activity: BaseActivity<*, *>,
        newFragment: BaseFragment<*, *>,
        animation: Animation
    ) {
        navigate(activity.supportFragmentManager, activity.fragmentContainerId, newFragment, animation)
    }

    private fun navigate(
        fragmentManager: FragmentManager,
        containerId: Int,
        newFragment: BaseFragment<*, *>,
        animation: Animation
    ) {
        // setCustomAnimations only applies to operations added after it, so it has to come before
        // replace.
        with(fragmentManager.beginTransaction()) {
            when (animation) {
                Animation.HORIZONTAL ->
                    setCustomAnimations(
                            R.anim.enter_from_right,
                            R.anim.exit_to_left,
                            R.anim.enter_from_left,
                            R.anim.exit_to_right
                    )
                // Pop-enter is 0, so on back the fragment underneath reappears without animation
                // while the top one slides down.
                Animation.VERTICAL ->
                    setCustomAnimations(
                            R.anim.enter_from_bottom,
                            R.anim.exit_alpha,
                            0,
                            R.anim.exit_to_bottom
                    )
                Animation.ALPHA ->
                    setCustomAnimations(
                            R.anim.enter_alpha,
                            R.anim.exit_alpha,
                            0,
                            R.anim.exit_alpha
                    )
                else -> { }
            }
            // backStackTag is used both as the fragment tag and as the back-stack entry name.
            replace(containerId, newFragment, newFragment.backStackTag)
            addToBackStack(newFragment.backStackTag)
            commit()
            // Forces the commit to take effect before returning, so callers and
            // isNestedContainerEmpty see the new fragment at once.
            fragmentManager.executePendingTransactions()
        }
    }
}
