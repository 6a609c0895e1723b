/*
 * Logs a view of one learn-more carousel page, passing the flow, setup version and page to
 * CarouselPageScreenEvent.
 */
package com.daldevio.base.analytics

class LearnMoreCarouselScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion,
    override val page: LearnMoreCarouselPageName
) : CarouselPageScreenEvent(
    "Learn More Carousel Screen",
    flow,
    diffuserSetupVersion,
    page
)
