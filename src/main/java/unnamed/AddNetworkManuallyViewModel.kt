package unnamed

import android.app.Application
import androidx.databinding.ObservableField
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.AttemptToConnectToWiFi
import com.daldevio.base.analytics.DefaultScreenViewedEvent

/**
 * The manual network step: the layout edits the network name and the optional password; connect starts the attempt.
 */
class AddNetworkManuallyViewModel(application: Application) : BluetoothConnectionViewModel(application) {

    val networkName = ObservableField("")
    val password = ObservableField("")

    /**
     * The attempt data is set before subscribing, so a successful check hands this access point on.
     */
    fun connect(ssid: String, screenSource: DefaultScreenViewedEvent, flow: AnalyticsAppFlow, diffuserId: String) {
        timerInfo = WiFiConnectionAttemptData(
            diffuserId = diffuserId,
            accessPoint = WifiAccessPoint(ssid = ssid, password = password.get()),
            screenSource = screenSource,
            flow = flow,
            connectionAttemptMethod = AttemptToConnectToWiFi.Method.MANUAL
        )
        subscribe()
    }
}
