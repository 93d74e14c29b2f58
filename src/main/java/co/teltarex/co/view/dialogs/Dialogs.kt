/*
 * Builds and shows modal dialogs: a centred alert with up to four buttons, a bottom list menu, and
 * bottom sheets that hold a text input or a single-selection list. The public show overloads drop
 * a null context and forward to mShow, which fills the dialog_alert layout and wires each given
 * button to run its NamedFun and then optionally dismiss. The bottom-sheet variants build on
 * createBottom, which inflates view_bottom_dialog, hands the dialog and its content to a setup
 * callback and returns the dialog; showBottom then displays it through a Dialog extension that
 * takes the height multiplier. Window layout params are copied before show() and assigned after
 * it.
 */
package co.teltarex.co.view.dialogs

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.teltarex.co.R
import co.teltarex.co.adapter.ListMenuAdapter
import co.teltarex.co.adapter.SimpleCheckAdapter
import co.teltarex.co.extension.dp
import co.teltarex.co.extension.setBottomPadding
import co.teltarex.co.extension.setHeight
import co.teltarex.co.extension.setLayoutParams
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.extension.style
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.extension.visibleOrInvisible
import co.teltarex.co.model.NamedFun
import co.teltarex.co.model.interfaces.IHasId
import co.teltarex.co.model.interfaces.IHasName
import co.teltarex.co.model.interfaces.ISelect
import co.teltarex.co.utils.ILogin
import co.teltarex.co.view.TextInputConfirmView
import co.teltarex.co.view.Widget

import com.google.android.material.card.MaterialCardView

object Dialogs {
    /**
     * Cancel runs an empty function and closes the dialog; the right button calls ilogin.logout
     * with onDidLogOut as its callback and also closes. cancelable is true, so the close icon
     * shows and back or outside touches dismiss.
     */
    fun logOut(context: Context, ilogin: ILogin, onDidLogOut: () -> Unit) {
        show(context, stringFromResId(R.string.own_user_profile_menu_log_out), stringFromResId(R.string.logout_alert), leftButton = NamedFun(stringFromResId(R.string.cancel), {}), rightButton = NamedFun(stringFromResId(R.string.own_user_profile_menu_log_out), {
            ilogin.logout(onDidLogOut)
        }), cancelable = true)
    }

    fun show(
        context: Context?,
        header: String,
        description: String,
        leftButton: NamedFun,
        rightButton: NamedFun,
        leftButtonClose: Boolean = true,
        rightButtonClose: Boolean = true,
        cancelable: Boolean = false
    ) {
        // With a null context nothing is shown and no callback ever runs; the same guard opens
        // every public overload.
        if (context == null) return

        mShow(
            context,
            header,
            description,
            leftButton = leftButton,
            rightButton = rightButton,
            leftButtonClose = leftButtonClose,
            rightButtonClose = rightButtonClose,
            cancelable = cancelable
        )
    }

    // A destructive dialog gives its right button the negative style. isDestructive has no default,
    // so calls without it keep resolving to the overloads above and below.
    fun show(context: Context?, header: String, description: String, leftButton: NamedFun, rightButton: NamedFun, isDestructive: Boolean) {
        if (context == null) return
        // Both buttons keep mShow's defaults, so each closes the dialog after its function runs,
        // and the dialog cannot be cancelled.
        mShow(context, header, description, leftButton = leftButton, rightButton = rightButton, isDestructive = isDestructive)
    }

    /**
     * The single button takes over the right button's view, and the left button view is hidden.
     */
    fun show(
        context: Context?,
        header: String,
        description: String,
        fullButton: NamedFun,
        fullButtonClose: Boolean = true,
        cancelable: Boolean = false,
        onDismissed: (() -> Unit)? = null
    ) {
        if (context == null) return

        mShow(
            context,
            header,
            description,
            fullButton = fullButton,
            fullButtonClose = fullButtonClose,
            cancelable = cancelable,
            onDismissed = onDismissed
        )
    }

