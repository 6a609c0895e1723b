/*
 * Loads notifications once, when the view model is created, and turns each result of the profile
 * use case into an event on a state flow. The use case runs on the IO dispatcher through the task
 * manager. InProgress, Value and Fail results become in-progress, empty-or-list and error events.
 * A separate boolean flow reports loading.
 */
package unnamed

import android.app.Application
import com.daldevio.base.analytics.NotificationCenterScreenEvent
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

class NotificationCenterViewModel(application: Application) :
    BaseViewModel(application), Loggable {
    private val eventFlow = MutableStateFlow<NotificationEvents>(NotificationEventIdle)
    val events: StateFlow<NotificationEvents> = eventFlow
    private val loadingFlow = MutableStateFlow(false)
    val isLoading = loadingFlow.asStateFlow()

    val screenEvent = NotificationCenterScreenEvent()
    private val userScope = UserManager.userScope
    /**
     * Resolved from the user scope on first access, which happens inside the launched task rather
     * than during construction.
     */
    private val useCase by lazy<ProfileUseCase> { userScope.get(ProfileUseCase::class) }

    init {
        loadNotifications()
    }

    private suspend fun emitFailure(throwable: Throwable) = eventFlow.emit(ErrorWrapper(throwable))

    private suspend fun emitInProgress() = eventFlow.emit(NotificationsInProgress)

    private suspend fun emitNotifications(notifications: List<Notification>) {
        // An empty list emits NotificationsEmpty instead of a holder with no items.
        if (notifications.isEmpty()) eventFlow.emit(NotificationsEmpty)
        else eventFlow.emit(NotificationsHolder(notifications))
    }

    private fun loadNotifications() {
        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            loadingFlow.emit(true)
            // collectLatest cancels handling of an earlier result when a newer one arrives; a
            // state flow also drops an event equal to the current one.
            useCase.run().collectLatest {
                when (it) {
                    is InProgress -> emitInProgress()
                    is Value -> emitNotifications(it.responseValues.notifications)
                    is Fail -> emitFailure(it.throwable)
                }
                // Runs after every result, InProgress included, so isLoading turns false once the
                // first result of any kind has been handled.
                loadingFlow.emit(false)
            }
        }
    }
}
