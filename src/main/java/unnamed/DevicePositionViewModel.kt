package unnamed

import android.app.Application

/**
 * The device position step's view model: the step's analytics (screen event, flow tracking).
 */
class DevicePositionViewModel(application: Application) : FlowTrackingViewModel(application)
