/*
 * Groups a carousel's titles, descriptions, images and page names; images default to empty and
 * page names to every enum entry.
 */
package unnamed

import com.daldevio.base.analytics.CarOnboardingCarouselPageName

data class CarouselInformation(
    val carouselTitles: List<String>,
    val carouselDescriptions: List<String>,
    val carouselImages: List<String> = listOf(),
    val carouselPageName: List<CarOnboardingCarouselPageName> = CarOnboardingCarouselPageName.entries,
)
