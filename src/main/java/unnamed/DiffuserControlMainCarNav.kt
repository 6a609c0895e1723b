/*
 * Registers a nested navigation graph under the main car route. Its start destination is the
 * diffuser control main screen, opened for the given diffuser with the back button hidden.
 * buildMainCarRoute adds that screen's composable. The composable gets the car diffuser controller
 * from the user-scoped device manager and sets its diffuser type from the current car control
 * flow. It also wires three actions: dismiss calls the optional callback and then turns auto mode
 * on, settings navigates to the settings route, and info opens the info route as a modal.
 */
package unnamed

import com.daldevio.base.utility.UserManager

fun NavGraphBuilder.diffuserControlMainCar(navController: NavController, dismissCallback: DismissCallback?, viewModelStoreOwner: ViewModelStoreOwner, diffuserId: String, doseLevelAction: DiffuserAction?) {
    navigation(
        MainCarRoute.getRoute(),
        startDestination = DiffuserControlMainRoute.getRoute(),
        arguments = DiffuserControlMainRoute.buildArguments(
            DiffuserControlMainArgs(
                shouldShowBackButton = false,
                diffuserId = diffuserId
            )
        ),
        enterTransition = NavRoutes.instance.graphSlideRightTransitions,
        builder = {
            buildMainCarRoute(
                viewModelStoreOwner = viewModelStoreOwner,
                diffuserId = diffuserId,
                dismissCallback = dismissCallback,
                navController = navController,
                doseLevelAction = doseLevelAction,
                graphBuilder = this
            )
        }
    )
}

fun buildMainCarRoute(viewModelStoreOwner: ViewModelStoreOwner, diffuserId: String, dismissCallback: DismissCallback?, navController: NavController, doseLevelAction: DiffuserAction?, graphBuilder : NavGraphBuilder) {
    graphBuilder.composable(
        route = DiffuserControlMainRoute.getRoute(),
        enterTransition = NavRoutes.instance.graphSlideRightTransitions
    ) {
        // View models created inside the screen use the caller's owner instead of this back stack
        // entry.
        CompositionLocalProvider(LocalViewModelStoreOwner provides viewModelStoreOwner) {
            // The lookup and the diffuser type update run again each time this content recomposes.
            val controller: CarDiffuserController = UserManager.userScope.get<DeviceManager>()
                .getController<CarDiffuserController>(diffuserId)
            controller.setDiffuserType(LocalCarControlFlow.current.getDiffuserType())
            DiffuserControlMainScreen(
                dismissAction = { ->
                    dismissCallback?.dismiss()
                    // Set auto mode on
                    controller.setAutoModeFlag(true)
                },
                settingsAction = { -> navController.navigate(DiffuserSettingsRoute.getRoute()) },
                infoAction = { ->
                    navController.navigate(
                        DiffuserInfoRoute.buildPath(
                            DiffuserInfoArgs(
                                isModal = true
                            )
                        )
                    )
                },
                controller = controller,
                diffuserId = diffuserId,
                doseLevelAction = doseLevelAction
            )
        }
    }
}
