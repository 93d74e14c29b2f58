/*
 * Closed set of variants, so when expressions over it can be exhaustive.
 */
package co.teltarex.co.view.addItem

sealed class AddItemSectionRequirement
