/*
 * Saves and restores a view's state under a key built from the ids of the view and all its
 * ancestors, instead of under the view's own id. Implementers override the two dispatch methods to
 * call the Included defaults and supply the Super and This hooks that reach the base View methods.
 */
package co.teltarex.co.view

import android.os.Parcelable
import android.util.SparseArray
import android.view.View

interface IncludedView {
    val view: View

    // SAVE

    fun dispatchSaveInstanceStateSuper(container: SparseArray<Parcelable>)

    fun onSaveInstanceStateThis(): Parcelable?

    fun dispatchSaveInstanceStateIncluded(container: SparseArray<Parcelable>) {
        try {
            val key = initKey(this)
            if (key != null && view.isSaveEnabled) {
                val state = onSaveInstanceStateThis()
                if (state != null) {
                    container.put(key.hashCode(), state)
                }
            }
        } catch (t: Exception) {
            // If building the key or saving throws, it falls back to the base dispatch, which keys
            // the state by the view's own id.
            dispatchSaveInstanceStateSuper(container)
            t.printStackTrace()
        }
    }

    // RESTORE

    fun dispatchRestoreInstanceStateSuper(container: SparseArray<Parcelable>)

    fun onRestoreInstanceStateThis(state: Parcelable)

    fun dispatchRestoreInstanceStateIncluded(container: SparseArray<Parcelable>) {
        try {
            val key = initKey(this)
            if (key != null) {
                // State is applied only when a matching key was saved; otherwise the view keeps
                // its current state.
                val state = container.get(key.hashCode())
                if (state != null) {
                    onRestoreInstanceStateThis(state)
                }
            }
        } catch (t: Exception) {
            dispatchRestoreInstanceStateSuper(container)
            t.printStackTrace()
        }
    }

    // KEY

    private fun initKey(view: IncludedView): String? {
        return getParentsIds(view, view.view)
    }

    private fun getParentsIds(view: IncludedView, included: View?): String? {
        if (included != null) {
            // Recurses up to the root first; for a root with id 1, a parent with id 3 and a view
            // with id 7 the key is "null$1$3$7", and views without an id contribute -1.
            return getParentsIds(view, included.parent as? View) + "$" + included.id
        }
        return null
    }
}
