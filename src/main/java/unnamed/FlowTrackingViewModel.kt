/*
 * Base view model that records step attributes into an analytics session created when it is built.
 * Attributes are recorded only between startFlow and stopFlow. startFlow does not assign the
 * stepName property, so it must be set before trackAttribute runs while tracking.
 */
package unnamed

import android.app.Application
import com.daldevio.baseui.viewmodel.BaseViewModel

abstract class FlowTrackingViewModel(application: Application) : BaseViewModel(application) {
    private var tracking = false
    lateinit var stepName: String

    val tracker = getKoin().get<AnalyticsManager>().createSession(System.currentTimeMillis())

    fun trackAttribute(attribute: String, value: Any) {
        if (tracking) {
            tracker.recordAttribute(stepName, attribute, value.toString())
        }
    }

    fun trackError(errorCode: String, errorCause: String?) {
        trackAttribute("err", errorCode)

        if (errorCause != null) {
            trackAttribute("err_cause", errorCause)
        }
    }
    fun startFlow(stepName: String, flowId: Long) {
        tracking = true

        tracker.flowStartTime = flowId
        tracker.startStep(stepName)
    }

    fun stopFlow(stepName: String) {
        if (tracking) {
            tracking = false

            tracker.endStep(stepName)
        }
    }
}
