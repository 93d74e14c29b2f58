/*
 * Provides a generic base activity that passes two Parcelable values between screens. createIntent
 * stores a navigable and an input under fixed extra keys, and subclasses read them back through
 * navigable and getParam. onCreate sets up analytics, the portrait lock, the toolbar and a new
 * CallbackManager, while onPause and onResume keep isActive in step with the activity. Activity
 * results go first to a replaceable callback and then to the CallbackManager. Back presses are
 * offered to the fragment in the container before the screen is popped. setActionBarTranslucent
 * switches between edge-to-edge and fitted layouts by moving the margins of the container, the
 * toolbar and the root view.
 */
package co.teltarex.co.activity.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import co.teltarex.co.App
import co.teltarex.co.R
import co.teltarex.co.extension.getActionBarHeight
import co.teltarex.co.extension.getDp
import co.teltarex.co.extension.getStatusBarHeight
import co.teltarex.co.extension.hideKeyboard
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.utils.ActionBarUtils
import co.teltarex.co.utils.Navigation
import co.teltarex.co.utils.PermissionUtils
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.PaperclipToolbar
import com.facebook.CallbackManager
import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.reflect.KClass

abstract class BaseActivity<TNavigable: INavigable, TInput: Parcelable>: AppCompatActivity() {

    companion object {
        private const val KEY_ARG_INPUT = "_arg_input"
        const val KEY_ARG_NAVIGABLE = "_arg_navigable"

        fun <
            TNavigable:INavigable,
            TInput: Parcelable,
            TActivity: BaseActivity<TNavigable, TInput>
            > createIntent(thisActivity: BaseActivity<*, *>, newActivity: KClass<TActivity>, navigable: TNavigable, input: TInput): Intent {
            val intent = Intent(thisActivity, newActivity.java)
            intent.putExtra(KEY_ARG_INPUT, input)
            // The type bound only promises INavigable, so the navigable is cast to Parcelable to
            // be stored, and this cast throws ClassCastException if the object is not Parcelable.
            intent.putExtra(KEY_ARG_NAVIGABLE, navigable as Parcelable)
            return intent
        }
    }

    @Suppress("UNCHECKED_CAST")
    protected val navigable: TNavigable get() {
        // Both !! operators throw if the activity was started without the extra, so these
        // activities must be started with an intent from createIntent; the cast to TNavigable is
        // unchecked because of type erasure.
        return this.intent.extras!!.getParcelable<Parcelable>(KEY_ARG_NAVIGABLE)!! as TNavigable
    }

    protected fun getParam(): TInput {
        // Throws in the same way as navigable if the input extra is missing.
        return this.intent.extras!!.getParcelable<TInput>(KEY_ARG_INPUT)!!
    }

    /**
     * True only between onResume and the next onPause.
     */
    var isActive = false; private set

    /**
     * onCreate reads this, so a subclass overrides it with false to leave the orientation free.
     */
    open val portraitOnly: Boolean = true

    val toolbar: PaperclipToolbar? get() = findViewById(R.id.vToolbar)

    lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Returns whatever fragment currently sits in fragmentContainerId, or null when it is empty or
     * holds a fragment that is not a BaseFragment.
     */
    val lastFragment: BaseFragment<*, *>? get() {
        val fragment = this.supportFragmentManager.findFragmentById(fragmentContainerId)
        return if (fragment !is BaseFragment<*, *>) null else fragment
    }

    private var callbackManager: CallbackManager? = null

    fun getCallbackManager() = this.callbackManager

    fun setCallbackManager(callbackManager: CallbackManager?) { this.callbackManager = callbackManager }

    /**
     * Starts as a no-op so onActivityResult can call it without a null check.
     */
    private var onActivityResultCallback: (Int, Int, Intent?) -> Unit = { _, _, _ ->  }

    fun getOnActivityResultCallback() = this.onActivityResultCallback

