/*
 * Holds a single pending navigation command as state for the UI to collect, and clears it to null
 * whenever a new current route is reported.
 */
package com.daldevio.android.main.navigation

import androidx.compose.runtime.internal.StabilityInferred
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.SystemNavigationCommand
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import androidx.lifecycle.ViewModel as ResolvedViewModel
import unnamed.Routes

// Emits navigation commands and caches the current destination route,
// so callers can check whether the Home route is currently shown.
@KoinViewModel
@StabilityInferred(parameters = 0)
class NavigationViewModel : ResolvedViewModel() {
    /**
     * StateFlow keeps only the latest value, so two commands posted before a collector runs leave
     * just the second, and posting a value equal to the current one emits nothing.
     */
    private val commandState = MutableStateFlow<NavigationCommand?>(null)
    val commands = commandState.asStateFlow()

    var currentRoute: String? = null
        private set

    fun clearStack() {
        commandState.update { SystemNavigationCommand.ClearStack() }
    }

    fun setCurrentRoute(route: String?) {
        currentRoute = route
        commandState.update { null }
    }

    /**
     * This is also true before any route has been set, since null differs from the Home route.
     */
    fun isOffRoute(): Boolean = Routes.Home.route != currentRoute

    fun postCommand(navigationCommand: NavigationCommand) {
        commandState.update { navigationCommand }
    }
}
