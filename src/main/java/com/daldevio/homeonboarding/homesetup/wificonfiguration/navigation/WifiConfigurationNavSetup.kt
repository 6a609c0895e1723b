package com.daldevio.homeonboarding.homesetup.wificonfiguration.navigation

import androidx.navigation.NavArgumentBuilder

/**
 * Sets the Wi-Fi configuration argument type on a navigation argument builder, as used by
 * WifiConfigurationDestination.arguments.
 */
object WifiConfigurationNavSetup : (NavArgumentBuilder) -> Unit {
  override fun invoke(builder: NavArgumentBuilder) {
    builder.type = WifiConfigurationDestination.WifiConfigurationArgs.NavigationType
  }
}
