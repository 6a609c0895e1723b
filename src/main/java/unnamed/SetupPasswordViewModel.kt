/*
 * Collects a Wi-Fi password, validates it and starts a connection attempt for a diffuser.
 * handleArguments must run first: it fills passwordState from the bundle's networkName and stores
 * channelId. If the validator passes, connectToWifi builds WiFiConnectionAttemptData from
 * passwordState (as ssid) and the validator's current value (as password), assigns it to timerInfo
 * and calls subscribe. If it fails, the validator is cleared and revalidated instead. onCleared
 * disposes the validator before the base cleanup.
 */
package unnamed

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.databinding.ObservableField
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.AttemptToConnectToWiFi
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.R

class SetupPasswordViewModel(application: Application): BluetoothConnectionViewModel(application) {

    val passwordState = ObservableField<String>()

    /**
     * There are two rules, each with its own error text: non-empty, and at least five characters.
     * For example, "abcd" passes the first rule and fails the second.
     */
    val passwordValidator = InputValidator()
        .apply {
            addRule(getString(R.string.dialog_enter_network_password_error_password)) { isNotEmpty(it) }
            addRule(getString(R.string.dialog_enter_network_password_length_error_password)) {
                hasMinimumLength(
                    it
                )
            }
        }

    private var channelId: String? = null

    companion object {
        private fun isNotEmpty(input: String) = input.isNotEmpty()
        private fun hasMinimumLength(input: String) = input.length >=5

    }

    override fun onCleared() {
        passwordValidator.dispose()
        super.onCleared()
    }

    fun connectToWifi(
        diffuserId:String,
        screenSource: DefaultScreenViewedEvent, flow: AnalyticsAppFlow
    ) {
        if (passwordValidator.isValid()) {
            trackAttribute(attribute = "password_provided", value = true)
            // Throws if passwordState was never set. handleArguments sets it from the arguments'
            // networkName.
            val password: String = passwordState.get()!!
            val validatedPassword = passwordValidator.currentValue()

            // Parse channelId if available
            val channelIdValue = channelId?.toIntOrNull()

            timerInfo = (
                WiFiConnectionAttemptData(
                    diffuserId = diffuserId,
                    accessPoint =
                        WifiAccessPoint(
                            ssid = password,
                            password = validatedPassword
                        ),
                    screenSource = screenSource,
                    flow = flow,
                    connectionAttemptMethod = AttemptToConnectToWiFi.Method.SEARCHED
                )
            )
            subscribe()
        } else {
            // The value is reset to empty before validate runs, so the non-empty rule fails on
            // that pass.
            passwordValidator.updateValue("")
            passwordValidator.validate()
        }
    }

    override fun handleArguments(arguments: Bundle?) {
        if (arguments != null) {
            // From Android 13 (TIRAMISU) the typed getParcelable is used. Older versions use a
            // safe cast. In both cases !! throws if the key is missing or holds another type.
            val swd = (
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    arguments.getParcelable("com.daldevio.android.key.bundle_args", EnterNetworkPasswordArgs::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    arguments.getParcelable<Parcelable>("com.daldevio.android.key.bundle_args") as? EnterNetworkPasswordArgs
                }
            )!!
            passwordState.set(swd.networkName)
            // This may stay null when the arguments carry no channel.
            channelId = swd.channelId
        }
    }
}
