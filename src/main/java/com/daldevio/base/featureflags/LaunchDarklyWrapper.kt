/*
 * Wraps the LaunchDarkly Android client behind the LaunchDarkly interface, creating one LDClient
 * lazily the first time any member needs it. At startup that client uses either a context for the
 * signed-in user, filled from stored preferences, or a shared anonymous context. Flag reads,
 * identify calls and listeners all go through that lazy client. setupUser switches to a named user
 * and saves the details so a later startup can rebuild the same context, and logoutUser switches
 * back to the anonymous context. observeFeatureFlag turns one flag into a Flow that emits its
 * current value and then each change.
 */
package com.daldevio.base.featureflags

import android.app.Application
import com.launchdarkly.sdk.LDContext
import com.launchdarkly.sdk.LDValue
import com.launchdarkly.sdk.android.LDClient
import com.daldevio.base.entities.LDCustomParameter
import com.daldevio.base.entities.LDCustomParameterBoolean
import com.daldevio.base.entities.LDCustomParameterDouble
import com.daldevio.base.entities.LDCustomParameterInt
import com.daldevio.base.entities.LDCustomParameterString
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.CONFIG_LAUNCH_DARKLY_KEY
import com.daldevio.base.utility.UserManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import com.launchdarkly.sdk.android.LDAllFlagsListener
import com.launchdarkly.sdk.android.FeatureFlagChangeListener
import com.launchdarkly.sdk.android.LDConfig

