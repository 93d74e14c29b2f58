/*
 * Produces a TAlgoliaData record. Because the type parameter is out, it is covariant.
 */
package co.teltarex.co.model.algolia

interface ToAlgoliaConvertible<out TAlgoliaData> {
    fun convertToAlgolia(): TAlgoliaData
}
