/*
 * Builds the car diffuser onboarding carousel pages, each pairing a title, body, background image
 * and white text colour with the analytics page name for that page. PURA_CAR gets its own bodies
 * and images, and every other model gets the second set. Because colorResource reads composition
 * locals, the function is composable and read-only, so it can only run during composition, where
 * CarDiffuserOnboardingCarouselContent calls it. The list is built anew on each call.
 */
@file:JvmName("CarCarouselPageDataKt")

package com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.carousel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.res.colorResource

import com.daldevio.base.analytics.CarOnboardingCarouselPageName
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.carousel.BaseCarouselPageData

import com.daldevio.base.R

/**
 * Both branches return four pages in the same order, so an index maps to the same page name
 * whatever the model: 0 MAGNETIC_MOUNT, 1 CHARGING, 2 SLEEP, 3 MARKETPLACE.
 */
@Composable
@ReadOnlyComposable
fun getCarCarouselPages(diffuserModel: DiffuserModel): List<CarCarouselPageData> {
    // Only PURA_CAR takes the first set; any other DiffuserModel value gets the second.
    return if (diffuserModel == DiffuserModel.PURA_CAR) {
        // These pages use the car_v1 bodies and images; the titles are shared with the other set.
        listOf(
            CarCarouselPageData(
                BaseCarouselPageData(
                    title = R.string.car_carousel_position_title,
                    description = R.string.car_v1_carousel_position_body,
                    imageResource = R.drawable.ic_car_v1_carousel_bg_1,
                    textColor = colorResource(id = R.color.white),
                ),
                CarOnboardingCarouselPageName.MAGNETIC_MOUNT
            ),
            CarCarouselPageData(
                BaseCarouselPageData(
                    title = R.string.car_carousel_power_title,
                    description = R.string.car_v1_carousel_power_body,
                    imageResource = R.drawable.ic_car_v1_carousel_bg_2,
                    textColor = colorResource(id = R.color.white),
                ),
                CarOnboardingCarouselPageName.CHARGING
            ),
            CarCarouselPageData(
                BaseCarouselPageData(
                    title = R.string.car_carousel_automatic_scent_title,
                    description = R.string.car_v1_carousel_automatic_scent_body,
                    imageResource = R.drawable.ic_car_v1_carousel_bg_3,
                    textColor = colorResource(id = R.color.white),
                ),
                CarOnboardingCarouselPageName.SLEEP
            ),
            CarCarouselPageData(
                BaseCarouselPageData(
                    title = R.string.car_carousel_shop_title,
                    description = R.string.car_carousel_shop_body,
                    imageResource = R.drawable.ic_diffuser_onboarding_carousel_bg4_car_v1,
                    textColor = colorResource(id = R.color.white),
                ),
                CarOnboardingCarouselPageName.MARKETPLACE
            )
        )
    } else {
        // This set swaps in the car_pro bodies and images but keeps the last page identical to the
        // first set's, with the car_v1 fourth background and the shared shop strings.
        listOf(
            CarCarouselPageData(
                BaseCarouselPageData(
                    title = R.string.car_carousel_position_title,
                    description = R.string.car_pro_carousel_position_body,
                    imageResource = R.drawable.ic_diffuser_onboarding_carousel_bg1_car_pro,
                    textColor = colorResource(id = R.color.white),
                ),
                CarOnboardingCarouselPageName.MAGNETIC_MOUNT
            ),
            CarCarouselPageData(
                BaseCarouselPageData(
                    title = R.string.car_carousel_power_title,
                    description = R.string.car_pro_carousel_power_body,
                    imageResource = R.drawable.ic_diffuser_onboarding_carousel_bg2_car_pro,
                    textColor = colorResource(id = R.color.white),
                ),
                CarOnboardingCarouselPageName.CHARGING
            ),
            CarCarouselPageData(
                BaseCarouselPageData(
                    title = R.string.car_carousel_automatic_scent_title,
                    description = R.string.car_pro_carousel_automatic_scent_body,
                    imageResource = R.drawable.ic_diffuser_onboarding_carousel_bg3_car_pro,
                    textColor = colorResource(id = R.color.white),
                ),
                CarOnboardingCarouselPageName.SLEEP
            ),
            CarCarouselPageData(
                BaseCarouselPageData(
                    title = R.string.car_carousel_shop_title,
                    description = R.string.car_carousel_shop_body,
                    imageResource = R.drawable.ic_diffuser_onboarding_carousel_bg4_car_v1,
                    textColor = colorResource(id = R.color.white),
                ),
                CarOnboardingCarouselPageName.MARKETPLACE
            )
        )
    }
}