    /**
     * Same as the full-button variant, plus the extra bottom button below it.
     */
    fun show(
        context: Context?,
        header: String,
        description: String,
        fullButton: NamedFun,
        bottomButton: NamedFun,
        fullButtonClose: Boolean = true,
        bottomButtonClose: Boolean = true,
        cancelable: Boolean = false,
        onDismissed: (() -> Unit)? = null
    ) {
        if (context == null) return

        mShow(
            context,
            header,
            description,
            fullButton = fullButton,
            bottomButton = bottomButton,
            fullButtonClose = fullButtonClose,
            bottomButtonClose = bottomButtonClose,
            cancelable = cancelable,
            onDismissed = onDismissed
        )
    }

    /**
     * Every button is optional. rightButton and fullButton share btnRight, and the full button is
     * wired after the right one, so if both are passed the full button's text and listener win.
     */
    private fun mShow(
        context: Context,
        header: String,
        description: String,
        leftButton: NamedFun? = null,
        rightButton: NamedFun? = null,
        fullButton: NamedFun? = null,
        bottomButton: NamedFun? = null,
        leftButtonClose: Boolean = true,
        rightButtonClose: Boolean = true,
        fullButtonClose: Boolean = true,
        bottomButtonClose: Boolean = true,
        cancelable: Boolean = false,
        onDismissed: (() -> Unit)? = null,
        isDestructive: Boolean = false
    ) {
        val dialog = AppCompatDialog(context)
        dialog.setContentView(R.layout.dialog_alert)
        // A transparent window background lets the layout's own shape be the only visible frame.
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)

        // Casts are to nullable types, so a view missing from the layout is skipped by the safe
        // calls below instead of throwing.
        val title = dialog.findViewById(R.id.tvTitle) as TextView?
        val descriptionView = dialog.findViewById(R.id.tvDescription) as TextView?
        val closeButton = dialog.findViewById(R.id.ivClose) as ImageView?
        val leftButtonView = dialog.findViewById(R.id.btnLeft) as Button?
        val rightButtonView = dialog.findViewById(R.id.btnRight) as Button?
        val bottomButtonView = dialog.findViewById(R.id.btnBottom) as Button?

        title?.apply { text = header }
        descriptionView?.apply { text = description }

        if (leftButton != null) {
            leftButtonView?.text = leftButton.name
            // func runs before dismiss, so the callback sees the dialog still showing; with
            // leftButtonClose false the dialog stays open after the click.
            leftButtonView?.setOnClickListener {
                leftButton.func()
                if (leftButtonClose) {
                    dialog.dismiss()
                }
            }
        }
        if (rightButton != null) {
            rightButtonView?.text = rightButton.name
            // Only the right button gets the negative style; the full button, which reuses this
            // view, never does.
            if (isDestructive) rightButtonView?.style(Widget.Paperclip.Button::negative)
            rightButtonView?.setOnClickListener {
                rightButton.func()
                if (rightButtonClose) {
                    dialog.dismiss()
                }
            }
        }
        if (fullButton != null) {
            // GONE rather than INVISIBLE, so the left button gives up its space to the full
            // button.
            leftButtonView?.visibleOrGone(false)
            rightButtonView?.text = fullButton.name
            rightButtonView?.setOnClickListener {
                fullButton.func()
                if (fullButtonClose) {
                    dialog.dismiss()
                }
            }
        }
        if (bottomButton != null) {
            // The bottom button is made visible only when one is supplied; otherwise it keeps
            // whatever visibility the layout declares.
            bottomButtonView?.visibleOrGone(true)
            bottomButtonView?.text = bottomButton.name
            bottomButtonView?.setOnClickListener {
                bottomButton.func()
                if (bottomButtonClose) {
                    dialog.dismiss()
                }
            }
        }

        closeButton?.setOnClickListener {
            dialog.dismiss()
        }
        // When the dialog is not cancelable, the close icon is INVISIBLE and still holds its
        // space.
        closeButton?.visibleOrInvisible(cancelable)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
        // The dismiss listener fires on every dismissal path, including buttons, the close icon,
        // back and outside touches, so onDismissed runs after a button's own func.
        dialog.setOnDismissListener {
            onDismissed?.invoke()
        }

