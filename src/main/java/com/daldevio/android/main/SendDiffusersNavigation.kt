/*
 * Emits DiffuserEvents.Navigation through the caller's navigation-command callback, passing the
 * event object itself as the command.
 */
package com.daldevio.android.main

import com.daldevio.designsystem.utility.NavigationCommand
import unnamed.DiffuserEvents

internal fun sendDiffusersNavigation(onNavigationCommand: (NavigationCommand) -> Unit) {
    onNavigationCommand(DiffuserEvents.Navigation)
}
