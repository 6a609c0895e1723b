/*
 * Serves as the SDK entry point. It pulls its collaborators lazily from an ActionScope, and its
 * identify, group, screen, track and reset calls update token storage and forward to the tracker.
 * On construction it logs the version, launches a coroutine that feeds every tracker event to an
 * EventCollector, and starts the Lifecycle from the scope. That collector calls back into
 * getDataStore and clearCache.
 */
package unnamed

import kotlinx.coroutines.launch

public class Seldevel(
    private val scope: ActionScope,
) {
    /**
     * Each dependency is resolved only on first use of its value; the getters below read these
     * fields.
     */
    private val sessionLazy: Lazy<AppConfig> = scope.inject(AppConfig::class, Parameters())
    private val userLazy: Lazy<ActionLogger> = scope.inject(ActionLogger::class, Parameters())
    private val loggerLazy: Lazy<AppLogger3> = scope.inject(AppLogger3::class, Parameters())
    private val analyticsLazy: Lazy<ActionRegistry> = scope.inject(ActionRegistry::class, Parameters())
    private val dataStoreLazy: Lazy<DataStore> = scope.inject(DataStore::class, Parameters())
    private val trackerLazy: Lazy<ActionHandler> = scope.inject(ActionHandler::class, Parameters())
    private val coroutineLazy: Lazy<TokenStorage> = scope.inject(TokenStorage::class, Parameters())
    private val deviceLazy: Lazy<SessionManager> = scope.inject(SessionManager::class, Parameters())
    private val storageLazy: Lazy<Storage> = scope.inject(Storage::class, Parameters())
    private val userServiceLazy: Lazy<UserService> = scope.inject(UserService::class, Parameters())
    private val cacheLazy: Lazy<Cache> = scope.inject(Cache::class, Parameters())
    private val routerLazy: Lazy<LoggingCoroutineScope> = scope.inject(LoggingCoroutineScope::class, Parameters())
    private val eventStoreLazy: Lazy<EventStore> = scope.inject(EventStore::class, Parameters())

    /**
     * Each reads sessionLazy.value, which forces AppConfig resolution during construction.
     */
    private val sessionHandle: AppConfig = createSession()
    private val sessionJob: AppConfig = createSession()
    private val sessionTask: AppConfig = createSession()
    private val sessionTimer: AppConfig = createSession()

    /**
     * Runs after the field initializers above, so the lazies exist; the collection coroutine keeps
     * running in the LoggingCoroutineScope after the constructor returns.
     */
    init {
        getLogService().info("Seldevel SDK $sdkVersion initialized")
        getCoroutineScope().launch {
            getTracker().events.collect(EventCollector(this@Seldevel))
        }
        scope.get(Lifecycle::class, Parameters()).start()
    }

    internal fun getDataStore(): EventStore {
        return eventStoreLazy.value
    }

    private fun getTracker(): ActionHandler {
        return trackerLazy.value
    }

    private fun getCoroutineScope(): LoggingCoroutineScope {
        return routerLazy.value
    }

    private fun createSession(): AppConfig {
        return sessionLazy.value
    }

    private fun getStorage(): Cache {
        return cacheLazy.value
    }

    private fun getUserService(): ActionLogger {
        return userLazy.value
    }

    private fun getLogService(): AppLogger3 {
        return loggerLazy.value
    }

    private fun getSessionManager(): SessionManager {
        return deviceLazy.value
    }

    private fun getTokenStorage(): TokenStorage {
        return coroutineLazy.value
    }

    public val sdkVersion: String
        get() = Companion.sdkVersion

    public fun setGroup(groupId: String?, traits: Map<String?, Any?>?) {
        getTokenStorage().groupId = groupId
        // Traits are sent only with a non-empty group id; a null or empty id passes null to the
        // tracker.
        val user = if (groupId != null && groupId.isNotEmpty()) traits else null
        getTracker().group(user)
    }

    public fun identify(userId: String, traits: Map<String?, Any?>?) {
        identifyInternal(false, userId, traits)
    }

    private fun identifyInternal(isAnonymous: Boolean, userId: String, traits: Map<String?, Any?>?) {
        // An empty userId is logged and ignored, leaving all state unchanged.
        if (userId.isEmpty()) {
            getLogService().error("Invalid userId - empty string")
            return
        }
        // A mutable copy lets the signature entry be removed before traits reach the tracker,
        // without altering the caller's map.
        val user = traits?.let { traits.toMutableMap() }
        // Switching to a different user calls reset first, so tracker, session and stored ids are
        // cleared before the new id is saved; repeating the same id skips this.
        if (getTokenStorage().userId != userId) {
            reset()
        }
        getTokenStorage().userId = userId
        getTokenStorage().isAnonymous = isAnonymous
        // The signature is kept only if that key holds a String; otherwise it becomes null.
        getTokenStorage().userSignature = user?.remove("seldevel:user_id_signature") as? String
        getTracker().identify(user)
    }

    public fun reset() {
        getTracker().reset()
        getSessionManager().reset()
        getTokenStorage().userId = ""
        getTokenStorage().userSignature = null
        getTokenStorage().isAnonymous = true
        getTokenStorage().groupId = null
        getStorage().clear()
        // Clearing the action logger runs asynchronously, so it may finish after reset returns.
        getCoroutineScope().launch {
            getUserService().clear()
        }
    }

    public fun screen(title: String, properties: Map<String?, Any?>?) {
        getTracker().screen(title, properties)
    }

    public fun track(name: String, properties: Map<String?, Any?>?) {
        getTracker().track(name, properties)
    }

    /**
     * Both clear methods delegate to the AppConfig and always return null.
     */
    public fun clearCache(): CacheState? {
        sessionJob.clearCache()
        return null
    }

    public fun clearSessionTimer(): TimerState? {
        sessionTimer.clearSessionTimer()
        return null
    }

    public companion object {
        public fun loggerInstance(): Logger {
            return logger
        }

        private var logger: Logger = CurrentViewElementProvider()

        public val sdkVersion: String
            get() = "3.3.0"
    }
}
