/*
 * Turns the Paperclip button's tertiary call into a plain function, returning what tertiary
 * returns.
 */
package co.teltarex.co.fragment.item

import android.widget.Button

import co.teltarex.co.view.Widget

class TertiaryButtonFunction(private val button: Widget.Paperclip.Button) : (Button) -> Button {

    override fun invoke(p1: Button): Button {
        return button.tertiary(p1)
    }
}
