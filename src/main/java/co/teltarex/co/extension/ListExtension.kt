package co.teltarex.co.extension

import co.teltarex.co.model.interfaces.IHasId

/*
    Funcion que combina las listas,
        - Reemplaza los datos de las posiciones que tienen el mismo id
        - Le agrega (al principio o al final) o quita elementos según los parámetros
 */
fun <T : IHasId> List<T>.mergedWith(list: List<T>, removeNonExisting: Boolean = true, newDataFirst: Boolean = true): MutableList<T> {
    val old = this.toMutableList()
    val new = list.toMutableList()

    // An old item whose id matches a new item takes that item's data but keeps its position.
    old.forEachIndexed { oldIndex, oldItem ->
        new.forEach { newItem ->
            if (oldItem.id == newItem.id) {
                if (oldItem != newItem) {
                    old[oldIndex] = newItem
                }
            }
        }
    }

    // Uses equals, so after replacement this holds only new items with no equal counterpart in
    // old.
    val itemsAdded = new.filter { newItem -> !old.contains(newItem) }

    if (removeNonExisting) {
        val itemsRemoved = old.filter { oldItem -> !new.contains(oldItem) }
        old.removeAll(itemsRemoved)
    }

    if (newDataFirst) {
        // Reversing before inserting at 0 keeps the added items in their original order at the
        // front.
        itemsAdded.reversed().forEach { old.add(0, it) }
    } else {
        old.addAll(itemsAdded)
    }

    return old
}
