/*
 * Pairs one carousel page's display data with the analytics page name reported while that page is
 * visible.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.carousel

import com.daldevio.base.analytics.CarOnboardingCarouselPageName
import com.daldevio.designsystem.components.carousel.BaseCarouselPageData

data class CarCarouselPageData(
    val baseCarouselPageData: BaseCarouselPageData,
    val pageName: CarOnboardingCarouselPageName
)