class LaunchDarklyWrapper(
    application: Application
) : LaunchDarkly, KoinComponent, Loggable{

    override val domain: Domain = Domain.BASE
    override val fileName: String = "LaunchDarklyWrapper"

    /**
     * Kept apart from the SDK listener so that a new callback replaces the old one while the same
     * allFlagsChangedListener instance stays the one registered with the client.
     */
    private var customAllFlagsChangedListener: ((List<String>) -> Unit)? = null
    private val allFlagsChangedListener = LDAllFlagsListener { keys: List<String> ->
        customAllFlagsChangedListener?.invoke(keys)
    }

    /**
     * Built once and shared by the init fallbacks and logoutUser, keyed by the Koin-provided
     * "appId" string, so every anonymous session uses the same context key.
     */
    private val anonymousLdContext by lazy {
        LDContext.builder(get<String>(named("appId")))
            .anonymous(true)
            .set("platform", "Android")
            .build()
    }

    private val preferences: Preferences by inject()

    private val ldClient: LDClient by lazy {
        // The last argument to each LDClient.init call is 0 seconds of start wait, so init does
        // not block waiting for flags to arrive.
        val ldConfig = LDConfig.Builder(LDConfig.Builder.AutoEnvAttributes.Enabled)
            .mobileKey(CONFIG_LAUNCH_DARKLY_KEY)
            .applicationName("DALDEVIO")
            .logAdapter(LaunchDarklyLogAdapter())
            .build()

        if (UserManager.isUserSignedIn()) {
            try {
                // If no user id can be read, the catch below falls back to the anonymous context.
                val userId = UserManager.getUserIdOrError()
                val launchDarklyConfig = preferences.getLaunchDarklyConfig(userId)

                LDClient.init(
                    application,
                    ldConfig,
                    LDContext.builder(userId)
                        .set("platform", "Android")
                        .apply {
                            // Stored details are applied only when present; without them the
                            // context has just the user id as key and the platform attribute.
                            if (launchDarklyConfig != null) {
                                this
                                    .name(launchDarklyConfig.userName)
                                    .set("email", launchDarklyConfig.userEmail)
                                    .set("app_version", launchDarklyConfig.appVersion)
                            }
                        }
                        .build(),
                    0
                )
            } catch (exception: Exception) {
                LDClient.init(application, ldConfig, anonymousLdContext, 0)
            }
        } else {
            LDClient.init(application, ldConfig, anonymousLdContext, 0)
            // A signed-out start clears any stored user details.
            preferences.setLaunchDarklyConfig(null)
        }

        // Returns the client instance that the SDK created in init above.
        LDClient.get()
    }

    override fun boolVariation(key: String, defaultValue: Boolean): Boolean {
        return ldClient.boolVariation(key, defaultValue)
    }

    override fun stringVariation(key: String, defaultValue: String): String {
        return ldClient.stringVariation(key, defaultValue)
    }

    override fun doubleVariation(key: String, defaultValue: Double): Double {
        return ldClient.doubleVariation(key, defaultValue)
    }

    override fun intVariation(key: String, defaultValue: Int): Int {
        return ldClient.intVariation(key, defaultValue)
    }

    override fun getAllFlagValues(): Map<String, String> {
        // Each value becomes its JSON text, so a string flag "on" comes back as "\"on\"" with
        // quotes, and a boolean comes back as "true".
        return ldClient.allFlags().mapValues { it.value.toJsonString() }
    }

    override fun jsonValueVariation(key: String, defaultValue: LDValue): LDValue {
        return ldClient.jsonValueVariation(key, defaultValue)
    }

    override fun setupUser(
        userUid: String,
        email: String,
        userName: String?,
        appVersion: String,
        customParameters: List<LDCustomParameter>?
    ) {
        ldClient.identify(
            LDContext.builder(userUid)
                .name(userName)
                .set("email", email)
                .set("platform", "Android")
                .set("app_version", appVersion)
                .apply {
                    // Custom attributes are set after the fixed ones, so a custom key such as
                    // "email" overwrites the value set above.
                    customParameters?.forEach {
                        when(it) {
                            is LDCustomParameterBoolean -> this.set(it.key, it.value)
                            is LDCustomParameterDouble -> this.set(it.key, it.value)
                            is LDCustomParameterInt -> this.set(it.key, it.value)
                            is LDCustomParameterString -> this.set(it.key, it.value)
                        }
                    }
                }
                .build()
        )
        // Sends queued analytics events right away instead of waiting for the next scheduled
        // flush.
        ldClient.flush()

        // Read back by the lazy client setup on a later startup; custom parameters are not part of
        // what is saved.
        preferences.setLaunchDarklyConfig(
            LaunchDarklyConfig(
                userId = userUid,
                userName = userName,
                userEmail = email,
                appVersion = appVersion
            )
        )
    }

    override fun logoutUser() {
        // Only the client context changes here; the saved preferences are left as they are.
        ldClient.identify(anonymousLdContext)
        ldClient.flush()
    }

    override fun <T> observeFeatureFlag(key: String, valueMapper: (LDClient, String) -> T): Flow<T> {
        return ldClient.observeFeatureFlag(key, valueMapper)
    }

    override fun registerFlagsChangedListener(onFlagsChanged: (List<String>) -> Unit) {
        // Only the latest callback is kept, so calling this again replaces the previous one.
        customAllFlagsChangedListener = onFlagsChanged
        ldClient.registerAllFlagsListener(allFlagsChangedListener)
    }

    override fun unregisterAllFlagsChangedListener() {
        ldClient.unregisterAllFlagsListener(allFlagsChangedListener)
    }

    private fun <T> LDClient.observeFeatureFlag(
        flagKey: String,
        valueMapper: (LDClient, String) -> T
    ): Flow<T> = callbackFlow {
        // Waits up to about 3 seconds for initialization. The loop delays while the client is
        // uninitialized, and count reaches 6 before the condition count <= 5 fails, giving at most
        // six 500 ms delays. After that it emits anyway.
        var count = 0
        do {
            count++
            if (!ldClient.isInitialized()) {
                delay(500) // Wait for 500ms if not initialized
            }
        } while (!ldClient.isInitialized() && count <= 5)

        trySend(valueMapper(this@observeFeatureFlag, flagKey))

        // Registered for flagKey only, so the key it receives is that flag's key.
        val flagListener = FeatureFlagChangeListener { key ->
            trySend(valueMapper(this@observeFeatureFlag, key))
        }

        this@observeFeatureFlag.registerFeatureFlagListener(flagKey, flagListener)

        // Runs when the collector cancels, removing the listener so it does not outlive the flow.
        awaitClose {
            this@observeFeatureFlag.unregisterFeatureFlagListener(flagKey, flagListener)
        }
    }
}
