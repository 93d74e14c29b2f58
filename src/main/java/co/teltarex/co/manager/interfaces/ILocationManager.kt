/*
 * Requests a location asynchronously, delivering the result to a callback with optional
 * loading-start and loading-end hooks, and allows the request to be cancelled.
 */
package co.teltarex.co.manager.interfaces

import co.teltarex.co.manager.implementation.GetLocationResult

interface ILocationManager : IManager {
    fun getLocation(onGetLocation: (GetLocationResult) -> Unit, startLoading: () -> Unit = {}, endLoading: () -> Unit = {})

    fun stopGettingLocation()
}
