/*
 * A learn-more carousel event that is generic over its page type; the page is both overridden here
 * and handed to the carousel base.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.CarouselPage
import com.daldevio.base.analytics.DiffuserSetupVersion

class LearnMoreCarouselScreenEvent<T:CarouselPage>(flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion, override val page: T)
    : CarouselPageScreenEvent<T>("Learn More Carousel Screen", flow, diffuserSetupVersion, page)
