/*
 * CountedDeals is a counted list of deals using the inherited `data` field.
 */
package co.teltarex.co.model

class CountedDeals: CountedData<Deal>()
