/*
 * Names the four bottom sheets the car fragrance setup flow can show.
 */
package com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh.sheets

enum class CarFragranceSetupSheetType {
    INSERT_TIPS,
    UNKNOWN_FRAGRANCE,
    UNKNOWN_FRAGRANCE_HELP,
    WHEN_TO_REPLACE_FRAGRANCES
}
