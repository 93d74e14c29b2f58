/*
 * Search-result contract: an id inherited from IHasId, plus a separate name.
 */
package co.teltarex.co.model.interfaces

interface ISearchResult : IHasId {
    override val id: String
    val name: String
}
