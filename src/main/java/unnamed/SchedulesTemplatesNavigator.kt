package unnamed

import androidx.navigation.NavController
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.ScheduleTemplate
import com.daldevio.scheduling.intuitiveschedules.SchedulingFlow
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewDestination
import com.daldevio.scheduling.intuitiveschedules.setup.CreateScheduleDestination
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesViewModel

/**
 * Where the schedule templates screen leads: the schedules set-up (overview) of the diffuser, or the
 * create-schedule screen for the chosen bay, empty or filled from a template.
 */
object SchedulesTemplatesNavigator {

    /**
     * The overview reads the preselected bay from the fragment's arguments, so only the route is
     * needed here.
     */
    fun navigateToSetup(navController: NavController, type: DiffuserBayType) {
        navController.navigate(SchedulesOverviewDestination.route)
    }

    fun navigateToTemplate(
        schedulingFlow: SchedulingFlow,
        type: DiffuserBayType,
        scheduleTemplate: ScheduleTemplate,
        viewModel: SchedulesTemplatesViewModel,
        navController: NavController
    ) {
        val args = CreateScheduleDestination.CreateScheduleArgs(
            bayType = type,
            name = scheduleTemplate.name,
            days = scheduleTemplate.days,
            startTime = scheduleTemplate.startTime,
            endTime = scheduleTemplate.endTime,
            lightSettings = scheduleTemplate.lightSettings,
            fragranceIntensity = scheduleTemplate.fragranceIntensity
        )
        navController.navigate(CreateScheduleDestination.getDestination(args))
    }

    fun navigateToCreate(
        schedulingFlow: SchedulingFlow,
        type: DiffuserBayType,
        viewModel: SchedulesTemplatesViewModel,
        navController: NavController
    ) {
        val args = CreateScheduleDestination.CreateScheduleArgs(bayType = type)
        navController.navigate(CreateScheduleDestination.getDestination(args))
    }
}
