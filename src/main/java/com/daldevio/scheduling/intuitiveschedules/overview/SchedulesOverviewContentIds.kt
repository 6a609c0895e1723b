package com.daldevio.scheduling.intuitiveschedules.overview

/**
 * Private to this file, so these ids are unreachable from other files.
 */
private enum class SchedulesOverviewContentIds {
    HEADER_ID,
    PAGER_ID,
    ONBOARDING_ACTION_PROMPT_ID,
}
