/*
 * Declares the feature-flag calls the app makes: typed reads that return a given default, a Flow
 * watching one key, user setup and logout, change listeners, and all flag values as strings.
 */
package com.daldevio.base.featureflags

import com.launchdarkly.sdk.LDValue
import com.launchdarkly.sdk.android.LDClient
import com.daldevio.base.entities.LDCustomParameter

import kotlinx.coroutines.flow.Flow

interface LaunchDarkly {
  fun boolVariation(key: String, defaultValue: Boolean): Boolean

  fun doubleVariation(key: String, defaultValue: Double): Double

  fun intVariation(key: String, defaultValue: Int): Int

  fun stringVariation(key: String, defaultValue: String): String

  fun jsonValueVariation(key: String, defaultValue: LDValue): LDValue

  /**
   * valueMapper receives the LDClient and the key, so the caller picks the typed read that yields
   * T.
   */
  fun <T> observeFeatureFlag(
    key: String,
    valueMapper: (LDClient, String) -> T
  ): Flow<T>

  fun setupUser(
    userUid: String,
    email: String,
    userName: String?,
    appVersion: String,
    customParameters: List<LDCustomParameter>?
  )

  fun logoutUser()

  fun registerFlagsChangedListener(onFlagsChanged: (List<String>) -> Unit)

  fun unregisterAllFlagsChangedListener()

  fun getAllFlagValues(): Map<String, String>
}
