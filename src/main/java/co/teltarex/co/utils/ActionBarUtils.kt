/*
 * Applies one ActionBarParams description to a shared Toolbar. Each call rewrites the toolbar's
 * image and text slots, clear button, entity row, progress bar, divider and search field, and sets
 * the activity's translucency. updateMainActionBar is the single entry point and runs the private
 * setters in a fixed order. A missing param hides or blanks its view, except in setImage, which
 * leaves the old image and listener in place and relies on the visibility calls. Views are looked
 * up by id on every call, so this object keeps no state of its own, and clearFocusFromSearch and
 * performSearch act on the same search field that setNewSearch configures.
 */
package co.teltarex.co.utils

import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import co.teltarex.co.R
import co.teltarex.co.activity.base.BaseActivity
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.fullText
import co.teltarex.co.extension.px
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.hideKeyboard
import co.teltarex.co.extension.onDone
import co.teltarex.co.extension.setBottomPadding
import co.teltarex.co.extension.setFont
import co.teltarex.co.extension.setMargins
import co.teltarex.co.extension.setTopPadding
import co.teltarex.co.extension.showKeyboard
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.model.Group
import co.teltarex.co.model.User
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.entities.row.GroupEntityRow
import co.teltarex.co.view.entities.row.UserEntityRow
import co.teltarex.co.view.input.InputView

object ActionBarUtils {
    /**
     * Order matters here: the search field is configured last because it reads ivLeft's final
     * visibility, which depends on leftButtonGone being applied just before. The animated flag
     * only affects the right-side images and the entity row fade.
     */
    fun updateMainActionBar(actionBarParams: ActionBarParams, toolbar: Toolbar, activity: BaseActivity<*, *>, animated: Boolean = false) {
        toolbar.visibleOrGone(actionBarParams.actionBarVisible)
        val vLeft: ImageView = toolbar.findViewById(R.id.ivLeft)
        val vRight: ImageView = toolbar.findViewById(R.id.ivRight)
        val vRight1: ImageView = toolbar.findViewById(R.id.ivRight1)
        val vRight2: ImageView = toolbar.findViewById(R.id.ivRight2)
        val tvLeft: TextView = toolbar.findViewById(R.id.tvLeft)
        val tvRight: TextView = toolbar.findViewById(R.id.tvRight)
        val tvCenter: TextView = toolbar.findViewById(R.id.tvCenter)
        val ivCenter: ImageView = toolbar.findViewById(R.id.ivCenter)

        setImage(vLeft, actionBarParams.leftButton)
        setImage(vRight, actionBarParams.rightButton)
        setImage(vRight1, actionBarParams.rightButton1)
        setImage(vRight2, actionBarParams.rightButton2)
        setText(tvLeft, actionBarParams.leftText, activity)
        setText(tvRight, actionBarParams.rightText, activity)
        setText(tvCenter, actionBarParams.centerText, activity)
        setImage(ivCenter, actionBarParams.centerImage)

        setClearButton(toolbar, actionBarParams.clearButton?.onClick)

        // Custom padding is applied on all four sides; without it the image gets 16 on each side
        // through the dp extension.
        actionBarParams.leftButton?.padding?.let {
            vLeft.setPadding(it.dp, it.dp, it.dp, it.dp)
        } ?: vLeft.setPadding(16.dp, 16.dp, 16.dp, 16.dp)

        actionBarParams.rightButton?.padding?.let {
            vRight.setPadding(it.dp, it.dp, it.dp, it.dp)
        } ?: vRight.setPadding(16.dp, 16.dp, 16.dp, 16.dp)

        // rightButton1 gets vertical padding only. The elvis branch is a lambda invoked at once,
        // so when no padding is given the width is also set to ScreenUtils.actionBarHeight; with
        // custom padding the width keeps whatever it already had.
        actionBarParams.rightButton1?.padding?.let {
            vRight1.setPadding(0, it.dp, 0, it.dp)
        } ?: {
            vRight1.layoutParams.width = ScreenUtils.actionBarHeight
            vRight1.setPadding(0, 16.dp, 0, 16.dp)
        }()

        vLeft.visibleOrInvisible(actionBarParams.leftButton)
        vRight.visibleOrInvisible(actionBarParams.rightButton, animated)
        vRight1.visibleOrGone(actionBarParams.rightButton1, animated)
        vRight2.visibleOrGone(actionBarParams.rightButton2, animated)
        tvLeft.visibleOrInvisible(actionBarParams.leftText)
        tvRight.visibleOrInvisible(actionBarParams.rightText)
        tvCenter.visibleOrGone(actionBarParams.centerText)
        ivCenter.visibleOrGone(actionBarParams.centerImage)
        toolbar.findViewById<View>(R.id.vNewSearch).visibleOrGone(actionBarParams.search)
        toolbar.findViewById<Button>(R.id.bClear).visibleOrGone(actionBarParams.clearButton)

        setEntity(
            toolbar,
            actionBarParams.group,
            actionBarParams.user,
            actionBarParams.onUserClick,
            animated,
            actionBarParams.entityMargin,
            activity
        )
        setProgressBar(toolbar, actionBarParams.progress)

        activity.setActionBarTranslucent(
            actionBarParams.translucentActionBar,
            actionBarParams.statusBarVisible,
            actionBarParams.ignoreBottomPadding
        )

        // This runs after the visibleOrInvisible call above so that leftButtonGone overrides it; a
        // null or false value leaves that earlier result.
        if (actionBarParams.leftButtonGone == true) vLeft.visibleOrGone(false)
        toolbar.findViewById<View>(R.id.vBottomDivider).visibleOrGone(actionBarParams.hasBottomDivider)

        setNewSearch(toolbar, actionBarParams.search, activity)
    }

