/*
 * Builds a section that inflates its own layout and shows either an info block or an empty-state
 * block, plus an optional error view. setInfo and setEmpty each show their block and hide the
 * other, so the later call decides what is visible. setError toggles the error view on its own,
 * without touching either block. setEditButton and setOnEditTap give callers access to the same
 * edit button, for styling and for clicks.
 */
package co.teltarex.co.view.wallet

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import co.teltarex.co.R
import co.teltarex.co.extension.visibleOrGone

class WalletAccountSectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyle, defStyleRes) {

    init {
        inflate(context, R.layout.view_wallet_account_section, this)
    }

    fun setHeader(header: String) {
        findViewById<TextView>(R.id.tvHeader).text = header
    }

    /**
     * style receives the info TextView after its text is set. Nothing in this class undoes that
     * styling on later calls.
     */
    fun setInfo(info: String, style: ((TextView) -> Unit)? = null) {
        findViewById<LinearLayout>(R.id.vInfo).visibleOrGone(true)
        findViewById<FrameLayout>(R.id.vEmpty).visibleOrGone(false)
        findViewById<TextView>(R.id.tvInfo).text = info
        style?.invoke(findViewById<TextView>(R.id.tvInfo))
    }

    fun setEditButton(provideButton: (Button) -> Unit) {
        provideButton(findViewById<Button>(R.id.btnEdit))
    }

    fun setOnEditTap(onTap: () -> Unit) {
        findViewById<Button>(R.id.btnEdit).setOnClickListener { onTap() }
    }

    fun setEmpty(emptyState: EmptyState) {
        findViewById<LinearLayout>(R.id.vInfo).visibleOrGone(false)
        findViewById<FrameLayout>(R.id.vEmpty).visibleOrGone(true)
        // These lookups are scoped to vEmpty so they reach that block's own tvHeader,
        // tvDescription and button.
        findViewById<FrameLayout>(R.id.vEmpty).findViewById<TextView>(R.id.tvHeader).text = emptyState.headerText
        findViewById<FrameLayout>(R.id.vEmpty).findViewById<TextView>(R.id.tvDescription).text = emptyState.descriptionText
        findViewById<FrameLayout>(R.id.vEmpty).findViewById<Button>(R.id.button).text = emptyState.buttonText
        findViewById<FrameLayout>(R.id.vEmpty).findViewById<Button>(R.id.button)
            .setOnClickListener { emptyState.buttonAction() }
        // The button is made visible and its enabled state is set on every call, so an earlier
        // state is not carried over.
        findViewById<FrameLayout>(R.id.vEmpty).findViewById<Button>(R.id.button).visibleOrGone(true)
        findViewById<FrameLayout>(R.id.vEmpty).findViewById<Button>(R.id.button).isEnabled = emptyState.buttonEnabled
    }

    fun setError(error: String?, onTap: () -> Unit) {
        // A null error hides the view and skips setReason, so onTap is not used. A non-null error
        // shows the view and passes the text and onTap on.
        findViewById<WalletErrorView>(R.id.vError).visibleOrGone(error != null)
        if (error != null) {
            findViewById<WalletErrorView>(R.id.vError).setReason(error, onTap)
        }
    }

    /**
     * The fields are var, but the view reads them only when setEmpty runs. Changes made later show
     * nothing until setEmpty is called again.
     */
    data class EmptyState(
        var headerText: String,
        var descriptionText: String,
        var buttonText: String,
        var buttonEnabled: Boolean,
        var buttonAction: () -> Unit
    )

}
