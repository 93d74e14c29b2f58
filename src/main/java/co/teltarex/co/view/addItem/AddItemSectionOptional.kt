/*
 * A single, data-free variant of the sealed requirement type.
 */
package co.teltarex.co.view.addItem

object AddItemSectionOptional : AddItemSectionRequirement()
