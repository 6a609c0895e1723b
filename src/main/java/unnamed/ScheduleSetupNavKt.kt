package unnamed

import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import org.koin.androidx.compose.koinViewModel

fun NavGraphBuilder.addCreateScheduleRoute(
    navController: NavController,
    overviewScheduleUpdateData: OverviewScheduleUpdateData
) {
    navigation(
        startDestination = CreateScheduleNav.route,
        route = CreateScheduleDestination.route,
        arguments = CreateScheduleDestination.arguments,
        deepLinks = CreateScheduleDestination.deepLinks,
        transitions = NavTransitions.graphSlideRightTransitions
    ) {
        composable(
            route = CreateScheduleNav.route,
            transitions = NavTransitions.graphSlideRightTransitions
        ) { backStackEntry ->
            val parentEntry = remember(backStackEntry) { navController.getBackStackEntry(CreateScheduleDestination.route) }
            // The arguments are declared on the nested graph route, so they are read from its
            // parent back stack entry rather than from this screen's own entry.
            val args = CreateScheduleDestination.fromBackStackEntry(parentEntry)
            val deviceId = LocalSchedulingFlow.current.deviceId

            // The device id comes from the surrounding scheduling flow, while the schedule values
            // come from the route arguments.
            koinViewModel<ScheduleSetupViewModel>(
                parameters = { setupParametersOf(deviceId, args.mapSetupSchedule()) }
            ).let { viewModel ->
                ScheduleSetupScreen(
                    viewModel = viewModel,
                    onBackPressed = { navController.popBackStack() },
                    onNavigateToOverview = { navController.navigateToOverview() },
                    overviewScheduleUpdateData = overviewScheduleUpdateData
                )
            }
        }
    }
}

fun NavGraphBuilder.addEditScheduleRoute(
    navController: NavController,
    overviewScheduleUpdateData: OverviewScheduleUpdateData
) {
    navigation(
        startDestination = EditScheduleNav.route,
        route = EditScheduleRoute.route,
        arguments = EditScheduleRoute.arguments,
        deepLinks = EditScheduleRoute.deepLinks,
        transitions = NavTransitions.graphSlideRightTransitions
    ) {
        composable(
            route = EditScheduleNav.route,
            transitions = NavTransitions.graphSlideRightTransitions
        ) { backStackEntry ->
            val parentEntry = remember(backStackEntry) { navController.getBackStackEntry(EditScheduleRoute.route) }
            val args = EditScheduleRoute.extractArgs(parentEntry)
            val deviceId = LocalSchedulingFlow.current.deviceId

            koinViewModel<ScheduleSetupViewModel>(
                parameters = { setupParametersOf(deviceId, args.mapEditSchedule()) }
            ).let { viewModel ->
                ScheduleSetupScreen(
                    viewModel = viewModel,
                    onBackPressed = { navController.popBackStack() },
                    onNavigateToOverview = { navController.navigateToOverview() },
                    overviewScheduleUpdateData = overviewScheduleUpdateData
                )
            }
        }
    }
}

// Only the values present in the arguments are applied; the rest keep the builder's defaults.
private fun CreateScheduleDestination.Args.mapSetupSchedule(): ScheduleSetupEntity {
    // bayType is the only value every created schedule needs. Name, days, times, intensity and
    // lights are set only when they are present.
    val builder = ScheduleSetupEntity.Builder(bayType)
    name?.let { builder.scheduleName(it) }
    days?.let { builder.days(it) }
    startTime?.let { builder.startTime(it.toLocalTime()) }
    endTime?.let { builder.endTime(it.toLocalTime()) }
    fragranceIntensity?.let { builder.fragranceIntensity(it) }
    lightSettings?.let { builder.lightSettings(it) }
    return builder.build()
}

/**
 * Editing assumes every field is present, and it also carries disabledUntil and scheduleId.
 * Keeping the id lets the setup screen target the existing schedule.
 */
private fun EditScheduleRoute.Args.mapEditSchedule() = ScheduleSetupEntity.Builder(bayType)
    .scheduleName(name)
    .days(days)
    .startTime(startTime.toLocalTime())
    .endTime(endTime.toLocalTime())
    .fragranceIntensity(fragranceIntensity)
    .lightSettings(lightSettings)
    .disabledUntil(disabledUntil)
    .scheduleId(scheduleId)
    .build()

/**
 * getBackStackEntry throws IllegalArgumentException when Overview is not on the back stack, so the
 * call works only as a probe. If Overview is missing, the setup route is popped and the error
 * screen is opened once as single top.
 */
private fun NavController.navigateToOverview() {
    try {
        getBackStackEntry(OverviewDestination.route)

        // Passing inclusive = false keeps Overview itself on the back stack as the visible
        // destination.
        popBackStack(OverviewDestination.route, inclusive = false)
    } catch (e: IllegalArgumentException) {
        val navOptions = NavOptions.Builder()
            .setPopUpTo(ScheduleSetupRoute.route, inclusive = true)
            .setLaunchSingleTop(true)
            .build()
        navigate(ErrorDestination.createRoute(), navOptions)
    }
}
