package app.tracking

import app.analytics.AnalyticsReporter
import com.app.uicomponent.AppContextHolder

/** Order events: the event's properties and the basic ones go to the analytics reporter as one set. */
object OrderEventTracker {

    fun trackEvent(event: String, properties: Map<String, Any?>, basicProperties: Map<String, Any?>) {
        val params = HashMap<String, String>()
        (basicProperties + properties).forEach { (key, value) -> params[key] = value?.toString() ?: "" }
        AnalyticsReporter.reportEventWithParams(AppContextHolder.getApplicationContext(), event, params)
    }
}
