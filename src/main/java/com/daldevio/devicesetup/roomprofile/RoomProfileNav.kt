/*
 * Builds two navigation graphs over RoomProfileDestination. In the settings edit graph, each
 * step's route is a prefix plus that destination's route, and results return to the room-profile
 * entry through its savedStateHandle. In the home set-up graph, the room-type step sits on the
 * bare route and every step moves forward. All steps share RoomProfileArgs, which each navigation
 * copies with the newly chosen values and encodes again through buildRoute.
 */
package com.daldevio.devicesetup.roomprofile

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.composable
import com.daldevio.devicesetup.roomprofile.RoomProfileDestination.RoomProfileArgs
import com.daldevio.devicesetup.roomprofile.refresh.diffusername.SetDiffuserNameScreen
import com.daldevio.devicesetup.roomprofile.refresh.roomheight.SelectRoomHeightScreen
import com.daldevio.devicesetup.roomprofile.refresh.roomsize.SelectRoomSizeScreen
import com.daldevio.devicesetup.roomprofile.refresh.roomtype.SelectRoomTypeScreen
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.HomeSetupNavigator
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.updateinfo.navigation.DiffuserUpdateDestination
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import unnamed.leaveSetup

/**
 * Step prefixes: "RoomType/" plus the destination route, for example, names the settings room-type
 * step, while the empty prefix used in the set-up gives the bare route.
 */
private const val DIFFUSER_NAME = "DiffuserName/"
private const val ROOM_TYPE = "RoomType/"
private const val ROOM_SIZE = "RoomSize/"
private const val ROOM_HEIGHT = "RoomHeight/"
/**
 * Keys written into the room-profile entry's savedStateHandle by the name and height steps, and
 * read and cleared by RoomProfileScreen.
 */
private const val UPDATED_TYPE = "updatedDiffuserType"
private const val UPDATED_ROOM = "updatedRoomName"
private const val UPDATED_NAME = "updatedDiffuserName"
/**
 * Analytics flow passed to every step of the settings graph.
 */
private val settingsFlow = AnalyticsAppFlow.DIFFUSER_SETTINGS

/**
 * Registers RoomProfileDestination (the diffuser list opens it; a set-up's is roomProfileSetup) with the room-profile screen, and its
 * steps (name; room type -> size -> height, which saves) under the same arguments, route = step prefix + RoomProfile route.
 * The args carry no model code, so the steps get no diffuser model (their null/UNKNOWN fallbacks).
 */
