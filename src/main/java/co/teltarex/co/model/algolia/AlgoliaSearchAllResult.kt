/*
 * Holds one combined search response as separate lists of items, groups and users.
 */
package co.teltarex.co.model.algolia

data class AlgoliaSearchAllResult(
    val items: List<AlgoliaItem>,
    val groups: List<AlgoliaGroup>,
    val users: List<AlgoliaUser>
)
