/*
 * Registers the scheduling flow's destinations: the schedules overview, plus nested create and
 * edit graphs that each host a single setup screen. The overview passes the chosen bay to the
 * templates route, and it looks up a tapped schedule in the view model's current content state to
 * build edit arguments. The create and edit screens read their arguments from the parent graph's
 * back stack entry and map them to a ScheduleSetupEntity. They pass that entity with the flow's
 * device id to a Koin-supplied ISScheduleSetupViewModel. Finishing either setup returns to the
 * overview, either by popping back to it or by opening it fresh.
 */
package unnamed

import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewDestination
import com.daldevio.scheduling.intuitiveschedules.setup.CreateScheduleDestination
import com.daldevio.scheduling.intuitiveschedules.setup.EditScheduleDestination
import com.daldevio.scheduling.intuitiveschedules.setup.ISScheduleSetupViewModel
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesDestination
import com.daldevio.base.entities.DeviceBayType
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.EmojiString
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * The schedules overview of the flow's diffuser, on the bay the view model settles on for the
 * preselected one. Back and the onboarding "continue" leave the schedules through onBack, as does
 * adding a fragrance (done outside the schedules); adding a schedule opens the templates for the
 * bay and a tap on a schedule opens it for editing.
 */
fun NavGraphBuilder.addScheduleSetupGraph(
    preselectedBayType: DiffuserBayType,
    navController: NavController,
    onBack: OnBackCallback?,
    viewModel: SchedulesOverviewViewModel
) {
    // The device id is read from LocalSchedulingFlow at composition, so each recomposition uses
    // the flow's current value.
    composable(
        route = SchedulesOverviewDestination.route,
        transition = NavTransitions.graphSlideRightTransitions
    ) {
        // The bay is converted from DiffuserBayType to DeviceBayType by enum name, so valueOf
        // throws if a name has no counterpart. An edit tap does nothing unless the state is
        // ContentState.Content and holds a schedule with that id, and the first match is used. The
        // screen's type is recomputed by resolveBay on every recomposition.
        SchedulesOverviewScreen(
            deviceId = LocalSchedulingFlow.current.deviceId,
            onBackClick = { onBack?.onBack() },
            onAddNewScheduleClick = { bayType ->
                navController.navigate(
                    SchedulesTemplatesDestination.createRoute(
                        SchedulesTemplatesDestination.SchedulesTemplatesArgs(DeviceBayType.valueOf(bayType.name))
                    )
                )
            },
            onEditScheduleClick = { scheduleId ->
                (viewModel.uiStateFlow.value as? ContentState.Content)?.allSchedules
                    ?.firstOrNull { it.scheduleEntity.scheduleId == scheduleId }
                    ?.let { navController.navigate(EditScheduleDestination.getDestination(it.scheduleEntity.toEditArgs())) }
            },
            onAddFragrance = { onBack?.onBack() },
            onContinueOnboardingSetupClick = { onBack?.onBack() },
            type = viewModel.resolveBay(preselectedBayType),
            viewModel = viewModel,
        )
    }
}

/**
 * Copies a stored schedule into edit arguments: a null id becomes an empty string, a null name
 * becomes a new EmojiString(), and every other field is passed through unchanged.
 */
private fun DiffuserSchedule.toEditArgs() = EditScheduleDestination.EditScheduleArgs(
    scheduleId = scheduleId.orEmpty(),
    bayType = bayType,
    name = scheduleName ?: EmojiString(),
    days = days,
    startTime = startTime,
    endTime = endTime,
    lightSettings = lightSettings,
    fragranceIntensity = fragranceIntensity,
    disabledUntil = disabledUntil
)

/**
 * Registers a nested graph for creating a schedule; overviewScheduleUpdateData is handed unchanged
 * to the setup screen.
 */
fun NavGraphBuilder.addCreateScheduleRoute(
    navController: NavController,
    overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit
) {
    // The nested graph carries the route and declared arguments, while its only screen uses a
    // fixed inner route, so the arguments have to be read from the graph's entry, not the
    // screen's.
    navigation(
        startDestination = CREATE_SCHEDULE_SCREEN_ROUTE,
        route = CreateScheduleDestination.route,
        arguments = CreateScheduleDestination.arguments,
        transition = NavTransitions.graphSlideRightTransitions
    ) {
        composable(
            route = CREATE_SCHEDULE_SCREEN_ROUTE,
            transition = NavTransitions.graphSlideRightTransitions
        ) { backStackEntry ->
            val parentEntry = remember(backStackEntry) { navController.getBackStackEntry(CreateScheduleDestination.route) }
            // The parent entry is remembered per screen entry, so getBackStackEntry runs once
            // rather than on every recomposition; parseArgs then reads the graph's arguments.
            val args = CreateScheduleDestination.parseArgs(parentEntry)
            val deviceId = LocalSchedulingFlow.current.deviceId

            // The parameters lambda supplies deviceId and the mapped entity to the Koin
            // definition. Back pops only this screen, while finishing goes to the overview.
            koinViewModel<ISScheduleSetupViewModel>(
                parameters = { parametersOf(deviceId, args.mapSetupSchedule()) }
            ).let { viewModel ->
                ScheduleSetupScreen(
                    setupViewModel = viewModel,
                    onBackButtonClicked = { navController.popBackStack() },
                    onFinishSetup = { navController.navigateToOverview() },
                    overviewScheduleUpdateData = overviewScheduleUpdateData
                )
            }
        }
    }
}