fun NavGraphBuilder.roomProfile(navController: NavController) {
    // Missing or unparsable arguments fall back to a default RoomProfileArgs rather than failing.
    composable(
        route = RoomProfileDestination.route,
        arguments = RoomProfileDestination.arguments,
        transition = NavGraphTransitionDefaults.slideHorizontal,
    ) { backStackEntry ->
        val args = RoomProfileDestination.parseArgs(backStackEntry) ?: RoomProfileDestination.RoomProfileArgs()
        // Read on each composition. onUpdatedValuesChecked removes all three keys, so a returned
        // value is applied once and not again on the next visit.
        val updates = backStackEntry.savedStateHandle
        // Before the room-type step's route is built, a null room type becomes an empty string and
        // a null name keeps the current one.
        RoomProfileScreen(
            diffuserName = args.diffuserName,
            roomName = args.roomName,
            onBackButtonClicked = { navController.popBackStack() },
            onDiffuserNameClicked = { navController.navigate(DIFFUSER_NAME + RoomProfileDestination.buildRoute(args.copy(diffuserName = it))) },
            onRoomTypeClicked = { type, name ->
                navController.navigate(ROOM_TYPE + RoomProfileDestination.buildRoute(args.copy(diffuserType = type.orEmpty(), diffuserName = name ?: args.diffuserName)))
            },
            updatedRoomName = updates[UPDATED_ROOM],
            updatedDiffuserType = updates[UPDATED_TYPE],
            updatedDiffuserName = updates[UPDATED_NAME],
            onUpdatedValuesChecked = { updates.remove<String>(UPDATED_ROOM); updates.remove<String>(UPDATED_TYPE); updates.remove<String>(UPDATED_NAME) },
            // parametersOf is positional: the view model takes id, type, name, room name in this order.
            viewModel = koinViewModel { parametersOf(args.diffuserId, args.diffuserType, args.diffuserName, args.roomName) },
        )
    }
    // Saves into the entry just below, which is the room-profile screen when this step was opened
    // from it, then pops back to it. No model is known here.
    roomProfileStep(DIFFUSER_NAME) { args ->
        SetDiffuserNameScreen(
            model = null,
            initialDiffuserName = args.diffuserName,
            onNavigateBack = { navController.popBackStack() },
            onExitRequested = null,
            isSaving = false,
            onDiffuserNameSaved = { name ->
                navController.previousBackStackEntry?.savedStateHandle?.set(UPDATED_NAME, name)
                navController.popBackStack()
            },
            flow = settingsFlow,
            viewModel = koinViewModel { parametersOf(args.diffuserId, args.diffuserType, args.heightSelectedId, args.sizeSelectedId) },
        )
    }
    // The second value chosen is ignored; the type and room name go into the args for the size
    // step.
    roomProfileStep(ROOM_TYPE) { args ->
        SelectRoomTypeScreen(
            model = null,
            onNextClicked = { type, _, name -> navController.navigate(ROOM_SIZE + RoomProfileDestination.buildRoute(args.copy(diffuserType = type, roomName = name))) },
            onExitClicked = null,
            onBackClicked = { navController.popBackStack() },
            flow = settingsFlow,
            viewModel = koinViewModel { parametersOf(settingsFlow, args.diffuserType) },
        )
    }
    // Skip is hidden and does nothing; the chosen size id is carried on to the height step.
    roomProfileStep(ROOM_SIZE) { args ->
        SelectRoomSizeScreen(
            onNextButtonClicked = { navController.navigate(ROOM_HEIGHT + RoomProfileDestination.buildRoute(args.copy(sizeSelectedId = it))) },
            onSkipButtonClicked = {},
            onBackButtonClicked = { navController.popBackStack() },
            onCloseClicked = null,
            showSkipButton = false,
            roomTypeSelected = args.roomName,
            diffuserModel = DiffuserModel.UNKNOWN,
            flow = settingsFlow,
            viewModel = koinViewModel { parametersOf(settingsFlow, args.diffuserType) },
        )
    }
    // On save, the room and type are written to the room-profile entry looked up by route, which
    // must be on the back stack or getBackStackEntry throws. Popping to it non-inclusively drops
    // the type, size and height steps. The name is not returned here.
    roomProfileStep(ROOM_HEIGHT) { args ->
        SelectRoomHeightScreen(
            roomType = args.roomName,
            diffuserModel = DiffuserModel.UNKNOWN,
            onNextClicked = {},
            onBackButtonClicked = { navController.popBackStack() },
            onCloseClicked = null,
            onRoomProfileSaved = {
                navController.getBackStackEntry(RoomProfileDestination.route).savedStateHandle.apply {
                    set(UPDATED_ROOM, args.roomName)
                    set(UPDATED_TYPE, args.diffuserType)
                }
                navController.popBackStack(RoomProfileDestination.route, inclusive = false)
            },
            isEdit = false,
            flow = settingsFlow,
            viewModel = koinViewModel { parametersOf(settingsFlow, args.diffuserType, args.diffuserName, args.diffuserId, args.sizeSelectedId) },
        )
    }
}

/**
 * The room profile inside a home set-up (HomeSetupFragment's graph): RoomProfileDestination, as the Wi-Fi step opens it, is
 * the room-type step, then size (or skip) -> height -> name, whose save posts the profile and goes on to the firmware
 * check; exit leaves the set-up.
 */