    /**
     * Only focus is dropped; the field's text and listeners stay as setNewSearch left them.
     */
    fun clearFocusFromSearch(toolbar: Toolbar) {
        toolbar.findViewById<View>(R.id.vNewSearch).findViewById<InputView>(R.id.vInput)
            .etInput.clearFocus()
    }

    /**
     * A null search changes nothing here; the caller has already hidden vNewSearch in that case,
     * so the field keeps its previous text and listeners.
     */
    private fun setNewSearch(actionBar: Toolbar, search: ActionBarParams.Search?, activity: BaseActivity<*, *>) {
        search?.let {
            val vInput = actionBar.findViewById<View>(R.id.vNewSearch).findViewById<InputView>(R.id.vInput).etInput
            val bSearch = actionBar.findViewById<View>(R.id.vNewSearch).findViewById<ImageView>(R.id.bSearch)
            val vSpaceLeft = actionBar.findViewById<View>(R.id.vNewSearch).findViewById<View>(R.id.vSpaceLeft)
            val vSpaceRight = actionBar.findViewById<View>(R.id.vNewSearch).findViewById<View>(R.id.vSpaceRight)
            vInput.hint = search.searchHint
            vInput.isFocusable = search.editable
            vInput.isClickable = true
            bSearch.visibleOrGone(true)
            // ivLeft's visibility decides which spacer shows: with a left image the right spacer
            // is shown, without one the left spacer is shown.
            val hasLeftImage = actionBar.findViewById<ImageView>(R.id.ivLeft).visibility == View.VISIBLE
            vSpaceLeft.visibleOrGone(hasLeftImage.not())
            vSpaceRight.visibleOrGone(hasLeftImage)
            // The toolbar's field outlives each screen: the InputView keeps one text callback, this
            // screen's, so an earlier screen's callback can't run after its view is gone.
            actionBar.findViewById<View>(R.id.vNewSearch).findViewById<InputView>(R.id.vInput).setOnTextChanged { text ->
                search.onTextChange?.invoke(text)
            }
            // Comparing first avoids rewriting the field, and moving the cursor to the end, when
            // it already holds the requested text.
            if (search.text != vInput.fullText) {
                vInput.setText(search.text)
                vInput.setSelection(search.text.length) // put cursor to the end
            }
            // In editable mode the field takes focus by touch, loses any click handler from an
            // earlier read-only setup, and asks for the keyboard. The keyboard's done action and
            // the search icon both go through performSearch, but only when onSearch is set.
            if (search.editable) {
                vInput.isFocusableInTouchMode = true
                vInput.setOnClickListener(null)
                vInput.showKeyboard()
                if (search.onSearch != null) {
                    vInput.onDone {
                        performSearch(vInput, activity, search.onSearch)
                    }
                    bSearch.setOnClickListener {
                        performSearch(vInput, activity, search.onSearch)
                    }
                }
            } else {
                // In read-only mode, taps on the field or the icon run onSearchClick, or nothing
                // if it is null, and the field's focus is cleared.
                val onClick = search.onSearchClick ?: {}
                vInput.setOnClickListener { onClick() }
                bSearch.setOnClickListener { onClick() }
                vInput.clearFocus()
            }
        }
    }

