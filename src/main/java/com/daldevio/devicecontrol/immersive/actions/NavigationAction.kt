/*
 * Navigation events for going back, going forward or dismissing; all are payload-free singleton
 * objects.
 */
package com.daldevio.devicecontrol.immersive.actions

sealed interface NavigationAction : DiffuserControlAction {

    object NavigationBack : NavigationAction

    object NavigationNext : NavigationAction

    object NavigationDismiss : NavigationAction
}
