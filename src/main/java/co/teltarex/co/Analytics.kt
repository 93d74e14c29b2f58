/*
 * Sends log events to an injected analytics service and writes debug lines before each send and on
 * its success or failure. Initialize must run before log is called.
 */
package co.teltarex.co

import android.util.Log

import co.teltarex.co.model.Response
import co.teltarex.co.net.abstract_.IAnalyticsService

import java.util.Date
import java.util.UUID

import khronos.Duration
import khronos.plus

object Analytics {
    const val tag = "klaviyo"

    /**
     * Unset until initialize runs, so calling log first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var analyticsService: IAnalyticsService
    fun initialize(analyticsService: IAnalyticsService) {
        this.analyticsService = analyticsService
    }

    data class Session(val validity: Duration) {
        val id: String = UUID.randomUUID().toString()
        private var timestamp: Date = Date()
        fun isValid(): Boolean {
            // Valid while the current time is before the last refresh plus validity. For example,
            // with 30 minutes of validity and a refresh 20 minutes ago, 10 minutes remain.
            return Date() < timestamp + validity
        }

        fun refresh() {
            timestamp = Date()
        }
    }

    fun log(event: LogEvent) {
        Log.d(tag, "log: $event")
        analyticsService.log(event, Response(
            onResponse = { Log.d(tag, "SUCCESS || log $event") },
            onError = { Log.d(tag, "FAIL || log $event || $it") }
        ))
    }
}
