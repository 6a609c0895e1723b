/*
 * Four connection states for a diffuser button: two settled states and the two transitions between
 * them.
 */
package com.daldevio.bleapi.car.utility

enum class BLECarDiffuserConnectionButtonCarStatusType {
    CONNECTED,
    DISCONNECTED,
    CONNECTING,
    DISCONNECTING
}
