package co.teltarex.co.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Without predictive animations, so lists whose data is replaced wholesale don't run into
 * inconsistent layouts.
 */
class CustomLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun supportsPredictiveItemAnimations() = false
}