fun NavGraphBuilder.roomProfileSetup(navController: NavController, setupFlow: HomeSetupFlow, navigator: HomeSetupNavigator?) {
    // One analytics flow, derived from the set-up flow, for every step below.
    val flow = setupFlow.toAnalyticsAppFlow()
    // Shared exit that leaves the whole set-up from any step.
    val onExit = { leaveSetup(setupFlow, navigator) }
    // Both the skip on the size step and next on the height step lead here, so the name step is
    // reached with or without a height id.
    val toName = { args: RoomProfileArgs -> navController.navigate(DIFFUSER_NAME + RoomProfileDestination.buildRoute(args)) }
    // The empty prefix registers this step on the destination's own route, so navigating to
    // RoomProfileDestination opens room type. This step has no back action.
    roomProfileStep("") { args ->
        SelectRoomTypeScreen(
            model = setupFlow.deviceType,
            onNextClicked = { type, _, name -> navController.navigate(ROOM_SIZE + RoomProfileDestination.buildRoute(args.copy(diffuserType = type, roomName = name))) },
            onExitClicked = onExit,
            onBackClicked = null,
            flow = flow,
            viewModel = koinViewModel { parametersOf(flow, args.diffuserType) },
        )
    }
    // Unlike in the settings graph, skip is shown here and jumps straight to naming without
    // choosing a size or height.
    roomProfileStep(ROOM_SIZE) { args ->
        SelectRoomSizeScreen(
            onNextButtonClicked = { navController.navigate(ROOM_HEIGHT + RoomProfileDestination.buildRoute(args.copy(sizeSelectedId = it))) },
            onSkipButtonClicked = { toName(args) },
            onBackButtonClicked = { navController.popBackStack() },
            onCloseClicked = onExit,
            showSkipButton = true,
            roomTypeSelected = args.roomName,
            diffuserModel = setupFlow.deviceType,
            flow = flow,
            viewModel = koinViewModel { parametersOf(flow, args.diffuserType) },
        )
    }
    // Next passes the chosen height id to the name step, whose view model receives the height and
    // size ids; onRoomProfileSaved does nothing here.
    roomProfileStep(ROOM_HEIGHT) { args ->
        SelectRoomHeightScreen(
            roomType = args.roomName,
            diffuserModel = setupFlow.deviceType,
            onNextClicked = { toName(args.copy(heightSelectedId = it)) },
            onBackButtonClicked = { navController.popBackStack() },
            onCloseClicked = onExit,
            onRoomProfileSaved = {},
            isEdit = false,
            flow = flow,
            viewModel = koinViewModel { parametersOf(flow, args.diffuserType, args.diffuserName, args.diffuserId, args.sizeSelectedId) },
        )
    }
    // isSaving is true here. A successful save moves on to the firmware update check with the
    // diffuser id and hardware version, leaving the set-up steps on the back stack.
    roomProfileStep(DIFFUSER_NAME) { args ->
        SetDiffuserNameScreen(
            model = setupFlow.deviceType,
            initialDiffuserName = args.diffuserName,
            onNavigateBack = { navController.popBackStack() },
            onExitRequested = onExit,
            isSaving = true,
            onDiffuserNameSaved = {
                navController.navigate(DiffuserUpdateDestination.getRouteWithArgs(DiffuserUpdateDestination.DiffuserUpdateArgs(args.diffuserId, args.hwVersion)))
            },
            flow = flow,
            viewModel = koinViewModel { parametersOf(args.diffuserId, args.diffuserType, args.heightSelectedId, args.sizeSelectedId) },
        )
    }
}

/**
 * Registers one step at the prefix plus the destination route, with the destination's arguments
 * and slide transition, and hands the parsed args, or defaults, to content.
 */
private fun NavGraphBuilder.roomProfileStep(step: String, content: @Composable (RoomProfileArgs) -> Unit) =
    composable(
        route = step + RoomProfileDestination.route,
        arguments = RoomProfileDestination.arguments,
        transition = NavGraphTransitionDefaults.slideHorizontal,
    ) { content(RoomProfileDestination.parseArgs(it) ?: RoomProfileArgs()) }
