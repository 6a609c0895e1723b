/*
 * Names three onboarding light modes: solid, breathing or no light.
 */
package com.daldevio.autodetect.common

enum class OnboardingLightVisibility {
    SOLID,
    BREATHING,
    NONE;
}
