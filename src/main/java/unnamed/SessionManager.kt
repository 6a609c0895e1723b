/*
 * Tracks a session id and the time of last activity, and ends the session whenever the app process
 * as a whole stops. A new id is issued only while the stored token is non-empty. markActive and
 * isSessionExpired together compare idle time against the configured timeout.
 */
package unnamed

import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.launch

class SessionManager(override val scope: ActionScope) : ServiceOwner, DefaultLifecycleObserver {

    private val sessionModel by scope.inject<ActionHandler>()
    private val prefsModel by scope.inject<TokenStorage>()
    private val tracker by scope.inject<AppConfig>()
    private val repository by scope.inject<LoggingCoroutineScope>()
    private val timeoutSeconds: Int = tracker.sessionTimeoutSeconds()

    var sessionId: UUID? = null
        private set
    private var lastActive: Date? = null

    init {
        repository.launch {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@SessionManager)
        }
    }

    fun clearSession() {
        sessionId = null
        lastActive = null
    }

    fun isSessionExpired(): Boolean {
        // With no recorded activity, whether new or cleared, the session never counts as expired.
        val last = lastActive ?: return false
        val diffMs = Date().time - last.time
        // Conversion truncates to whole seconds: with a 300 s timeout, 299.9 s idle is still live
        // and 300.0 s is expired.
        return TimeUnit.MILLISECONDS.toSeconds(diffMs) >= timeoutSeconds
    }

    fun refreshSessionId(): UUID? {
        val hasToken = prefsModel.token().isNotEmpty()
        if (!hasToken) {
            return null
        }
        sessionId = UUID.randomUUID()
        markActive()
        return sessionId
    }

    fun markActive() {
        lastActive = Date()
    }

    /**
     * sessionId and lastActive are left as they are here, so expiry is still judged from the last
     * activity.
     */
    override fun onStop(owner: LifecycleOwner) {
        sessionModel.endSession()
        AppSessionEvents.flush()
    }
}
