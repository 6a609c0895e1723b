/*
 * Builds the nested navigation graph for choosing a schedule template during onboarding. The graph
 * wraps a single templates destination, and both use slide-right transitions. That destination
 * gets its view model from Koin, seeded with the scheduling flow's device id and whether the flow
 * is diffuser setup. It wires the screen's callbacks to back notification, a fallback to setup,
 * template selection and custom schedule creation, each handed to SchedulesTemplatesNavigator.
 */
package unnamed

import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation
import com.daldevio.datasources.entity.ScheduleTemplate
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesScreen
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesViewModel
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesViewModelImpl
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.scheduling.intuitiveschedules.SchedulingFlow

internal fun NavGraphBuilder.schedulesTemplatesOnboardingNav(
    preselectedBayType: DiffuserBayType,
    navController: NavController,
    onBack: OnBackCallback?
) {
    // The graph is reached by the onboarding route, and entering it lands on the templates route
    // as its start destination.
    navigation(
        startDestination = SchedulesTemplatesRoute.route(),
        route = SchedulesTemplatesRoute.onboardingRoute(),
        transition = NavTransitions.graphSlideRightTransitions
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
        transition = NavTransitions.graphSlideRightTransitions
    ) {
        val flow = LocalSchedulingFlow.current
        // koinViewModel takes a factory lambda, not a holder. Remembering it per flow keeps the
        // same factory across recompositions.
        val parameters = remember(flow) {
            { flow.resolveScheduleState() }
        }
        val viewModel: SchedulesTemplatesViewModel = koinViewModel<SchedulesTemplatesViewModelImpl>(parameters = parameters)
        val onDone = remember(onBack) {
            { onBack.notifyBack() }
        }
        val onSetup = remember(navController, type) {
            { navController.navigateToSetupAndPop(type) }
        }
        // Each callback is remembered against every value it captures, so a changed flow, bay
        // type, view model or controller yields a fresh lambda rather than a stale one.
        val onTemplate = remember(flow, type, viewModel, navController) {
            { scheduleTemplate: ScheduleTemplate ->
                flow.onTemplateSelected(type, viewModel, navController, scheduleTemplate)
            }
        }
        val onCreate = remember(flow, type, viewModel, navController) {
            { flow.onCreateSchedule(type, viewModel, navController) }
        }
        SchedulesTemplatesScreen(
            onBackClick = onDone,
            onError = onSetup,
            onScheduleTemplateClick = onTemplate,
            onBuildCustomScheduleClick = onCreate,
            model = viewModel,
        )
    }
}

/**
 * Holder order is device id first, then a Boolean that is true only for the diffuser setup flow.
 */
private fun SchedulingFlow.resolveScheduleState(): ParametersHolder {
    return parametersOf(deviceId, this is SchedulingFlow.DiffuserSetup)
}

/**
 * Does nothing when no back callback was supplied.
 */
private fun OnBackCallback?.notifyBack() {
    this?.onBack()
}

private fun NavController.navigateToSetupAndPop(type: DiffuserBayType) {
    // Pops the current templates entry first, so going back from setup skips it.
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
