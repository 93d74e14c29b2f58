/*
 * Base for screens that put content under a title and an optional edit icon, with subclasses
 * placing views into containerId. The editable and title setters write to the view, so they need
 * it to exist, and setupUI re-applies editable once it does.
 */
package co.teltarex.co.fragment.payments

import android.os.Handler
import android.widget.ImageView
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.visibleOrGone
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable

abstract class ContentFragment<TNavigable : INavigable, TParam> : BaseFragment<TNavigable, TParam>() {
    override val layoutResourceId: Int = R.layout.fragment_content_title

    public var editable = false
        set(value) {
            field = value
            // requireView throws if editable is set before the view exists or after it is
            // destroyed.
            requireView().findViewById<ImageView>(R.id.ivEdit).visibleOrGone(value)
        }

    public open var title: String = ""
        set(value) {
            field = value

            // The text is set later through the current thread's looper, so the view must still
            // exist when the posted block runs.
            Handler().post {
                requireView().findViewById<TextView>(R.id.tvTitle).text = value
            }
        }

    override fun setupUI() {
        super.setupUI()
        requireView().findViewById<ImageView>(R.id.ivEdit).visibleOrGone(editable)
    }

    fun setEdit(onEdit: () -> Unit) {
        // Each call replaces the previous listener, so only the latest onEdit runs.
        requireView().findViewById<ImageView>(R.id.ivEdit).setOnClickListener {
            onEdit()
        }
    }

    val containerId: Int
        get() {
            return R.id.vContainer
        }
}
