/*
 * Declares the analytics contract: logging one LogEvent.
 */
package co.teltarex.co.net.abstract_

import co.teltarex.co.LogEvent
import co.teltarex.co.model.Response

interface IAnalyticsService: IService {

    fun log(event: LogEvent, response: Response<Unit>)
}
