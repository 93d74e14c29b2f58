/*
 * Holds the chosen ids of list rows in selectedIds. onRowSelect dispatches on the selection mode.
 * Every add and removal passes through onWillSelect and onWillDeselect, so implementers can
 * override those hooks, and onSelectionChanged runs after the change.
 */
package co.teltarex.co.model.interfaces

interface ISelect {

    enum class Selection {
        SINGLE, MULTIPLE, MAX_ONE
    }

    val selection: Selection
    val selectedIds: MutableList<String>

    fun onRowSelect(id: String) {
        when(selection) {
            Selection.SINGLE -> onSingleSelect(id)
            Selection.MULTIPLE -> onMultiSelect(id)
            Selection.MAX_ONE -> onMaxOneSelect(id)
        }
    }

    fun onWillSelect(id: String) = add(id)

    fun onWillDeselect(id: String) = remove(id)

    fun onSelectionChanged()

    fun isSelected(id: String) = selectedIds.contains(id)

    /**
     * Tapping the already selected id is ignored and does not call onSelectionChanged, so taps
     * cannot clear a SINGLE selection.
     */
    private fun onSingleSelect(id: String) {
        if (selectedIds.contains(id).not()) {

            selectedIds.firstOrNull()?.let { onWillDeselect(it) }
            onWillSelect(id)
            onSelectionChanged()
        }
    }

    private fun onMultiSelect(id: String) {
        if (selectedIds.contains(id)) onWillDeselect(id) else onWillSelect(id)
        onSelectionChanged()
    }

    /**
     * Works like SINGLE, except that tapping the selected id clears it. For example, [a] followed
     * by a tap on a gives [], and a tap on b gives [b].
     */
    private fun onMaxOneSelect(id: String) {
        if (selectedIds.contains(id)) {
            onWillDeselect(id)
        } else {
            selectedIds.firstOrNull()?.let { onWillDeselect(it) }
            onWillSelect(id)
        }

        onSelectionChanged()
    }

    private fun add(id: String) {
        selectedIds.add(id)
    }

    private fun remove(id: String) {
        selectedIds.remove(id)
    }
}
