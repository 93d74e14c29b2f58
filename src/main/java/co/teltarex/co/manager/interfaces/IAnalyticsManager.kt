/*
 * Exposes the current analytics session object as a manager property.
 */
package co.teltarex.co.manager.interfaces

import co.teltarex.co.Analytics

interface IAnalyticsManager : IManager {
    val session: Analytics.Session
}
