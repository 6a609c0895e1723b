/*
 * Turns the manual Wi-Fi form's current values into a WifiAccessPoint and hands it on. It clears
 * focus, suspends 150 ms, then reads the password and network name states, logs an attempt event
 * and a continue event, and only after both calls onContinueClick with the access point and the
 * remember-network flag.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.daldevio.base.analytics.AttemptToConnectToWiFi
import com.daldevio.base.analytics.ContinueTapped
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.EnterWiFiCredentialsManualScreenEvent
import com.daldevio.homeonboarding.homesetup.SetupFlow
import kotlinx.coroutines.delay

suspend fun connectWifiCoroutine(
	focusManager: FocusManager,
	password: InputFieldState,
	analyticsViewModel: AnalyticsViewModel,
	onContinueClick: (accessPoint: WifiAccessPoint, isRememberNetworkChecked: Boolean) -> Unit,
	networkName: MutableState<String>,
	analyticsScreen: EnterWiFiCredentialsManualScreenEvent,
	setup: SetupFlow,
	deviceId: String,
	isRememberNetworkChecked: MutableState<Boolean>
) {
	focusManager.clearFocus()

	delay(150)

	// A blank password means an open network
	val pwdString = password.getNameOrNull().takeUnless { it.isNullOrBlank() }
	// Example: name "Home" with password "   " gives WifiAccessPoint("Home", null, isSecured =
	// false); any non-blank password is passed unchanged and marks it secured.
	val wifiAccessPoint = networkName.value.let {
		WifiAccessPoint(
			it,
			pwdString,
			isSecured = pwdString != null
		)
	}

	// The attempt event records the method as MANUAL and sets its password field to null.
	analyticsViewModel.logAnalyticsEvent(
		AttemptToConnectToWiFi(
			screenEvent = analyticsScreen,
			diffuserData = DiffuserData(
				deviceId = deviceId,
				model = DiffuserTypeMapper.toAnalyticsType(setup.deviceModel),
				null,
				null,
				null
			),
			method = AttemptToConnectToWiFi.Method.MANUAL,
			password = null
		)
	)

	analyticsViewModel.logAnalyticsEvent(
		ContinueTapped(analyticsScreen)
	)

	onContinueClick(wifiAccessPoint, isRememberNetworkChecked.value)
}
