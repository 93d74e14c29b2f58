/*
 * Base for screens where the user picks from a list, built on a shared layout. The layout holds a
 * header, an optional description and list title, a bottom action button, and a child fragment
 * that the subclass creates. setupUI fills the texts, then wires the button, then inserts the
 * content. Subclasses therefore find contentFragment right after calling super.setupUI().
 */
package co.teltarex.co.fragment.base

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import co.teltarex.co.R
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.model.NamedFun
import co.teltarex.co.utils.Navigation
import co.teltarex.co.view.ActionBarParams

abstract class BasePickChoiceFragment<TContent : BaseFragment<*, *>, TNavigable : INavigable, TInput : Any?>
    : BaseFragment<TNavigable, TInput>() {

    abstract val title: String
    abstract val description: String?
    abstract val listTitle: String?
    abstract val bottomButton: NamedFun

    override val layoutResourceId: Int
        get() = R.layout.fragment_base_pick_choice
    override val actionBarParams: ActionBarParams
        get() = ActionBarParams(null, ActionBarParams.Image.createClose())
    val contentFragment: TContent?
        get() = childFragmentManager.findFragmentById(R.id.contentContainer) as? TContent

    override fun setupUI() {
        super.setupUI()
        setupTexts()
        setupBottom()
        setupContent()
    }

    private fun setupTexts() {
        view!!.findViewById<TextView>(R.id.tvHeader).text = title
        view!!.findViewById<TextView>(R.id.tvDescription).text = description
        // A null description hides the view instead of showing empty text; the list title below
        // works the same way.
        view!!.findViewById<TextView>(R.id.tvDescription).visibleOrGone(description != null)
        view!!.findViewById<TextView>(R.id.tvRVTitle).text = listTitle
        view!!.findViewById<TextView>(R.id.tvRVTitle).visibleOrGone(listTitle != null)
    }

    private fun setupBottom() {
        view!!.findViewById<View>(R.id.vBottomButton).findViewById<Button>(R.id.button).text = bottomButton.name
        // bottomButton is read again on each click, so a subclass getter is evaluated at click
        // time rather than at setup.
        view!!.findViewById<View>(R.id.vBottomButton).findViewById<Button>(R.id.button).setOnClickListener { bottomButton.func() }
        view!!.findViewById<View>(R.id.vBottomButton).findViewById<Button>(R.id.button).parent.let {
            if (it is CardView) {
                it.cardElevation = 0f
            }
        }
    }

    private fun setupContent() {
        // The content is added only when the container reports empty, so a child already present
        // is kept.
        if (Navigation.isNestedContainerEmpty(this, R.id.contentContainer)) {
            childFragmentManager.beginTransaction().replace(R.id.contentContainer, createContentFragment())
                    .addToBackStack(null).commit()
            // Runs the commit immediately so that contentFragment can be found as soon as setupUI
            // returns.
            childFragmentManager.executePendingTransactions()
        }
    }

    abstract fun createContentFragment(): TContent
}
