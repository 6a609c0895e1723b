package unnamed

import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.scheduling.intuitiveschedules.SchedulingFlow

/**
 * Wraps the schedule-templates screen in its own nested graph so it gets its own route, arguments,
 * deep links and slide-right transitions.
 */
internal fun NavGraphBuilder.schedulesTemplatesOnboarding(
    preselectedBayType: DiffuserBayType,
    navController: NavController,
    onBack: OnBackCallback?
) {
    navigation(
        SchedulesTemplatesRoute.route(),
        SchedulesTemplatesNavArgs.startDestination(),
        SchedulesTemplatesNavArgs.arguments(),
        SchedulesTemplatesNavArgs.deepLinks(),
        NavTransitions.graphSlideRightTransitions
    ) {
        addSchedulesTemplatesOnboarding(onBack, navController, preselectedBayType)
    }
}

private fun NavGraphBuilder.addSchedulesTemplatesOnboarding(
    onBack: OnBackCallback?,
    navController: NavController,
    type: DiffuserBayType
) {
    composable(
        route = SchedulesTemplatesRoute.route(),
        enterTransition = NavTransitions.graphSlideRightTransitions
    ) {
        val flow = LocalSchedulingFlow.current
        // The view model gets a lambda, not the values. It reads the flow's parameters when
        // called, and is rebuilt only when the flow changes.
        val parameters = remember(flow) {
            { flow.resolveScheduleState() }
        }
        // Resolves the view model from the current store owner, passing the flow's parameters.
        val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }
        val extras = defaultExtras(viewModelStoreOwner)
        val scope = currentScope()
        // The view model lives in the current owner's viewModelStore. Recomposition gets the same
        // instance back instead of building a new one.
        val viewModel = resolveViewModel(
            SchedulesTemplatesViewModel::class,
            viewModelStoreOwner.viewModelStore,
            null,
            extras,
            null,
            scope,
            parameters
        ) as SchedulesTemplatesViewModel
        // These callbacks are remembered against what they capture. The screen keeps the same
        // lambdas across recompositions until one of those inputs changes.
        val onDone = remember(onBack) {
            { onBack.notifyBack() }
        }
        val onSetup = remember(navController, type) {
            { navController.navigateToSetupAndPop(type) }
        }
        val onTemplate = remember(flow, type, viewModel, navController) {
            { scheduleTemplate: ScheduleTemplate ->
                flow.onTemplateSelected(type, viewModel, navController, scheduleTemplate)
            }
        }
        val onCreate = remember(flow, type, viewModel, navController) {
            { flow.onCreateSchedule(type, viewModel, navController) }
        }
        SchedulesTemplatesScreen(
            onNextClick = onDone,
            onSetupClick = onSetup,
            onTemplateClick = onTemplate,
            onCreateClick = onCreate,
            viewModel = viewModel,
        )
    }
}

/**
 * Parameters come from the flow's current deviceId each time this is called.
 */
private fun SchedulingFlow.resolveScheduleState(): BeanParams {
    return parametersFor(deviceId)
}

/**
 * With no callback, Done does nothing.
 */
private fun OnBackCallback?.notifyBack() {
    this?.onBack()
}

/**
 * Pop first, then navigate, so Setup replaces this screen and Back skips it. In the reverse order,
 * the pop would remove Setup instead.
 */
private fun NavController.navigateToSetupAndPop(type: DiffuserBayType) {
    popBackStack()
    SchedulesTemplatesNavigator.navigateToSetup(this, type)
}

private fun SchedulingFlow.onTemplateSelected(
    type: DiffuserBayType,
    viewModel: SchedulesTemplatesViewModel,
    navController: NavController,
    scheduleTemplate: ScheduleTemplate
) {
    SchedulesTemplatesNavigator.navigateToTemplate(
        this,
        type,
        scheduleTemplate,
        viewModel,
        navController
    )
}

private fun SchedulingFlow.onCreateSchedule(
    type: DiffuserBayType,
    viewModel: SchedulesTemplatesViewModel,
    navController: NavController
) {
    SchedulesTemplatesNavigator.navigateToCreate(
        this,
        type,
        viewModel,
        navController
    )
}
