/*
 * Registers the schedule templates screen inside its own nested navigation graph.
 * addSchedulesTemplatesGraph creates the graph with its route, arguments and transition, and
 * buildSchedulesTemplatesGraph adds the single screen inside it. The screen reads its arguments
 * from the graph's back stack entry and takes the device id and setup mode from
 * LocalSchedulingFlow to create its view model. Each user action either pops the stack or is
 * handed to SchedulesTemplatesNavigator.
 */
package unnamed

import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.daldevio.base.entities.DiffuserBayType
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import com.daldevio.designsystem.utility.composable
import com.daldevio.designsystem.utility.navigation
import com.daldevio.scheduling.intuitiveschedules.SchedulingFlow
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesDestination
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesScreen
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesViewModel
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesViewModelImpl

fun NavGraphBuilder.addSchedulesTemplatesGraph(
    navController: NavController
) {
    // The start destination is the screen's own route, so entering the graph lands on that screen,
    // and both levels use the same slide transition.
    navigation(
        startDestination = SchedulesTemplatesRoute.route(),
        route = SchedulesTemplatesDestination.route,
        arguments = SchedulesTemplatesDestination.arguments,
        transition = NavTransitions.graphSlideRightTransitions
    ) {
        buildSchedulesTemplatesGraph(navController)
    }
}

fun NavGraphBuilder.buildSchedulesTemplatesGraph(
    navController: NavController
) {

    composable(
        SchedulesTemplatesRoute.route(),
        transition = NavTransitions.graphSlideRightTransitions
    ) { navBackStackEntry ->

        // Entry that carries the navigation arguments, looked up again only when this entry changes
        val parentNavBackStackEntry = remember(key1 = navBackStackEntry) {
            // getBackStackEntry throws if the graph route is not on the back stack, so this screen
            // must be reached through the nested graph.
            navController.getBackStackEntry(
                SchedulesTemplatesDestination.route
            )
        }
        // The bay type in these arguments is mapped to DiffuserBayType by enum name further down,
        // so both enums must share constant names or valueOf throws.
        val navArgData = SchedulesTemplatesDestination.extractArgs(parentNavBackStackEntry)
        // The value comes from the nearest provider above this point in the composition.
        val schedulingFlow = LocalSchedulingFlow.current

        // Koin passes the device id and whether the flow is diffuser setup as parameters, and the
        // same view model instance goes to the navigator calls below.
        val screenViewmodel: SchedulesTemplatesViewModel = koinViewModel<SchedulesTemplatesViewModelImpl>(
            parameters = {
                parametersOf(schedulingFlow.deviceId, schedulingFlow is SchedulingFlow.DiffuserSetup)
            }
        )

        // An error pops this screen before opening the preselected bay; back only pops.
        val preselectedBayType = DiffuserBayType.valueOf(navArgData.preselectedBayType.name)
        SchedulesTemplatesScreen(
            onBackClick = {
                navController.popBackStack()
            },
            onError = {
                navController.popBackStack()
                SchedulesTemplatesNavigator.navigateToSetup(navController, preselectedBayType)
            },
            onScheduleTemplateClick = {
                SchedulesTemplatesNavigator.navigateToTemplate(
                    schedulingFlow, preselectedBayType, it, screenViewmodel, navController
                )
            },
            onBuildCustomScheduleClick = {
                SchedulesTemplatesNavigator.navigateToCreate(
                    schedulingFlow, preselectedBayType, screenViewmodel, navController
                )
            },
            model = screenViewmodel
        )
    }
}