    /**
     * Hides the keyboard and clears focus before handing the field's fullText to onSearch, so the
     * callback runs with the input already closed.
     */
    fun performSearch(vInput: EditText, activity: BaseActivity<*, *>, onSearch: ((String) -> Unit)) {
        activity.hideKeyboard()
        vInput.clearFocus()
        onSearch(vInput.fullText)
    }

    /**
     * The listener is installed even when clearButton is null; onClick is then null and a tap does
     * nothing.
     */
    private fun setClearButton(actionBar: Toolbar, onClick: (() -> Unit)?) {
        actionBar.findViewById<Button>(R.id.bClear)
                .setOnClickListener { onClick?.invoke() }
    }

    /**
     * Margins are applied to layoutEntity on each call, and its first child, if any, has its top
     * and bottom padding reset to 0. A group takes priority over a user; a user is shown only when
     * onUserClick is also set, otherwise the entity area is hidden.
     */
    private fun setEntity(
        actionBar: Toolbar,
        group: Group?,
        user: User?,
        onUserClick: ((User) -> Unit)?,
        animateChange: Boolean,
        entityMargin: Int,
        activity: BaseActivity<*, *>
    ) {
        actionBar.findViewById<FrameLayout>(R.id.layoutEntity)
            .setMargins(entityMargin, 0, entityMargin, 0)
        actionBar.findViewById<FrameLayout>(R.id.layoutEntity)
            .getChildAt(0)?.let {
            it.setTopPadding(0)
            it.setBottomPadding(0)
        }

        if (group != null) {
            setGroup(actionBar, group, animateChange)
        } else if (user != null && onUserClick != null) {
            setUser(actionBar, user, onUserClick, animateChange, activity)
        } else {
            setEntityGone(actionBar, animateChange)
        }
    }

    private fun setGroup(
        actionBar: Toolbar,
        group: Group,
        animateChange: Boolean
    ) {
        setEntityVisible(actionBar, animateChange)
        GroupEntityRow(actionBar).set(group)
    }

    private fun setUser(
        actionBar: Toolbar,
        user: User,
        onUserClick: ((User) -> Unit),
        animateChange: Boolean,
        activity: BaseActivity<*, *>
    ) {
        setEntityVisible(actionBar, animateChange)
        // Unlike GroupEntityRow, which is given the whole toolbar, UserEntityRow is built on
        // layoutEntity. Each call creates a new row wrapper over the same views and points the
        // click at this user.
        UserEntityRow(actionBar.findViewById<FrameLayout>(R.id.layoutEntity)).also {
            it.set(user)
            it.setClickable { onUserClick(user) }
        }
    }

