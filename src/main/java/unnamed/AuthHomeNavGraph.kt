/*
 * Registers a nested navigation graph on the fdb builder whose start route is the auth home
 * destination, then adds that destination as a composable screen wired to the sign-in and sign-up
 * callbacks, with both the graph and the screen using the shared graph transitions.
 */
package unnamed

import androidx.compose.runtime.remember

fun fdb.authHome(
    onSignUpClick: () -> Unit,
    onSignInClick: () -> Unit,
    activity: a90?
) {
    navigation(
        AuthHomeDestination.route,
        AuthHomeGraph.route,
        AuthHomeGraph.arguments,
        AuthHomeGraph.deepLinks,
        NavTransitions.instance.getGraphTransitions()
    ) {
        authHomeDestination(onSignInClick, onSignUpClick, activity)
    }
}

private fun fdb.authHomeDestination(
    onSignInClick: () -> Unit,
    onSignUpClick: () -> Unit,
    activity: a90?
) {
    composable(
        AuthHomeDestination.route,
        transitions = NavTransitions.instance.getGraphTransitions()
    ) {
        // Closes the hosting activity when leaving the auth home screen
        val onBack = remember(activity) {
            // Keyed on activity so recompositions reuse one callback; with a null activity, back
            // does nothing.
            fun() { activity?.finish() }
        }
        AuthHomeScreen(
            onSignInClick,
            onSignUpClick,
            onBack
        )
    }
}
