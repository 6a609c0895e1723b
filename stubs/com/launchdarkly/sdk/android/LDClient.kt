// Stand-in for the LaunchDarkly Android client SDK: an offline client with no flags (every variation answers the caller's default).
package com.launchdarkly.sdk.android

import android.app.Application
import com.launchdarkly.logging.LDLogAdapter
import com.launchdarkly.logging.LDLogLevel
import com.launchdarkly.sdk.LDContext
import com.launchdarkly.sdk.LDValue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

fun interface LDAllFlagsListener {
    fun onChange(flagKeys: List<String>)
}

fun interface FeatureFlagChangeListener {
    fun onFeatureFlagChange(flagKey: String)
}

class LDConfig private constructor(val logAdapter: LDLogAdapter?) {

    /** Offline: the key and name are taken and not used. */
    class Builder(autoEnvAttributes: AutoEnvAttributes) {
        enum class AutoEnvAttributes { Enabled, Disabled }

        private var logAdapter: LDLogAdapter? = null

        fun mobileKey(key: String): Builder = this
        fun applicationName(name: String): Builder = this
        fun logAdapter(adapter: LDLogAdapter): Builder = apply { logAdapter = adapter }
        fun build(): LDConfig = LDConfig(logAdapter)
    }
}

class LDClient private constructor(config: LDConfig) {

    private val allFlagsListeners = LinkedHashSet<LDAllFlagsListener>()
    private val flagListeners = HashMap<String, LinkedHashSet<FeatureFlagChangeListener>>()
    private val log = config.logAdapter?.newChannel("LDClient")

    fun boolVariation(key: String, defaultValue: Boolean): Boolean = defaultValue
    fun stringVariation(key: String, defaultValue: String): String = defaultValue
    fun doubleVariation(key: String, defaultValue: Double): Double = defaultValue
    fun intVariation(key: String, defaultValue: Int): Int = defaultValue
    fun jsonValueVariation(key: String, defaultValue: LDValue): LDValue = defaultValue

    /** No flags are stored offline. */
    fun allFlags(): Map<String, LDValue> = emptyMap()

    /** Offline: no flags are fetched for the new context. */
    fun identify(context: LDContext): Future<Void?> {
        log?.log(LDLogLevel.DEBUG, "identify {} (offline)", context.key)
        return CompletableFuture.completedFuture(null)
    }

    /** Offline: there are no events to send. */
    fun flush() {}

    fun isInitialized(): Boolean = true

    @Synchronized
    fun registerAllFlagsListener(listener: LDAllFlagsListener) {
        allFlagsListeners.add(listener)
    }

    @Synchronized
    fun unregisterAllFlagsListener(listener: LDAllFlagsListener) {
        allFlagsListeners.remove(listener)
    }

    @Synchronized
    fun registerFeatureFlagListener(flagKey: String, listener: FeatureFlagChangeListener) {
        flagListeners.getOrPut(flagKey) { LinkedHashSet() }.add(listener)
    }

    @Synchronized
    fun unregisterFeatureFlagListener(flagKey: String, listener: FeatureFlagChangeListener) {
        flagListeners[flagKey]?.remove(listener)
    }

    companion object {
        private var instance: LDClient? = null

        /** Starts the single offline client; a second call returns the client already started. */
        @JvmStatic
        @Synchronized
        fun init(application: Application, config: LDConfig, context: LDContext, startWaitSeconds: Int): LDClient =
            instance ?: LDClient(config).also { instance = it }

        @JvmStatic
        @Synchronized
        fun get(): LDClient = instance ?: throw IllegalStateException("LDClient.get() was called before init()")
    }
}
