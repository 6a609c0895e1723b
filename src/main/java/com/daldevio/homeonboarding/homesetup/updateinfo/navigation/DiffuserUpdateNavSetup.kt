/*
 * Assigns the diffuser update argument type to a navigation argument builder, as used by
 * DiffuserUpdateDestination.arguments.
 */
package com.daldevio.homeonboarding.homesetup.updateinfo.navigation

import androidx.navigation.NavArgumentBuilder

object DiffuserUpdateNavSetup : (NavArgumentBuilder) -> Unit {
  override fun invoke(builder: NavArgumentBuilder) {
    builder.type = DiffuserUpdateDestination.DiffuserUpdateArgs.NavigationType
  }
}
