package unnamed

import android.app.Application

/**
 * The get ready step's view model: the step's analytics (screen events, flow tracking).
 */
class GetReadyViewModel(application: Application) : FlowTrackingViewModel(application)
