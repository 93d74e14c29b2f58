/*
 * Requirement variant carrying a warned flag, which data-class equality compares.
 */
package co.teltarex.co.view.addItem

data class AddItemSectionRequired(val warned: Boolean) : AddItemSectionRequirement()
