package com.daldevio.scheduling.intuitiveschedules.overview

/**
 * Layout ids of the overview screen's header, pager and onboarding prompt.
 */
internal enum class SchedulesOverviewContentIds {
    HEADER_ID,
    PAGER_ID,
    ONBOARDING_ACTION_PROMPT_ID,
}
