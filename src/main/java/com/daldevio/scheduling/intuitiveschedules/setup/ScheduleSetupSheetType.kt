/*
 * Enumerates the sheets the schedule setup screen can open.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

enum class ScheduleSetupSheetType{
    START_TIME, STOP_TIME, WHAT_IS_AWAY_MODE,
    WEB_VIEW_PRIVACY_POLICY, AWAY_MODE_WARNING, AWAY_MODE_HELP_CENTER
}
