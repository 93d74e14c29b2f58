/*
 * Groups the failure outcomes of a location lookup, each a singleton object.
 */
package co.teltarex.co.manager.implementation

sealed class GetLocationResultError: GetLocationResult()
