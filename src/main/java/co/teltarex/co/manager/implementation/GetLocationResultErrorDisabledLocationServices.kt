/*
 * Singleton error outcome for a lookup with location services turned off.
 */
package co.teltarex.co.manager.implementation

object GetLocationResultErrorDisabledLocationServices: GetLocationResultError()
