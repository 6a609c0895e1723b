package com.daldevio.base.featureflags

import com.launchdarkly.sdk.LDValue
import com.launchdarkly.sdk.android.g
import com.daldevio.base.entities.LDCustomParameter

import unnamed.Flow3

interface LaunchDarkly {
  /**
   * Each variation returns the flag's value in its own type; callers pass the fallback for that
   * key as defaultValue.
   */
  fun boolVariation(key: String, defaultValue: Boolean): Boolean

  fun doubleVariation(key: String, defaultValue: Double): Double

  fun intVariation(key: String, defaultValue: Int): Int

  fun stringVariation(key: String, defaultValue: String): String

  fun jsonValueVariation(key: String, defaultValue: LDValue): LDValue

  fun <T> observeFeatureFlag(
    key: String,
    valueMapper: (g, String) -> T
  ): Flow3

  fun setupUser(
    userUid: String,
    email: String,
    userName: String,
    appVersion: String,
    customParameters: List<LDCustomParameter>
  )

  fun logoutUser()

  fun registerFlagsChangedListener(onFlagsChanged: (List<String>) -> Unit)

  /**
   * Removes every listener added through registerFlagsChangedListener, not only the last one.
   */
  fun unregisterAllFlagsChangedListener()

  /**
   * Flag values come back as strings, and any entry may be null.
   */
  fun getAllFlagValues(): Map<String, String?>
}
