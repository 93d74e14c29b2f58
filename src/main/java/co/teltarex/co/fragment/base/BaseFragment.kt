/*
 * Provides the shared base for the app's screens: it inflates one frame holding the subclass
 * layout, a loading placeholder, a loading overlay and a login prompt, and shows the content or
 * the prompt depending on whether the user may access it. Navigation target, screen parameter and
 * back-stack tag are stored in the fragment arguments, so they survive recreation. Whether the
 * fragment is the current page of a view pager, including its parent pager, decides what is shown
 * at first, when the toolbar is updated, when analytics are logged and when coach marks appear.
 * Callback-style Response requests are turned into suspending calls, and the end of the enter
 * animation is tracked so code can wait for it.
 */
package co.teltarex.co.fragment.base

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import co.teltarex.co.App
import co.teltarex.co.R
import co.teltarex.co.activity.MainActivity
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.extension.backStackTagClass
import co.teltarex.co.extension.hideKeyboard
import co.teltarex.co.extension.splitCamelCase
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.manager.Manager
import co.teltarex.co.manager.interfaces.IUserManager
import co.teltarex.co.model.CoachMark
import co.teltarex.co.model.Response
import co.teltarex.co.net.ApiError
import co.teltarex.co.utils.Event
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.dialogs.Dialogs
import co.teltarex.co.view.dialogs.showEasterEggRichKid
import io.supercharge.shimmerlayout.ShimmerLayout
import java.io.Serializable
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Typed by the navigation target it drives and by the parameter it receives. Both are read back
 * from the arguments bundle with unchecked casts, which is why the warning is suppressed.
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseFragment<TNavigable : INavigable, TParam> : Fragment(), AsyncHandleable {
    companion object {
        const val KEY_PARAM = "param"
        const val NAVIGABLE_PARAM = "navigable"
        const val BACKSTACK_TAG_PARAM = "tag"
        private const val TAG_DIVIDER = "|"
        /**
         * Tags have the form "<class>|<number>", so "Foo|123" gives "Foo" here and "123" below. A
         * tag without the divider gives the whole tag here and null below.
         */
        fun getBackStackTagClass(tag: String): String? = tag.split(TAG_DIVIDER).getOrNull(0)
        fun getBackStackTagNumber(tag: String): String? = tag.split(TAG_DIVIDER).getOrNull(1)
    }

    /**
     * The private backing value. The public enterAnimationDidEnd below may ignore it and delegate
     * to the parent for pages.
     */
    private var _enterAnimationDidEnd = false
    /**
     * Fired once when the enter animation ends, then cleared.
     */
    private val _onEnterAnimationEndEvent = Event<Unit>()

    var navigable: TNavigable
        get() {
            return getFromBundle(NAVIGABLE_PARAM) as TNavigable
        }
        set(value) {
            addToBundle(NAVIGABLE_PARAM, value)
        }

    var param: TParam?
        get() {
            return getFromBundle(KEY_PARAM) as TParam?
        }
        set(value) {
            addToBundle(KEY_PARAM, value)
        }

    /**
     * The first read with no stored tag builds one from the class tag and the current time in
     * milliseconds, and writes it back. Later reads then return the same value.
     */
    var backStackTag: String
        get() {
            return getFromBundle(BACKSTACK_TAG_PARAM) as? String
                ?: (this::class.backStackTagClass + "|" + Date().time)
                    .apply { backStackTag = this }
        }
        set(value) {
            addToBundle(BACKSTACK_TAG_PARAM, value)
        }

    open var updateToolbarOnViewCreated = true

    abstract val layoutResourceId: Int

    open val actionBarParams = ActionBarParams()

    open val shimmerLoadingViews = emptyList<ShimmerLayout>()

    /**
     * When false, the window uses pan mode while this fragment is resumed, and resize mode is put
     * back on pause.
     */
    open val softInputModeAdjustResize = true

    /**
     * Found by the class-specific tags assigned in onCreateView. This keeps a parent fragment from
     * picking up a child's loading views of another class inside its own hierarchy.
     */
    open val loadingView: View?
        get() = view?.findViewWithTag(tagLoadingView)

    open val loadingOverlayView: View?
        get() = view?.findViewWithTag(tagLoadingOverlayView)

    open val loadingInflateView: View?
        get() = view?.findViewWithTag(tagLoadingInflateView)

    open val coachMarks: List<CoachMark>? = null

    /**
     * Requires the host activity to be a BaseActivity; the cast fails for any other host.
     */
    val baseActivity: BaseActivity<*, *>
        get() {
            return activity as BaseActivity<*, *>
        }

    var isActive = false
        private set

    /**
     * True when the fragment was restored from saved state rather than newly created.
     */
    var isRecreated = false
        private set

    /**
     * Kept outside the view, so onCreateView can show the overlay again on a new view.
     */
    private var overlayLoading = false

    val isPage : Boolean
        get() = (this as? IPage)?.pageParams?.isInViewPager() == true

    /**
     * Inside a BaseViewPagerFragment, this is true only if both this page and the parent pager are
     * current. Elsewhere, a page that is not the current one gives false, and a fragment that is
     * not a page gives true.
     */
    val isCurrentPage: Boolean
        get() {
            val selfIsCurrentIPage = (this as? IPage)?.isCurrentIPage() == true
            parentFragment.let {
                if (it is BaseViewPagerFragment<*, *>) {
                    val isParentCurrentPage = it.isCurrentPage
                    if (!selfIsCurrentIPage || !isParentCurrentPage) return false
                } else if (this.isPage && !selfIsCurrentIPage) return false
            }
            return true
        }

    /**
     * Leaves out pager containers, so analytics name the innermost visible screen and not its
     * pager.
     */
    private val isLastCurrentPage: Boolean
        get() = this !is BaseViewPagerFragment && (!isPage || isCurrentPage)

    private val tagLoadingView: String
        get() = "${javaClass}.tagLoadingView"
    private val tagLoadingOverlayView: String
        get() = "${javaClass}.tagLoadingOverlayView"
    private val tagLoadingInflateView: String
        get() = "${javaClass}.tagLoadingInflateView"

    private val userManager: IUserManager
        get() = Manager.get(IUserManager::class.java)

    /**
     * True if the screen is open to signed-out users or the user manager reports a login.
     */
    protected val accessAllowed: Boolean
        get() = nonSignedUserAccessAllowed || userManager.isLoggedIn()

    open val nonSignedUserAccessAllowed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null saved state means the fragment is being restored.
        isRecreated = savedInstanceState != null
    }

    override fun onPause() {
        super.onPause()
        isActive = false
        App.currentActivity.get()?.hideKeyboard()
        if(!softInputModeAdjustResize) {
            // Puts back the resize mode that onResume swapped for pan.
            baseActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    override fun onResume() {
        super.onResume()
        isActive = true

        (this as? IPage)?.let { page ->
            page.pageParams.fragment.lifecycleScope.launchWhenResumed {
                page.pageParams.viewPagerParent?.onPageChanged(page.index)
            }
        }
        if(!softInputModeAdjustResize) {
            baseActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
    }

    /**
     * Runs when this fragment becomes the selected page. It reveals the content if access is
     * allowed and hides the placeholder that onCreateView showed for pages that were not current.
     * Logging is skipped during initial setup, because onViewCreated already logged once.
     */
    open fun onThisAsPageSelected() {
        coachMarks?.let { showCoachMarks(it) }
        if(!initialSetup) {
            log()
        }
        view?.findViewById<View>(R.id.vLayout)?.visibleOrGone(accessAllowed)
        loadingInflateView?.visibleOrGone(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The shared frame. Its stub is then replaced by the subclass layout.
        val view = inflater.inflate(R.layout.fragment_base, container, false)

        val vLayoutStub = view.findViewById<ViewStub>(R.id.vLayoutStub)
        vLayoutStub.layoutResource = layoutResourceId
        vLayoutStub.inflate()

        view.findViewById<View>(R.id.loadingView).tag = tagLoadingView
        view.findViewById<View>(R.id.loadingOverlayView).tag = tagLoadingOverlayView
        val loadingViewInflate = view.findViewById<View>(R.id.loadingViewInflate)
        loadingViewInflate.tag = tagLoadingInflateView

        // A page created while not current starts with its content hidden and the placeholder
        // shown, until onThisAsPageSelected swaps them.
        vLayoutStub.visibleOrGone(isCurrentPage && accessAllowed)
        loadingViewInflate.visibleOrGone(!isCurrentPage)

        view.findViewById<View>(R.id.vLogin).visibleOrGone(!accessAllowed)

        // The flag outlives the view, so an overlay shown before the view was recreated appears
        // again. The fragment's view is not set yet, so its loading views are shown on the new one.
        if(overlayLoading) {
            showOverlayLoading()
            view.findViewById<View>(R.id.loadingOverlayView).visibleOrGone(true)
            view.findViewById<View>(R.id.loadingView).visibleOrGone(true)
        }

        return view
    }

    private fun setupLoginView() {
        // Fills the login prompt shown when access is denied. A click asks the navigation target
        // for user login.
        requireView().findViewById<View>(R.id.vLogin).findViewById<TextView>(R.id.tvHeader).text = R.string.login_required_title.stringFromResId()
        requireView().findViewById<View>(R.id.vLogin).findViewById<TextView>(R.id.tvDescription).text = R.string.login_required_description.stringFromResId()
        requireView().findViewById<View>(R.id.vLogin).findViewById<Button>(R.id.button).visibleOrGone(true)
        requireView().findViewById<View>(R.id.vLogin).findViewById<Button>(R.id.button).text = R.string.login.stringFromResId()
        requireView().findViewById<View>(R.id.vLogin).findViewById<Button>(R.id.button).setOnClickListener {
            navigable.requireUserLoginAccess()
        }
        requireView().findViewById<View>(R.id.vLogin).findViewById<Button>(R.id.button).setOnLongClickListener {
            Dialogs.showEasterEggRichKid(requireContext())
            true
        }
    }

    open fun setupUI() {}

    /**
     * Stays true until the first onViewCreated has run setupUI or the login view.
     */
    var initialSetup: Boolean = true

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A page updates the toolbar only if its page params ask for it and it is current. Any
        // other fragment always updates it.
        val updateToolbar = if(isPage) (this as? IPage)?.pageParams?.updateToolbar == true && isCurrentPage else true

        log()

        if(accessAllowed) {
            setupUI()
        } else {
            setupLoginView()
        }

        // Cleared after setup, so later page selections log the screen.
        initialSetup = false

        if(updateToolbarOnViewCreated && updateToolbar)
            baseActivity.updateToolbar(actionBarParams)

        if(isCurrentPage) {
            // Only the current page shows coach marks here; other pages show them from
            // onThisAsPageSelected.
            coachMarks?.let { showCoachMarks(it) }
        }
    }

    open fun handleBackPress() : Boolean { return false }

    /**
     * The task runs synchronously right after the indicators are shown. Hiding them is left to
     * finishAsync or handleError.
     */
    override fun startAsync(overlayLoading: Boolean, shimmerLoading: Boolean, task: () -> Unit) {
        if(overlayLoading) { showOverlayLoading() }
        if(shimmerLoading) { showShimmerLoading() }
        task()
    }

    override fun finishAsync() {
        hideOverlayLoading()
        hideShimmerLoading()
    }

    override fun handleError(error: ApiError) {
        hideOverlayLoading()
        hideShimmerLoading()
        toast(error.message)
    }

    override fun toast(text: String) {
        // Skipped when the fragment is not attached to a context.
        context?.let { Toast.makeText(it, text, Toast.LENGTH_LONG).show() }
    }

    fun showOverlayLoading() {
        // Also covers the activity toolbar, so its controls are blocked during loading.
        baseActivity.toolbar?.findViewById<View>(R.id.vOverlay)?.visibleOrGone(true)
        loadingOverlayView?.visibleOrGone(true)
        loadingView?.visibleOrGone(true)
        // Remembered so a recreated view shows the overlay again.
        overlayLoading = true
    }

    fun hideOverlayLoading() {
        baseActivity.toolbar?.findViewById<View>(R.id.vOverlay)?.visibleOrGone(false)
        loadingOverlayView?.visibleOrGone(false)
        loadingView?.visibleOrGone(false)
        overlayLoading = false
    }

    fun showShimmerLoading() {
        // Used only for its side effect on each shimmer view.
        shimmerLoadingViews.map { it.startShimmerAnimation() }
    }

    fun hideShimmerLoading() {
        shimmerLoadingViews.map { it.stopShimmerAnimation() }
    }

    private fun showCoachMarks(coachMarks: List<CoachMark>) {
        // The 500 ms delay lets the layout settle first. Each mark is shown on its own, so a
        // hidden target only holds back its own mark.
        view?.postDelayed({
            coachMarks.forEach {
                if (it.view.isShown) {
                    (baseActivity as? MainActivity)?.showCoachMarks(listOf(it))
                } else {
                    // Wait until the target view is actually shown, then show its coach mark once
                    var listener : ViewTreeObserver.OnGlobalLayoutListener? = null
                    listener = ViewTreeObserver.OnGlobalLayoutListener {
                        if (it.view.isShown) {
                            // The listener removes itself before showing the mark, so later layout
                            // passes do not show it again.
                            it.view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                            (baseActivity as? MainActivity)?.showCoachMarks(listOf(it))
                        }
                    }
                    it.view.viewTreeObserver.addOnGlobalLayoutListener(listener)
                }
            }
        }, 500)
    }

    private fun log() {
        if(isLastCurrentPage) {
            // The screen name is the split class name with "Fragment" removed and trimmed; the raw
            // class name is the screen class.
            baseActivity.firebaseAnalytics.setCurrentScreen(
                baseActivity,
                javaClass.simpleName.splitCamelCase().replace("Fragment", "").trim(),
                javaClass.simpleName
            )
        }
    }

    /**
     * When there is no animation, the end callbacks run at once, so code waiting on the enter
     * event is not left waiting.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return super.onCreateAnimation(transit, enter, nextAnim)?.let {
            it.setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    if(enter) onEnterTransitionAnimationEnd()
                    else onExitTransitionAnimationEnd()
                }
            })
            it
        } ?: run {
            if(enter) onEnterTransitionAnimationEnd()
            else onExitTransitionAnimationEnd()
            null
        }
    }

    open fun onEnterTransitionAnimationEnd() {
        // The event is invoked and then cleared, so each registered handler runs once per enter
        // animation.
        enterAnimationDidEnd = true
        _onEnterAnimationEndEvent.invoke(Unit)
        _onEnterAnimationEndEvent.clear()
    }

    open fun onExitTransitionAnimationEnd() {
        enterAnimationDidEnd = false
    }

    var enterAnimationDidEnd: Boolean
        get() {
            // Pages report their parent's state, and a page without a BaseFragment parent reports
            // false.
            return if(this is IPage) {
                (parentFragment as? BaseFragment<*,*>)?.enterAnimationDidEnd ?: false
            } else _enterAnimationDidEnd
        }
        set(value) {
            _enterAnimationDidEnd = value
        }

    /**
     * Pages hand out the parent's event; null when the parent is not a BaseFragment.
     */
    val onEnterAnimationEndEvent: Event<Unit>?
        get() {
            return if (this is IPage) {
                (parentFragment as? BaseFragment<*,*>)?.onEnterAnimationEndEvent
            } else _onEnterAnimationEndEvent
        }

    /**
     * Sends errors to this fragment's handleError, which hides loading and shows a toast.
     */
    suspend fun <T> awaitCallbackSafe(block: (Response<T>) -> Unit): T = awaitCallbackSafe(block, ::handleError)

    suspend fun <T> awaitCallbackSafe(block: (Response<T>) -> Unit, handleError: (ApiError) -> Unit): T {
        // The block must call exactly one of the Response callbacks, and only once, to resume the
        // suspended caller.
        return suspendCancellableCoroutine { continuation ->
            block(Response(
                onResponse = { continuation.resume(it) },
                onError = {
                    handleError(it)
                    // The error is already handled, so resume with null instead of throwing
                    continuation.resume(null as T)
                }
            ))
        }
    }

    @Throws(Exception::class)
    suspend fun <T> awaitCallbackThrowing(block: (Response<T>) -> Unit): T {
        // The ApiError is turned into a plain Exception that carries only its message, so the
        // caller must catch it.
        return suspendCancellableCoroutine { continuation ->
            block(Response(
                onResponse = { continuation.resume(it) },
                onError = { continuation.resumeWithException(Exception(it.message)) }
            ))
        }
    }

    /**
     * Reuses the existing arguments or starts a new Bundle, writes the value under its typed put,
     * and assigns the bundle back. The branches are ordered: String before CharSequence, and
     * Parcelable and arrays before the general Serializable case.
     */
    fun addToBundle(key: String, value: Any?) {
        val bundle = arguments ?: Bundle()

        when (value) {
            // Stores the key with a null value, so a later read gives null.
            null -> bundle.putSerializable(key, null)
            is Unit -> Unit
            is Boolean -> bundle.putBoolean(key, value)
            is Byte -> bundle.putByte(key, value)
            is Char -> bundle.putChar(key, value)
            is Short -> bundle.putShort(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Float -> bundle.putFloat(key, value)
            is Double -> bundle.putDouble(key, value)
            is String -> bundle.putString(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
            is BooleanArray -> bundle.putBooleanArray(key, value)
            is ByteArray -> bundle.putByteArray(key, value)
            is CharArray -> bundle.putCharArray(key, value)
            is DoubleArray -> bundle.putDoubleArray(key, value)
            is FloatArray -> bundle.putFloatArray(key, value)
            is IntArray -> bundle.putIntArray(key, value)
            is LongArray -> bundle.putLongArray(key, value)
            is Array<*> ->
                when {
                    // Picks the put by the array's element type. For example, an Array<String>
                    // goes to putStringArray, while an array of other Serializable elements is
                    // stored as one serializable value.
                    value.isArrayOf<Parcelable>() -> bundle.putParcelableArray(key, value as Array<Parcelable>)
                    value.isArrayOf<String>() -> bundle.putStringArray(key, value as Array<String>)
                    value.isArrayOf<CharSequence>() -> bundle.putCharSequenceArray(key, value as Array<CharSequence>)
                    value.isArrayOf<Serializable>() -> bundle.putSerializable(key, value)
                    else -> throw Exception("Unsupported bundle component (${value.javaClass})")
                }
            is ShortArray -> bundle.putShortArray(key, value)
            is Bundle -> bundle.putBundle(key, value)
            // After the arrays, which are all Serializable too, so each keeps its own put.
            is Serializable -> bundle.putSerializable(key, value)
            else -> throw Exception("Unsupported bundle component (${value.javaClass})")
        }

        // Needed when the bundle was newly created above.
        arguments = bundle
    }

    fun getFromBundle(key: String): Any? {
        // Null when there are no arguments or the key is absent.
        return arguments?.get(key)
    }
}
