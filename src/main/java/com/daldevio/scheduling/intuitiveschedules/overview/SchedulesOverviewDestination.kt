package com.daldevio.scheduling.intuitiveschedules.overview

import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.EmptyArgs

/**
 * The schedules overview of one diffuser; the device comes from the scheduling flow, so the route
 * takes no arguments.
 */
object SchedulesOverviewDestination : Destination<EmptyArgs>() {
    override val route = "SchedulesOverview"
}
