/*
 * Successful location lookup outcome, carrying the found Location as its only value.
 */
package co.teltarex.co.manager.implementation

import co.teltarex.co.model.Location

data class GetLocationResultSuccess(val location: Location): GetLocationResult()
