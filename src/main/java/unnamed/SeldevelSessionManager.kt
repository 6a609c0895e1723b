/*
 * Holds session state in a coroutine scope whose context is fetched from AppDispatchers on each
 * access. The user and device ids are read once from storage at construction, and an empty user id
 * becomes null.
 */
package unnamed

import android.content.Context
import kotlin.coroutines.CoroutineContext

internal class SeldevelSessionManager(
    storage: TokenStorage,
    private val seldevelConfig: AppConfig,
    private val seldevelRemoteSource: NetworkRepository,
    private val contextWrapper: ContextWrapper2,
    private val context: Context,
    private val analyticsTracker: ActionHandler
) : CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = AppDispatchers.context()

    internal var optedIn: Boolean? = false

    internal var userId: String? = storage.getUserId().ifEmpty { null }
    internal var deviceId: String? = storage.getDeviceId()

    private val cache = hashMapOf<String, Any?>()

    private val pendingEvents = MutableStateFlow<MutableList<Any>>(ArrayList())
}
