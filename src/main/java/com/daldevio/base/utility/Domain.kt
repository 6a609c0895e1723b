/*
 * Fixed set of domain labels; LogUtils writes each constant's name, unchanged, into the domain
 * field of a log header.
 */
package com.daldevio.base.utility

enum class Domain {
    AUTH,
    AWS,
    BASE,
    BASEUI,
    BLUETOOTHAPI,
    DATASOURCES,
    DESIGNSYSTEM,
    DEVICECONTROL,
    DEVICESETUP,
    FIREBASE,
    INTRO,
    MOBILE,
    HOMEONBOARDING,
    REGULARSETUP,
    V4SETUP,
    REST,
    SCHEDULING,
    CARDIFFUSERONBOARDING,
    CARDIFFUSERCONTROL,
    BLEAPI,
    SMARTHOME,
    WEBSOCKET,
}
