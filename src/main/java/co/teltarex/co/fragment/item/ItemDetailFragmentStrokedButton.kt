/*
 * Wraps a Widget.Paperclip.Button so that its stroked styling can be passed as a plain
 * Button-to-Button function.
 */
package co.teltarex.co.fragment.item

import co.teltarex.co.view.Widget

/**
 * Reference to Widget.Paperclip.Button.stroked used in ItemDetailFragment.setupOffer
 */
internal class ItemDetailFragmentStrokedButton (
  private val button: Widget.Paperclip.Button
) : (android.widget.Button) -> android.widget.Button {

  override fun invoke(view: android.widget.Button): android.widget.Button {
      // Returns the button that stroked gives back.
      return button.stroked(view)
  }

}
