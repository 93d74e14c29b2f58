/*
 * Shows a pick-choice screen for starting a new message. The base class lays out the texts and the
 * bottom button and hosts a NewMessageListFragment as child content. This class keeps the button
 * disabled until the list reports a selection. Pressing the button hands the first selected user
 * id to the navigable.
 */
package co.teltarex.co.fragment.alerts.messages

import android.view.View
import android.widget.Button
import co.teltarex.co.R
import co.teltarex.co.extension.setEnabledAnimated
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BasePickChoiceFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.NamedFun
import co.teltarex.co.utils.Navigation

class NewMessageFragment : BasePickChoiceFragment<NewMessageListFragment, NewMessageFragment.Navigable, Unit>() {

    override val title = stringFromResId(R.string.messages_new_message)
    override val description = stringFromResId(R.string.new_message_subtitle)
    override val listTitle = stringFromResId(R.string.new_message_rv_title)
    override val bottomButton: NamedFun
        get() = NamedFun(name = stringFromResId(R.string.new_message_start_messaging)) {
            // Only the first selected id is used. With nothing selected the chain yields null and
            // the navigable is not called.
            contentFragment?.selectedIds?.firstOrNull()?.let { navigable.newMessageFragmentDidSelectUser(this, it) }
        }

    override fun createContentFragment(): NewMessageListFragment {
        return Navigation.createBaseFragment(NewMessageListFragment::class, navigable)
    }

    override fun setupUI() {
        super.setupUI()

        view!!.findViewById<View>(R.id.vBottomButton).findViewById<Button>(R.id.button).isEnabled = false
        contentFragment?.let {
            it.selectionChanged = {
                val enabled = !it.selectedIds.isEmpty()
                view!!.findViewById<View>(R.id.vBottomButton).findViewById<Button>(R.id.button).setEnabledAnimated(enabled)
            }
            // The callback runs once right after it is assigned, so a selection restored from
            // saved state re-enables the button that was just disabled above.
            it.selectionChanged?.invoke()
        }
    }

    interface Navigable : INavigable, NewMessageListFragment.Navigable {

        fun newMessageFragmentDidSelectUser(newMessageFragment: NewMessageFragment, userId: String)
    }
}
