/*
 * Closed set of bottom sheets that the schedules overview screen can show. Each case is a
 * singleton data object with no payload, so a when over this type can be exhaustive without an
 * else branch.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

sealed interface SchedulesOverviewScreenBottomSheetType {
    /**
     * The template schedule list selection
     */
    data object SchedulesTemplate : SchedulesOverviewScreenBottomSheetType
    data object OnLongPressLimitSchedules : SchedulesOverviewScreenBottomSheetType
    data object LimitSchedules : SchedulesOverviewScreenBottomSheetType
    data object DeleteAllSchedules : SchedulesOverviewScreenBottomSheetType
    data object ExitScheduleSetup : SchedulesOverviewScreenBottomSheetType
    data object OverMidnightScheduleSupportArticle : SchedulesOverviewScreenBottomSheetType
    data object UpdateMultiSchedulesBlock : SchedulesOverviewScreenBottomSheetType
}
