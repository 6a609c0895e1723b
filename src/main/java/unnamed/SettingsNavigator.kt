package unnamed

import com.daldevio.smarthome.SmartHomeNavigator

/**
 * Navigation requests of the settings screens, the smart home (Alexa) ones included.
 */
interface SettingsNavigator : ScreenNavigator, SmartHomeNavigator {
    fun openTermsOfService()
}
