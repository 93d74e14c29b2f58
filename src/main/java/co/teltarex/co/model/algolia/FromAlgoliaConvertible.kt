/*
 * Implemented by search records that convert themselves into app type TData.
 */
package co.teltarex.co.model.algolia

interface FromAlgoliaConvertible<TData> {
    fun convertFromAlgolia(): TData
}
