/*
 * Keeps one analytics session in SharedPreferences as JSON. Every read of session loads it,
 * replaces it with a fresh 30-minute session if it is missing, unreadable or expired, refreshes it
 * otherwise, and writes the result back.
 */
package co.teltarex.co.manager.implementation

import android.content.SharedPreferences
import co.teltarex.co.Analytics
import co.teltarex.co.manager.interfaces.IAnalyticsManager
import com.google.gson.Gson
import khronos.minutes

class AnalyticsManager(private var prefs: SharedPreferences): IAnalyticsManager {
    override val session: Analytics.Session get() {
        var session: Analytics.Session

        try {
            // The empty-string default makes Gson return null, which falls through to a new
            // session.
            session = Gson().fromJson(prefs.getString("analytics.session", ""), Analytics.Session::class.java)
                    ?: Analytics.Session(sessionValidity)
        } catch (e: Exception) {
            session = Analytics.Session(sessionValidity)
        }

        if (session.isValid()) {
            session.refresh()
        } else {
            session = Analytics.Session(sessionValidity)
        }

        // Saved on every read, so the refresh is persisted too.
        setSession(session)

        return session
    }

    private fun setSession(value: Analytics.Session) {
        prefs.edit().putString("analytics.session", Gson().toJson(value)).apply()
    }

    private val sessionValidity = 30.minutes
}
