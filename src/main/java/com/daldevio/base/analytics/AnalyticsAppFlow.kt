package com.daldevio.base.analytics

/**
 * Analytics representation of the app flow that is linked to the analytics event.
 */
enum class AnalyticsAppFlow(
  val value: String,
) {
  /**
   * User onboarding flow.
   */
  ONBOARDING("Onboarding"),

  /**
   * Flow where user changes diffuser wifi.
   */
  CHANGE_WIFI("Change WiFi"),

  /**
   * Flow where user resets diffuser.
   */
  DIFFUSER_RESET("Device Reset"),

  /**
   * Flow where user add device to his account and resets the fragrances.
   */
  SETUP_UPDATE("Setup Update"),

  /**
   * Flow where user schedule the diffuser.
   */
  SCHEDULE_SETUP("Schedules"),

  /**
   * Flow where user swap the fragrance of the diffuser.
   */
  SWAP_FRAGRANCE("Swap Fragrance"),

  /**
   * Flow where user add device to his account and enter the settings.
   */
  DIFFUSER_SETTINGS("Diffuser Settings"),

  /**
   * Flow where user add device to his account and controls the deivce.
   */
  DIFFUSER_CONTROL("Diffuser Control"),

  /**
   * Flow where user navigates to diffuser list screen.
   */
  DIFFUSER_LIST("Diffuser List"),


  /**
   * Label for the v2 diffuser list, kept separate from DIFFUSER_LIST so the two can be told apart.
   */
  DIFFUSER_LIST_V2("Diffuser List v2"),

  /**
   * Refer a friend flow.
   */
  REFER_A_FRIEND("Refer a Friend"),

  /**
   * Flow where users discover their place based on the current location.
   */
  DISCOVER("Discover"),

  /**
   * Flow where user reconnects to BLE diffuser automatically.
   */
  AUTO_RECONNECT("Autoreconnect"),

  /**
   * Flow where user navigates to Away Mode.
   */
  AWAY_MODE("Away Mode"),

  /**
   * Flow where v2 user navigates to Away Mode.
   */
  AWAY_MODE_V2("Away Mode v2"),

  /**
   * Flow where user does autopair.
   */
  AUTO_PAIR("Auto-pair"),
  /**
   * This semicolon ends the entry list; it is required because the enum body continues with a
   * companion object.
   */
  ;

  companion object {
    /**
     * Matches the reported label, not the constant name; the match is exact and case-sensitive.
     */
    fun findByValue(value: String): AnalyticsAppFlow? {
      // Returns null when no label matches, and the first declared entry if two labels were ever
      // the same.
      return entries.firstOrNull { it.value == value }
    }
  }
}