/**
 * Mirrors the create route for editing: arguments come from EditScheduleDestination.getArgs and
 * are mapped by mapEditSchedule, which also sets the schedule id and disabledUntil.
 */
fun NavGraphBuilder.addEditScheduleRoute(
    navController: NavController,
    overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit
) {
    navigation(
        startDestination = EDIT_SCHEDULE_SCREEN_ROUTE,
        route = EditScheduleDestination.route,
        arguments = EditScheduleDestination.arguments,
        transition = NavTransitions.graphSlideRightTransitions
    ) {
        composable(
            route = EDIT_SCHEDULE_SCREEN_ROUTE,
            transition = NavTransitions.graphSlideRightTransitions
        ) { backStackEntry ->
            val parentEntry = remember(backStackEntry) { navController.getBackStackEntry(EditScheduleDestination.route) }
            val args = EditScheduleDestination.getArgs(parentEntry)
            val deviceId = LocalSchedulingFlow.current.deviceId

            koinViewModel<ISScheduleSetupViewModel>(
                parameters = { parametersOf(deviceId, args.mapEditSchedule()) }
            ).let { viewModel ->
                ScheduleSetupScreen(
                    setupViewModel = viewModel,
                    onBackButtonClicked = { navController.popBackStack() },
                    onFinishSetup = { navController.navigateToOverview() },
                    overviewScheduleUpdateData = overviewScheduleUpdateData
                )
            }
        }
    }
}

// Only the values present in the arguments are applied; the rest keep the builder's defaults.
private fun CreateScheduleDestination.CreateScheduleArgs.mapSetupSchedule(): ScheduleSetupEntity {
    // bayType is the only argument the builder takes up front, so it is always applied.
    val builder = ScheduleSetupEntity.Builder(bayType)
    name?.let { builder.scheduleName(it) }
    days?.let { builder.days(it) }
    startTime?.let { builder.startTime(it.asLocalTime()) }
    endTime?.let { builder.endTime(it.asLocalTime()) }
    fragranceIntensity?.let { builder.fragranceIntensity(it) }
    lightSettings?.let { builder.lightSettings(it) }
    return builder.build()
}

/**
 * Passes every argument to the builder, including scheduleId and disabledUntil, which the create
 * mapping never sets.
 */
private fun EditScheduleDestination.EditScheduleArgs.mapEditSchedule() = ScheduleSetupEntity.Builder(bayType)
    .scheduleName(name)
    .days(days)
    .startTime(startTime.asLocalTime())
    .endTime(endTime.asLocalTime())
    .fragranceIntensity(fragranceIntensity)
    .lightSettings(lightSettings)
    .disabledUntil(disabledUntil)
    .scheduleId(scheduleId)
    .build()

/**
 * getBackStackEntry throws IllegalArgumentException when Overview is not on the back stack, so the
 * call works only as a probe. If Overview is missing, the setup graph is popped and the overview
 * is opened once as single top.
 */
private fun NavController.navigateToOverview() {
    try {
        getBackStackEntry(SchedulesOverviewDestination.route)

        // With inclusive = false, Overview stays and everything above it, including the setup
        // graph, is removed.
        popBackStack(SchedulesOverviewDestination.route, inclusive = false)
    } catch (e: IllegalArgumentException) {
        // The pop target is the current destination's parent route, which from these screens is
        // the create or edit nested graph, removed inclusively.
        val navOptions = NavOptions.Builder()
            .setPopUpTo(currentBackStackEntry?.destination?.parent?.route, inclusive = true)
            .setLaunchSingleTop(true)
            .build()
        // Single top stops a second Overview from being stacked if one is already on top.
        navigate(SchedulesOverviewDestination.route, navOptions)
    }
}

/**
 * Inner screen routes, kept distinct from each other and from the nested graph routes that contain
 * them.
 */
private const val CREATE_SCHEDULE_SCREEN_ROUTE = "ScheduleSetup/Create/Screen"
private const val EDIT_SCHEDULE_SCREEN_ROUTE = "ScheduleSetup/Edit/Screen"
