/*
 * An enum of four fixed device type constants.
 */
package com.daldevio.designsystem.utility

enum class DeviceType {
    PURA_4, PURA_PLUS, PURA_MINI, PURA_3
}
