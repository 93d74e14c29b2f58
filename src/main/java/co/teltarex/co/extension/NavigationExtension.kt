/*
 * Finds and pops BaseFragment instances on the back stack of an activity's supportFragmentManager
 * or a fragment's childFragmentManager. Back-stack entries are matched to a fragment class by
 * comparing the class's simple name with BaseFragment.getBackStackTagClass applied to the entry
 * name. The matching fragment is then fetched with findFragmentByTag using that same entry name,
 * so a fragment is only found when its tag equals its entry name. The public functions choose the
 * FragmentManager and the scan direction, then delegate to the private helpers at the end.
 */
package co.teltarex.co.extension

import androidx.fragment.app.FragmentManager

import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.utils.Navigation

import kotlin.reflect.KClass

/**
 * simpleName!! throws for classes without a simple name, such as anonymous ones.
 */
val <T : BaseFragment<*, *>> KClass<T>.backStackTagClass: String
    get() = simpleName!!

/**
 * The hard cast throws when the container is empty or holds a fragment that is not a BaseFragment.
 */
fun Navigation.getCurrent(activity: BaseActivity<*, *>) =
    activity.supportFragmentManager.findFragmentById(activity.fragmentContainerId) as BaseFragment<*, *>

// region get frag by tag
fun Navigation.getByTag(backStackTag: String, activity: BaseActivity<*, *>): BaseFragment<*, *>? = getByTag(backStackTag, activity.supportFragmentManager)
// endregion

// region get frag by class
fun <T : BaseFragment<*, *>> Navigation.getLast(fragClass: KClass<out T>, activity: BaseActivity<*, *>): T? = getLast(fragClass, activity.supportFragmentManager) as? T

/**
 * Searches the fragment's own child back stack instead of the activity's.
 */
fun <T : BaseFragment<*, *>> Navigation.getLastNested(fragClass: KClass<out T>, fragment: BaseFragment<*, *>): T? = getLast(fragClass, fragment.childFragmentManager) as? T
// endregion

// region previous frag
fun <T : BaseFragment<*, *>> Navigation.getPreviousOfFirstOccurrenceOf(fragClass: KClass<out T>, activity: BaseActivity<*, *>): BaseFragment<*, *>? {
    // Passing false scans from the bottom of the stack, so the oldest entry of the class is the
    // one matched.
    return getPreviousOf(fragClass, activity, false)
}

fun Navigation.getPrevious(activity: BaseActivity<*, *>): BaseFragment<*, *>? {
    // Finds the fragment below the newest entry of the current fragment's class, then returns the
    // newest fragment of that fragment's class anywhere on the stack.
    return getPreviousOf(getCurrent(activity)::class, activity)?.let { getLast(it::class, activity) }
}

fun <T : BaseFragment<*, *>> Navigation.getPreviousOf(fragClass: KClass<out T>, activity: BaseActivity<*, *>): BaseFragment<*, *>? {
    // Passing true scans from the top, so the newest entry of the class is the one matched.
    return getPreviousOf(fragClass, activity, true)
}
// endregion

// region pop
fun Navigation.popToFragment(fragment: BaseFragment<*, *>, activity: BaseActivity<*, *>) = popToFragment(fragment.backStackTag, activity.supportFragmentManager)

fun Navigation.popToFragment(backStackTag: String, activity: BaseActivity<*, *>) = popToFragment(backStackTag, activity.supportFragmentManager)

fun <T : BaseFragment<*, *>> Navigation.popToFragment(fragClass: KClass<out T>, activity: BaseActivity<*, *>) = popToFragment(fragClass, activity.supportFragmentManager)

fun <T : BaseFragment<*, *>> Navigation.popToFragmentNested(fragClass: KClass<out T>, fragment: BaseFragment<*, *>) = popToFragment(fragClass, fragment.childFragmentManager)
// endregion

// region private helper functions

private fun <T : BaseFragment<*, *>> Navigation.popToFragment(fragClass: KClass<out T>, fragmentManager: FragmentManager) {
    // With no entry of the class, the tag falls back to an empty string.
    val backStackTag: String = getLast(fragClass, fragmentManager)?.backStackTag ?: ""
    return popToFragment(backStackTag, fragmentManager)
}

private fun Navigation.popToFragment(backStackTag: String, fragmentManager: FragmentManager) {
    // Flags 0 pops the entries above the named one and keeps the named entry itself; the pop runs
    // synchronously.
    fragmentManager.popBackStackImmediate(backStackTag, 0)
}

private fun <T : BaseFragment<*, *>> Navigation.getLast(fragClass: KClass<out T>, fragmentManager: FragmentManager): BaseFragment<*, *>? {
    // Scans from the top, so the first match is the newest entry of the class.
    for (i in fragmentManager.backStackEntryCount - 1 downTo 0) {
        // An entry with a null name is compared as an empty string.
        if (fragClass.backStackTagClass ==
            BaseFragment.getBackStackTagClass(fragmentManager.getBackStackEntryAt(i).name ?: "") ?: ""
        ) {
            val frag = fragmentManager.getBackStackEntryAt(i)

            // Returns null if no attached fragment has a tag equal to the entry name.
            return getByTag(frag.name, fragmentManager)
        }
    }
    return null
}

/**
 * With stack [A, B, C, B] and class B, reversed true matches index 3 and returns C, while reversed
 * false matches index 1 and returns A.
 */
private fun <T : BaseFragment<*, *>> Navigation.getPreviousOf(
    fragClass: KClass<out T>,
    activity: BaseActivity<*, *>,
    reversed: Boolean
): T? {
    val backStackEntryCount = activity.supportFragmentManager.backStackEntryCount
    val range: IntProgression = if (!reversed) {
        (0 until backStackEntryCount)
    } else {
        (0 until backStackEntryCount).reversed()
    }
    val fragmentManager = activity.supportFragmentManager
    range.forEach { i ->
        if (fragClass.backStackTagClass ==
            BaseFragment.getBackStackTagClass(fragmentManager.getBackStackEntryAt(i).name ?: "") ?: ""
        ) {
            // A match at the bottom entry has nothing below it.
            if (i == 0) {
                return null
            }
            val frag = activity.supportFragmentManager.getBackStackEntryAt(i - 1)
            return getByTag(frag.name, activity.supportFragmentManager) as? T
        }
    }

    return null
}

/**
 * The safe cast gives null when no fragment has the tag or the fragment is not a BaseFragment.
 */
private fun Navigation.getByTag(backStackTag: String?, fragmentManager: FragmentManager) =
    (fragmentManager.findFragmentByTag(backStackTag) as? BaseFragment<*, *>)
// endregion
