/*
 * Sets up networking once a session use case reports its API base URL, and tracks whether in-app
 * messages use Braze. runAppInit collects the use case flow and, on each Value, loads a network
 * Koin module for the reported mobile base URL, then resets the ApiProvider; failures are only
 * logged. observeNotificationsFlag keeps brazeInAppLiveData in step with the remote notifications
 * flag. Both jobs run on taskManager, so cancelAll disposes them together.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import com.daldevio.base.entities.InAppType
import com.daldevio.base.entities.isBrazeForInApp
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UserManager
import com.daldevio.base.utility.Value
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext
import org.koin.core.component.inject
import org.koin.core.context.loadKoinModules
import androidx.lifecycle.MutableLiveData as EventLiveData
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.rest.apiprovider.ApiProvider
import timber.log.Timber

class AppInitViewModel(application: Application) : BaseViewModel(application), Loggable {

    override val domain = Domain.MOBILE

    private val useCase: SessionUseCase by inject()
    /**
     * The taskManager key for the flag collector; observeNotificationsFlag checks isRunning on it,
     * so repeated calls don't start a second collector while one runs.
     */
    private val observeCallKey = "OBSERVE_NOTIFICATIONS_FF_CALL_TYPE"

    private val _brazeInAppLiveData = EventLiveData(false)
    val brazeInAppLiveData: LiveData<Boolean> = _brazeInAppLiveData

    /**
     * Seeds the value from the current flag, so observers have a value before the observed flow
     * first emits.
     */
    init {
        _brazeInAppLiveData.value = FeatureFlags.Remote.getNotificationsSdkVariation.isBrazeForInApp()
    }

    fun observeNotificationsFlag() {
        if (!taskManager.isRunning(observeCallKey)) {
            taskManager.launch(observeCallKey, LocalDispatchers.IO) {
                FeatureFlags.Remote.observeNotificationsSdkVariation
                    .collectLatest { notificationsSdkVariation ->
                        delay(180)
                        // LiveData's value setter must run on the main thread, hence the context
                        // switch from IO.
                        withContext(LocalDispatchers.main) { _brazeInAppLiveData.value = notificationsSdkVariation.inApp == InAppType.BRAZE }
                    }
            }
        }
    }

    fun runAppInit() {
        taskManager.launch {
            useCase.run().collectLatest { useCaseEvent ->
                when (useCaseEvent) {
                    is InProgress -> Unit
                    is Value -> {
                        // Runs for every Value, so each new base URL registers a fresh network
                        // module before the ApiProvider from Koin is reset.
                        loadKoinModules(
                            networkModule(
                                useCaseEvent.responseValues.mobileApiBaseUrl,
                                UserManager
                            )
                        )
                        getKoin().get<ApiProvider>().reset()
                    }

                    is Fail -> Timber.e(this@AppInitViewModel, "Observe mobile API error", useCaseEvent.throwable)
                }
            }
        }
    }

    /**
     * Starts the init flow and then the flag observer; neither waits for the other.
     */
    fun initialize() {
        runAppInit()
        observeNotificationsFlag()
    }

    fun cancelAll() {
        taskManager.disposeAll()
    }

    override val fileName = "AppInitViewModel"
}
