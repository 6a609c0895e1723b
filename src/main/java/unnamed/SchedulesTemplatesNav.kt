package unnamed

import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

fun NavGraphBuilder.addSchedulesTemplatesGraph(
    navController: NavController
) {
    // Nested graph using the same transitions as its destination; its start destination is the
    // entry whose arguments are read below.
    navigation(
        SchedulesTemplatesRoute.route(),
        SchedulesTemplatesNavArgs.startDestination(),
        SchedulesTemplatesNavArgs.deepLinks(),
        SchedulesTemplatesNavArgs.arguments(),
        NavigationTransitions.graphSlideRightTransitions
    ) {
        buildSchedulesTemplatesGraph(navController)
    }
}

fun NavGraphBuilder.buildSchedulesTemplatesGraph(
    navController: NavController
) {

    composable(
        SchedulesTemplatesRoute.route(),
        transitions = NavigationTransitions.graphSlideRightTransitions
    ) { navBackStackEntry ->

        // Entry that carries the navigation arguments, looked up again only when this entry changes
        val parentNavBackStackEntry = remember(key1 = navBackStackEntry) {
            // Throws IllegalArgumentException when no entry with this route is on the back stack.
            navController.getBackStackEntry(
                SchedulesTemplatesNavArgs.startDestination()
            )
        }
        val navArgData = SchedulesTemplatesNavArgs.argsFrom(
            navBackStackEntry = parentNavBackStackEntry
        )
        val schedulingFlow = LocalSchedulingFlow.current

        // The view model is created once per owner, so the device id passed here applies only at
        // first creation.
        val screenViewmodel: SchedulesTemplatesViewModel = koinViewModel(
            parameters = {
                parametersOf(schedulingFlow.deviceId)
            }
        )

        // Close pops this screen before opening the preselected bay; back only pops.
        SchedulesTemplatesScreen(
            onBackClicked = {
                navController.popBackStack()
            },
            onCloseClicked = {
                navController.popBackStack()
                navigateToBay(
                    navController = navController,
                    diffuserBayType = navArgData.preselectedBayType
                )
            },
            onScheduleTemplateClick = {
                openSchedulePreset(
                    schedulingFlow = schedulingFlow,
                    preselectedBayType = navArgData.preselectedBayType,
                    presetScheduleTemplate = it,
                    schedulesTemplatesViewModel = screenViewmodel,
                    navController = navController
                )
            },
            onCreateCustomScheduleCtaClick = {
                openIntuitiveSchedule(
                    schedulingFlow = schedulingFlow,
                    preselectedBayType = navArgData.preselectedBayType,
                    schedulesTemplatesViewModel = screenViewmodel,
                    navController = navController
                )
            },
            schedulesTemplatesViewModel = screenViewmodel
        )
    }
}