    /**
     * Fades out only when animated and fully opaque, and the view is marked gone in the end
     * action. A second call during a fade, with alpha already below 1, hides it at once.
     */
    private fun setEntityGone(actionBar: Toolbar, animateChange: Boolean) {
        if (animateChange && actionBar.findViewById<FrameLayout>(R.id.layoutEntity).alpha == 1f) {
            actionBar.findViewById<FrameLayout>(R.id.layoutEntity).animate().alpha(0f)
                .withEndAction {
                    actionBar.findViewById<FrameLayout>(R.id.layoutEntity).visibleOrGone(false)
                }
        } else {
            actionBar.findViewById<FrameLayout>(R.id.layoutEntity).visibleOrGone(false)
        }
    }

    /**
     * Alpha is reset on each call: set to 0 and animated to 1 when animated, otherwise set
     * straight to 1. This also restores a view left transparent by an earlier fade.
     */
    private fun setEntityVisible(actionBar: Toolbar, animateChange: Boolean) {
        actionBar.findViewById<FrameLayout>(R.id.layoutEntity).alpha = if (animateChange) 0f else 1f
        actionBar.findViewById<FrameLayout>(R.id.layoutEntity).visibleOrGone(true)
        if (animateChange) {
            actionBar.findViewById<FrameLayout>(R.id.layoutEntity).animate().alpha(1f)
        }
    }

    /**
     * progress is read as (done, total), and the percentage uses integer math with the multiply
     * first. For example, (3, 4) gives 300 / 4 = 75 and (1, 3) gives 33.
     */
    private fun setProgressBar(actionBar: Toolbar, progress: Pair<Int, Int>?) {
        if (progress != null) {
            actionBar.findViewById<RelativeLayout>(R.id.pbContainer).visibleOrGone(true)
            val pbProgressBar: ProgressBar = actionBar.findViewById(R.id.pbAddItemProgressBar)
            pbProgressBar.progress = progress.first * 100 / progress.second
        } else {
            actionBar.findViewById<RelativeLayout>(R.id.pbContainer).visibleOrGone(false)
        }
    }

    /**
     * A null param returns without touching the view, so its previous image and click listener
     * stay; visibility is handled by the caller. If changeSrcResId is given, it receives a
     * callback that can later swap the image.
     */
    private fun setImage(imageView: ImageView, param: ActionBarParams.Image?) {
        if (param == null) return
        imageView.setImageResource(param.srcResourceId)
        imageView.setOnClickListener { param.onClick() }
        param.changeSrcResId?.invoke {
            imageView.setImageResource(it)
        }
    }

    /**
     * textColor defaults to the theme's primary text color, resolved at call time.
     */
    private fun setText(
        textView: TextView,
        param: ActionBarParams.Text?,
        activity: BaseActivity<*, *>,
        textColor: Int = R.attr.textColorPrimary.colorFromAttrId()
    ) {
        // A null param blanks the view and fixes its width to 16.px, so the slot stays as a
        // fixed-width spacer; otherwise the width is set back to wrap content.
        if (param == null) {
            textView.text = ""
            textView.layoutParams.width = 16.px
            return
        } else {
            textView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        textView.text = param.text
        textView.setTextColor(textColor)
        textView.setTextColor(param.textColor)
        textView.setOnClickListener { param.onClick() }
        param.textSize?.let {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, it)
        }
        textView.setFont(param.fontResId)
        // Without an explicit background the view gets the theme's selectable item background,
        // borderless from API 21. resolveAttribute with resolveRefs set to true yields the
        // drawable's resourceId.
        param.backgroundResourceId?.let {
            textView.setBackgroundResource(it)
        } ?: run {
            val outValue = TypedValue()
            val selectableItemBackgroundId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                android.R.attr.selectableItemBackgroundBorderless
            } else {
                android.R.attr.selectableItemBackground
            }
            activity.theme.resolveAttribute(selectableItemBackgroundId, outValue, true)
            textView.setBackgroundResource(outValue.resourceId)
        }
        // The callback re-renders this view with the new Text.
        param.changeText?.invoke {
            setText(textView, it, activity)
        }
        param.textSize?.let {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, it)
        }
    }
}
