/*
 * Gives each fan level a float intensity from 0 to 1; the order of the entries sets the ordinals
 * used for lookup.
 */
package com.daldevio.bleapi.car.utility

enum class BLECarDiffuserFanIntensity(val fanIntensityValue: Float) {
    OFF(0.0f),
    SUBTLE(0.100f),
    MEDIUM(0.500f),
    STRONG(1.000f);
}
