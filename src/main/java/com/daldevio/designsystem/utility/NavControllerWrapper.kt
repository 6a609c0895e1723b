/*
 * Wraps a NavHostController together with Compose-observable state holding the active host
 * transition and at most one pending navigation command. Callers post a command with
 * setNavigationCommand, and a composition reads navigationCommand, performs it, then calls
 * navigationCommandProcessed to clear it. The host reads navTransition for its animations, and the
 * Saver keeps only the transition across recreation.
 */
package com.daldevio.designsystem.utility

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.navigation.NavHostController

class NavControllerWrapper(
    val controller: NavHostController,
    navHostTransition: NavHostTransition = NavGraphTransitionDefaults.slideHorizontalHost,
) {
    // state observed by compositions.
    private val state = mutableStateOf(State(navHostTransition))

    // getters
    val navigationCommand: NavigationCommand?
        get() = state.value.navigationCommand
    val navTransition: NavHostTransition
        get() = state.value.navHostTransition

    // reset the navigation command so it is not resent
    internal fun navigationCommandProcessed() {
        val previousState = state.value
        state.value = previousState.copy(navigationCommand = null)
    }

    /**
     * A command without a transition keeps the current one, as does a transition equal to the
     * current one; only a differing transition replaces it. The command always replaces any
     * pending one.
     */
    fun setNavigationCommand(command: NavigationCommand) {
        val oldValueState = this.state.value
        this.state.value = oldValueState.copy(
            navHostTransition = command.transition?.let {
                if (this.navTransition == command.transition) oldValueState.navHostTransition else it
            } ?: oldValueState.navHostTransition, navigationCommand = command
        )
    }

    // current transition and pending navigation command
    data class State(
        val navHostTransition: NavHostTransition,
        val navigationCommand: NavigationCommand? = null
    )

    companion object {
        /**
         * The controller is passed in again on restore rather than saved, and an empty list falls
         * back to slideHorizontalHost.
         */
        fun Saver(navController: NavHostController): Saver<NavControllerWrapper, Any> = listSaver(
            save = { wrapper ->
                // Only save the animation type, so the transition can be restored.
                listOf(wrapper.navTransition.asAnimationTypeEnum())
            }, restore = { list ->
                NavControllerWrapper(
                    navController,
                    list.getOrNull(0)?.let { it.asNavHostTransition() }
                        ?: NavGraphTransitionDefaults.slideHorizontalHost)
            })
    }
}
