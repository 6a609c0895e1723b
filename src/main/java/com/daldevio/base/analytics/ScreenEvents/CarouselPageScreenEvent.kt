/*
 * Base for screen events that describe one carousel page. The setup variant and the page are added
 * as custom properties.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.CarouselPage
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserSetupVersion

/**
 * The type parameter pins the page class, so each subclass exposes a typed page.
 */
abstract class CarouselPageScreenEvent<T : CarouselPage>(
    screenName: String,
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion,
    open val page: T
) : DefaultScreenViewedEvent(
    screenName = screenName,
    flow = flow,
    customProperties = mapOf(
        "variant" to diffuserSetupVersion.serializedName,
        "page" to page.serializedName,
    ),
)
