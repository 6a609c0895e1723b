/*
 * Registers a nested navigation graph holding the diffuser set-name screen, with standard
 * transitions on both the graph and the screen. The screen's back callback pops the back stack,
 * and its other callback navigates to NextStepDestination.
 */
package unnamed

object DiffuserSetNameNav {
    fun registerDiffuserSetNameNav(
        navGraphBuilder: NavGraphBuilder,
        navController: NavController,
        viewModelStoreOwner: ViewModelStoreOwner,
    ) {
        // Receives the destination route, the graph route and its deep link, in that order.
        navGraphBuilder.navigation(
            DiffuserSetNameCarDestination.route,
            DiffuserSetNameCarGraph.route,
            DiffuserSetNameCarGraph.deepLink,
            transitions = NavTransitions.standard,
        ) {
            // The receiver here is the nested graph's builder, so the screen is registered inside
            // the new graph rather than the outer one.
            buildDiffuserSetNameGraph(viewModelStoreOwner, navController, this)
        }
    }

    private fun buildDiffuserSetNameGraph(
        viewModelStoreOwner: ViewModelStoreOwner,
        navController: NavController,
        navGraphBuilder: NavGraphBuilder,
    ) {
        navGraphBuilder.composable(
            DiffuserSetNameCarDestination.route,
            transitions = NavTransitions.standard,
        ) {
            // The screen resolves its view models from the shared owner.
            CompositionLocalProvider(LocalViewModelStoreOwner provides viewModelStoreOwner) {
                DiffuserSetNameCarScreen(
                    { navController.popBackStack() },
                    { navController.navigate(NextStepDestination.route) },
                )
            }
        }
    }
}
