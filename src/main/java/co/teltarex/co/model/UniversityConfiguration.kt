/*
 * Holds a single flag for whether a university filter is shown.
 */
package co.teltarex.co.model

data class UniversityConfiguration (
    val showFilter: Boolean
)
