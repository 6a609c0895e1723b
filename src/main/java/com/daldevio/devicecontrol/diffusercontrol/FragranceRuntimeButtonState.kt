/*
 * Lists the states a fragrance runtime button can be in.
 */
package com.daldevio.devicecontrol.diffusercontrol

enum class FragranceRuntimeButtonState {
    SWAP,
    FRAGRANCE_LEVEL,
    PERCENTAGE
}
