/*
 * Wraps a Widget.Paperclip.Button so that its secondary styling can be passed as a plain
 * Button-to-Button function.
 */
package co.teltarex.co.fragment.item

import co.teltarex.co.view.Widget

/**
 * Reference to Widget.Paperclip.Button.secondary used in ItemDetailFragment.setupGroupsContainer
 */
internal class ItemDetailFragmentSecondaryButton (
  private val button: Widget.Paperclip.Button
) : (android.widget.Button) -> android.widget.Button {

  override fun invoke(view: android.widget.Button): android.widget.Button {
      // Returns the button that secondary gives back.
      return button.secondary(view)
  }

}
