package co.teltarex.co.net.implementation

import co.teltarex.co.AnalyticsEvent
import co.teltarex.co.DebugEvent
import co.teltarex.co.LogBody
import co.teltarex.co.LogEvent
import co.teltarex.co.extension.enqueuePlain
import co.teltarex.co.model.Response
import co.teltarex.co.net.abstract_.IAnalyticsService
import co.teltarex.co.net.retrofit.RetrofitAnalyticsService

/**
 * Provides [IAnalyticsService] endpoints to log events to [RetrofitAnalyticsService].
 */
class AnalyticsService(
    private val retrofitUserService: RetrofitAnalyticsService
) : IAnalyticsService {

    /** Logs an [event] to the analytics or debug endpoint, depending on its type. */
    override fun log(event: LogEvent, response: Response<in Unit>) {
        // An event that is neither an AnalyticsEvent nor a DebugEvent matches no branch, so
        // nothing is sent and response is never called.
        when (event) {
            is AnalyticsEvent -> {
                // Both branches wrap the event in a LogBody and expect a Unit result; only the
                // endpoint differs.
                enqueuePlain(retrofitUserService.logAnalytics(LogBody(event)), response, Unit::class.java)
            }
            is DebugEvent -> {
                // debug logs
                enqueuePlain(retrofitUserService.logDebug(LogBody(event)), response, Unit::class.java)
            }
        }

    }

}
