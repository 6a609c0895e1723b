/*
 * Holds two private composable lambdas that render the onboarding carousel content with three
 * no-op callbacks.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.carousel

import androidx.compose.runtime.Composable

private val onboardingLambdaDefault: @Composable () -> Unit = {
    CarDiffuserOnboardingCarouselContent(
        { },
        { },
        { },
        false
    )
}

/**
 * Differs from the default by passing true and an extra 0.3f argument.
 */
private val onboardingLambdaAlt: @Composable () -> Unit = {
    CarDiffuserOnboardingCarouselContent(
        { },
        { },
        { },
        true,
        0.3f
    )
}
