// Stand-in for the LaunchDarkly Android client SDK: fetches the evaluated flags of its context from the stand-in server's flag
// route (base URL from the system property daldevio.launchdarkly.url, which standin.server.StandInServer.start sets) on init and
// on identify, answers variations from them, and tells its listeners which flags a fetch changed. With no URL set, or when a
// fetch fails, it keeps the flags it has (none at first: every variation answers the caller's default).
package com.launchdarkly.sdk.android

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.launchdarkly.logging.LDLogAdapter
import com.launchdarkly.logging.LDLogLevel
import com.launchdarkly.sdk.LDContext
import com.launchdarkly.sdk.LDValue
import com.launchdarkly.sdk.LDValueType
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

fun interface LDAllFlagsListener {
    fun onChange(flagKeys: List<String>)
}

fun interface FeatureFlagChangeListener {
    fun onFeatureFlagChange(flagKey: String)
}

class LDConfig private constructor(val logAdapter: LDLogAdapter?) {

    /** The key and name are taken and not used: the stand-in flag route serves one project. */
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
    private val flags = HashMap<String, LDValue>()
    private val fetcher = Executors.newSingleThreadExecutor { Thread(it, "LDClient-fetch").apply { isDaemon = true } }
    private val mainThread = Handler(Looper.getMainLooper())

    @Volatile
    private var initialized = false

    /** A flag of another type than asked, or one not held, answers the default. */
    fun boolVariation(key: String, defaultValue: Boolean): Boolean = flag(key, LDValueType.BOOLEAN)?.booleanValue() ?: defaultValue
    fun stringVariation(key: String, defaultValue: String): String = flag(key, LDValueType.STRING)?.stringValue() ?: defaultValue
    fun doubleVariation(key: String, defaultValue: Double): Double = flag(key, LDValueType.NUMBER)?.doubleValue() ?: defaultValue
    fun intVariation(key: String, defaultValue: Int): Int = flag(key, LDValueType.NUMBER)?.intValue() ?: defaultValue
    fun jsonValueVariation(key: String, defaultValue: LDValue): LDValue = flag(key, null) ?: defaultValue

    @Synchronized
    private fun flag(key: String, type: LDValueType?): LDValue? =
        flags[key]?.takeIf { !it.isNull && (type == null || it.type == type) }

    @Synchronized
    fun allFlags(): Map<String, LDValue> = HashMap(flags)

    /**
     * Fetches the flags of [context] in the background; the future completes when they are stored (or the fetch failed). With no
     * flag source set, the client is offline: it keeps its flags and counts as initialized at once.
     */
    fun identify(context: LDContext): Future<Void?> {
        log?.log(LDLogLevel.DEBUG, "identify {}", context.key)
        val base = System.getProperty(FLAGS_URL) ?: return CompletableFuture.completedFuture<Void?>(null).also { initialized = true }
        return fetcher.submit<Void?> { fetch(base, context); null }
    }

    /** There are no analytics events to send. */
    fun flush() {}

    /** True once the first fetch has ended (at once when offline). */
    fun isInitialized(): Boolean = initialized

    private fun fetch(base: String, context: LDContext) {
        val fetched = try {
            val connection = URL(base + URLEncoder.encode(context.key, "UTF-8")).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            try {
                LDValue.parse(connection.inputStream.bufferedReader().use { it.readText() })
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            log?.log(LDLogLevel.WARN, "flags not fetched, the current ones are kept: {}", e)
            null
        }
        if (fetched != null) store(fetched.keys().associateWith { fetched.get(it) })
        initialized = true
    }

    /** Replaces the flags and, on the main thread as the SDK does, tells the listeners of the keys whose value changed. */
    private fun store(values: Map<String, LDValue>) {
        val changed: List<String>
        val allListeners: List<LDAllFlagsListener>
        val listeners: Map<String, List<FeatureFlagChangeListener>>
        synchronized(this) {
            changed = (flags.keys + values.keys).filter { flags[it] != values[it] }
            flags.clear()
            flags.putAll(values)
            allListeners = allFlagsListeners.toList()
            listeners = changed.associateWith { flagListeners[it].orEmpty().toList() }
        }
        if (changed.isEmpty()) return
        mainThread.post {
            allListeners.forEach { it.onChange(changed) }
            listeners.forEach { (key, each) -> each.forEach { it.onFeatureFlagChange(key) } }
        }
    }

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
        /** The system property StandInServer.start sets to its flag route. */
        private const val FLAGS_URL = "daldevio.launchdarkly.url"

        private var instance: LDClient? = null

        /**
         * Starts the single client and its first fetch for [context], waiting up to [startWaitSeconds] for it; a second call
         * returns the client already started.
         */
        @JvmStatic
        @Synchronized
        fun init(application: Application, config: LDConfig, context: LDContext, startWaitSeconds: Int): LDClient =
            instance ?: LDClient(config).also { client ->
                instance = client
                val first = client.identify(context)
                if (startWaitSeconds > 0) runCatching { first.get(startWaitSeconds.toLong(), TimeUnit.SECONDS) }
            }

        @JvmStatic
        @Synchronized
        fun get(): LDClient = instance ?: throw IllegalStateException("LDClient.get() was called before init()")
    }
}
