/*
 * Singleton error outcome for lookup failures not covered by other cases.
 */
package co.teltarex.co.manager.implementation

object GetLocationResultErrorGeneral: GetLocationResultError()
