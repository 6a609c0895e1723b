/*
 * Fixed set of area labels; LogMessage.from puts the chosen constant's name at the start of the
 * message text and stores it in the domain field.
 */
package com.daldevio.base.logging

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
  DISCOVER,
  FIREBASE,
  INTRO,
  MOBILE,
  HOMEONBOARDING,
  REGULARSETUP,
  V4SETUP,
  REST,
  SCHEDULING,
  SUBSCRIPTIONS,
  CARBASE,
  CARDIFFUSERONBOARDING,
  CARDIFFUSERCONTROL,
  BLEAPI,
  SMARTHOME,
  WEBSOCKET,
  AWAYMODE,
  AUTODETECT,
  USERSESSION
}
