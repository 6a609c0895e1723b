/*
 * Button tap on retry after a connection failure. Its source screen takes the diffusers screen's
 * name in the diffuser list v2 flow.
 */
package com.daldevio.base.analytics

class NoInternetConnectionRetryTapped(
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source =
    DefaultScreenViewedEvent(
        DiffusersScreenEvent(AnalyticsAppFlow.DIFFUSER_LIST_V2).screenName,
        AnalyticsAppFlow.DIFFUSER_LIST_V2
    ),
    buttonText = buttonText
)