    fun setOnActivityResultCallback(onActivityResultCallback: (Int, Int, Intent?) -> Unit) { this.onActivityResultCallback = onActivityResultCallback }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        if (portraitOnly) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        toolbar?.run { setSupportActionBar(this) }
        // A new CallbackManager is created on every onCreate, so any manager set before this point
        // is replaced.
        callbackManager = CallbackManager.Factory.create()
    }

    override fun onPause() { super.onPause(); isActive = false }

    override fun onResume() { super.onResume(); isActive = true }

    open fun updateToolbar(actionBarParams: ActionBarParams, animated: Boolean = false) {
        toolbar?.run {
            if (!actionBarParams.ignoreParams) {
                // Nothing happens when there is no toolbar or when the params ask to be ignored.
                ActionBarUtils.updateMainActionBar(actionBarParams, this, this@BaseActivity, animated)
            }
        }
    }

    fun clearFocusFromSearchField() = toolbar?.run {
        ActionBarUtils.clearFocusFromSearch(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The custom callback runs before the CallbackManager sees the same result.
        this.onActivityResultCallback(requestCode, resultCode, data)
        this.callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        val lastFragment = this.lastFragment
        // handleBackPress counts as handled only when it is exactly true; for null or false, the
        // keyboard is hidden on App's current activity and the screen is popped.
        if (null == lastFragment || true != lastFragment.handleBackPress()) {
            App.currentActivity.get()?.let { hideKeyboard(it) }
            Navigation.pop(this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Results go only to the PermissionUtils singleton; the superclass method is not called.
        PermissionUtils
            .getInstance()
            .onRequestPermissionsResult(this, requestCode, permissions, grantResults)

    }

    fun setActionBarTranslucent(translucent: Boolean, statusBarVisible: Boolean, ignoreBottomPadding: Boolean) {
        val actionBarHeight = getActionBarHeight(this)
        val vContainer = findViewById<View>(R.id.container)
        val vToolbar = toolbar
        val vToolbarContainer = vToolbar?.findViewById<View>(R.id.actionBar)
        val containerLayoutParams = vContainer.layoutParams as CoordinatorLayout.LayoutParams
        val toolbarLayoutParams = toolbar?.layoutParams as CoordinatorLayout.LayoutParams
        var verticalPadding = getStatusBarHeight(this)
        vToolbarContainer?.isClickable = !ignoreBottomPadding
        vToolbar?.ignoreClicks = ignoreBottomPadding
        val topOffsetToolbar = if (translucent) {
            window.statusBarColor = Color.TRANSPARENT
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.vActivityRoot)
            // In edge-to-edge mode the root view gets side and bottom margins from the insets. The
            // insets are consumed so that child views do not add their own padding.
            ViewCompat.setOnApplyWindowInsetsListener(coordinatorLayout) { v, windowInsets ->
                val systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
                // the bottom margin follows whichever is taller, the navigation bar or the keyboard
                val bottomInset = if (systemBarInsets.bottom > imeInsets.bottom) systemBarInsets.bottom else imeInsets.bottom
                (v.layoutParams as FrameLayout.LayoutParams).apply {
                    leftMargin = systemBarInsets.left
                    bottomMargin = bottomInset
                    rightMargin = systemBarInsets.right
                }.run { v.layoutParams = this }
                WindowInsetsCompat.CONSUMED
            }
            when {
                statusBarVisible && ignoreBottomPadding -> {
                    verticalPadding = actionBarHeight
                    verticalPadding -= getDp(16)
                    0
                }
                !statusBarVisible && ignoreBottomPadding -> {
                    val statusBarHeight = verticalPadding
                    verticalPadding = actionBarHeight
                    verticalPadding -= getDp(16)
                    verticalPadding += statusBarHeight
                    statusBarHeight
                }
                !statusBarVisible -> {
                    val statusBarHeight = verticalPadding
                    verticalPadding = 0
                    statusBarHeight
                }
                else -> 0
            }.run {
                containerLayoutParams.setMargins(0, verticalPadding, 0, 0)
                this
            }
        } else {
            window.statusBarColor = Color.TRANSPARENT
            // Fitted mode turns off the insets listener and clears the bottom margin it left on
            // the root view. This puts the container one action bar height below the top.
            WindowCompat.setDecorFitsSystemWindows(window, true)
            ViewCompat.setOnApplyWindowInsetsListener(findViewById<CoordinatorLayout>(R.id.vActivityRoot), null)
            findViewById<CoordinatorLayout>(R.id.vActivityRoot).apply {
                (this.layoutParams as FrameLayout.LayoutParams).run {
                    bottomMargin = 0
                    this@apply.layoutParams = this
                }
            }
            containerLayoutParams.setMargins(0, actionBarHeight, 0, 0)
            0
        }
        vToolbarContainer?.setBackgroundColor(Color.TRANSPARENT)
        // Both branches end here. The toolbar's background is made transparent and its offset
        // applied, then layout is requested for the views whose margins changed.
        toolbarLayoutParams.setMargins(0, topOffsetToolbar, 0, 0)
        vContainer.requestLayout()
        vToolbarContainer?.requestLayout()
    }

    /**
     * Overriding this changes which fragment lastFragment finds. setActionBarTranslucent still
     * moves R.id.container.
     */
    open val fragmentContainerId get() = R.id.container
}