        // Starts from the window's current attributes and overrides only the size and gravity:
        // full width, wrapped height, centred.
        val wlp = WindowManager.LayoutParams().apply {
            copyFrom(dialog.window?.attributes)

            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER
        }

        dialog.show()
        // Assigned after show(), once the dialog's window has been shown with its default
        // attributes.
        dialog.window?.attributes = wlp
    }

    /**
     * The default cancel option runs an empty function and only closes the menu.
     */
    fun showListMenu(
        context: Context?,
        menuOptions: List<NamedFun>,
        cancelOption: NamedFun = NamedFun(stringFromResId(R.string.cancel), {}),
        title: String? = null
    ) {
        if (context == null) return
        val dialog = Dialog(context, R.style.BottomDialog)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_list_menu)
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)

        val listView = (dialog.findViewById(R.id.listView)) as ListView
        // The adapter is told whether a title row exists, and the title is then inserted as row 0.
        val adapter = ListMenuAdapter(context, menuOptions, title != null)

        if (title != null) {
            adapter.insert(title, 0)
        }

        listView.adapter = adapter

        // With a title, row 0 is the title and the options start at row 1
        listView.setOnItemClickListener { _, _, position, _ ->
            if (title != null) {
                // A tap on the title row (position 0) does nothing. For example, position 2 maps
                // to menuOptions[1].
                if (position > 0) {
                    menuOptions[position - 1].func()
                    dialog.dismiss()
                }
            } else {
                menuOptions[position].func()
                dialog.dismiss()
            }
        }

        val cancelBtn = (dialog.findViewById(R.id.listCancelTv)) as Button
        cancelBtn.text = cancelOption.name
        // The cancel button runs cancelOption before dismissing.
        cancelBtn.setOnClickListener {
            cancelOption.func()
            dialog.dismiss()
        }
        // A tap on the root layout dismisses without running cancelOption.
        dialog.findViewById<View>(R.id.rootLayout).setOnClickListener { dialog.dismiss() }

        // The window fills the screen and sits at the bottom, so rootLayout covers the area around
        // the menu and can catch those dismissing taps.
        val lp = WindowManager.LayoutParams().apply {
            copyFrom(dialog.window?.attributes)

            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
            gravity = Gravity.BOTTOM
        }

        dialog.show()
        dialog.window?.attributes = lp
    }

    /**
     * Opens a bottom sheet with no description and no height multiplier. The input is 300dp tall
     * when multiline and 200dp otherwise, and setup receives it before it is added to vContent.
     */
    fun showBottomInput(context: Context, title: String, multiline: Boolean, setup: (Dialog, TextInputConfirmView) -> Unit) {
        showBottom(context, title, null, null) { dialog, contentView ->
            val inputView = TextInputConfirmView(context)
            val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (if (multiline) 300 else 200).dp)

            inputView.layoutParams = lp

            setup(dialog, inputView)

            (contentView.findViewById(R.id.vContent) as FrameLayout).addView(inputView)
        }
    }

    fun <TModel> showBottom(context: Context, header: String, description: String, singleSelectionData: List<TModel>, selectedData: TModel?, fullScreen: Boolean = true, onSelected: (data: TModel) -> Unit) where TModel : IHasId, TModel : IHasName {
        // Deselection is turned off here, so onSelected only receives non-null items; the null
        // check just satisfies the nullable callback type.
        showBottom(context, header, description, singleSelectionData, selectedData, false, fullScreen) { data ->
            data?.let { onSelected(it) }
        }
    }

    fun <TModel> showBottom(context: Context, header: String, description: String, singleSelectionData: List<TModel>, selectedData: TModel?, allowDeselection: Boolean, fullScreen: Boolean = true, onSelected: (data: TModel?) -> Unit) where TModel : IHasId, TModel : IHasName {
        // fullScreen passes a 0.9 height multiplier; otherwise the multiplier is null and the root
        // card keeps its layout height.
        showBottom(context, header, description, if(fullScreen) 0.9 else null) { dialog, contentView ->
            val headerTV = contentView.findViewById(R.id.tvTitle) as TextView
            headerTV.text = header
            val descriptionTV = contentView.findViewById(R.id.tvDescription) as TextView
            descriptionTV.text = description

            val titleTV = contentView.findViewById(R.id.tvTitle) as TextView
            // An empty header or description hides its TextView.
            titleTV.visibleOrGone(header.isNotEmpty())
            val descriptionTV2 = contentView.findViewById(R.id.tvDescription) as TextView
            descriptionTV2.visibleOrGone(description.isNotEmpty())

            val recyclerView = RecyclerView(context)
            recyclerView.setLayoutParams(true, true)
            recyclerView.setBottomPadding(16.dp)
            recyclerView.clipToPadding = false

            (contentView.findViewById(R.id.vContent) as FrameLayout).addView(recyclerView)

            // allowDeselection chooses MAX_ONE, which lets the user clear the choice; otherwise
            // SINGLE is used.
            val max = if (allowDeselection) ISelect.Selection.MAX_ONE else ISelect.Selection.SINGLE
            val adapter = SimpleCheckAdapter(singleSelectionData, max)
            adapter.onDataSelectionChanged = {
                if (dialog.isShowing) {
                    // Looks up the first selected id in the data; with nothing selected,
                    // firstOrNull is null, no item matches, and onSelected receives null.
                    val selectedDataGet = singleSelectionData.find { it.id == adapter.selectedIds.firstOrNull() }
                    onSelected(selectedDataGet)
                    dialog.dismiss()
                }
            }

            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(context)

            selectedData?.let {
                // Marks the current value as selected and scrolls to its index in the data list.
                adapter.onRowSelect(it.id)
                recyclerView.scrollToPosition(singleSelectionData.indexOf(it))
            }
        }
    }

    fun showBottom(
        context: Context,
        header: String,
        description: String? = null,
        heightMultiplier: Double? = null,
        setup: ((Dialog, View) -> Unit)? = null
    ) {
        // Building and showing are split, so callers can use createBottom to get an unshown
        // dialog.
        val dialog = createBottom(context, header, description, heightMultiplier, setup)
        dialog.showBottom(heightMultiplier)
    }

    fun createBottom(
        context: Context,
        header: String,
        description: String? = null,
        heightMultiplier: Double? = null,
        setup: ((Dialog, View) -> Unit)? = null
    ): Dialog {
        val dialog = Dialog(context, R.style.BottomDialog)
        val contentView = LayoutInflater.from(context).inflate(R.layout.view_bottom_dialog, null)

        val title = contentView.findViewById<TextView>(R.id.tvTitle)
        title.text = header
        val descriptionTv = contentView.findViewById<TextView>(R.id.tvDescription)
        descriptionTv.text = description
        // Hidden when the description is null or empty, so the header-only layout has no blank
        // gap.
        descriptionTv.visibleOrGone(!description.isNullOrEmpty())

        // Touches outside the content dismiss the dialog; the content consumes its own touches
        dialog.window?.decorView?.setOnTouchListener { _, _ ->
            dialog.window?.decorView?.performClick()
            dialog.dismiss()
            true
        }
        contentView.setOnTouchListener { _, _ ->
            contentView.performClick()
            true
        }

        // setup works on the inflated view before it becomes the dialog's content, so it can add
        // children and set listeners first.
        setup?.let { it(dialog, contentView) }

        // Any non-null multiplier makes the root card match its parent's height; the multiplier's
        // value itself is applied later by the showBottom extension.
        heightMultiplier?.let {
            val root = contentView.findViewById<MaterialCardView>(R.id.vRoot)
            root.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        }

        dialog.setContentView(contentView)
        // Back-press cancellation stays enabled, in addition to the outside-touch dismissal set up
        // above.
        dialog.setCancelable(true)

        return dialog
    }

    object AddItem
}
