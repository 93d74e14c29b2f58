/*
 * Singleton error outcome for a lookup where location permission was refused.
 */
package co.teltarex.co.manager.implementation

object GetLocationResultErrorPermissionDenied: GetLocationResultError()
