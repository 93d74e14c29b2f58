/*
 * Root of location lookup outcomes: success with a location, or an error.
 */
package co.teltarex.co.manager.implementation

sealed class GetLocationResult
