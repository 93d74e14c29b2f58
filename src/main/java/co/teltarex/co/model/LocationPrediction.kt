/*
 * Pairs an IHasId identifier with a location name string.
 */
package co.teltarex.co.model

import co.teltarex.co.model.interfaces.IHasId

data class LocationPrediction(override val id: String, val locationName: String) : IHasId
