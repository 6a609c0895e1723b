/*
 * Saves a scanned fragrance code to a device bay and exposes the outcome. saveFragrance runs the
 * save use case under a named task. Progress and failures go to the inherited uiState. On success
 * it logs an analytics event and publishes (true, matched fragrance) on state. resetState puts
 * state back to (false, null) and asks the base to reset the scanner UI after 500 ms.
 */
package unnamed

import android.app.Application
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.EventType
import com.daldevio.base.analytics.FragranceAdded
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import org.koin.core.component.inject

public class ScanFragranceViewModel(application: Application) : ScanFragranceCodeBaseViewModel(application), Loggable {

    override val domain: Domain = Domain.V4SETUP
    override val fileName: String = "ScanFragranceViewModel"

    private val useCase: SaveFragranceUseCase by inject()

    /**
     * Runs before the _state initializer below, because Kotlin runs property initializers and init
     * blocks in declaration order.
     */
    init {
        refreshFragrances()
    }

    /**
     * The first value is true once a save has succeeded. The second is the fragrance matched from
     * the code, which can be null even after a successful save.
     */
    private val _state: MutableStateFlow<Pair<Boolean, FragranceEntity?>> = MutableStateFlow(Pair(first = false, second = null))
    public val state: StateFlow<Pair<Boolean, FragranceEntity?>> = _state.asStateFlow()

    fun resetState() {
        _state.value = Pair(false, null)
        resetScannerUiState(500L)
    }


    fun saveFragrance(
        deviceId: String,
        fragranceCode: String,
        bayType: DiffuserBayType,
        analyticsScreen: DefaultScreenViewedEvent,
        insertionMethod: FragranceInsertionMethod,
        deviceType: DiffuserModel,
    ) {
        // Drops the first three characters: "ABC123" becomes "123", and a code shorter than three
        // characters becomes "". The result is both the lookup key for findFragrance and the
        // analytics index.
        val index = fragranceCode.drop(3)
        // While a save under this task name is running, a new call returns silently, so a second
        // scan is dropped rather than queued.
        if (getTaskManager().isRunning("com.daldevio.android.call_type.set_device_fragrance")) {
            return
        }

        getTaskManager().launch("com.daldevio.android.call_type.set_device_fragrance") {
            // collectLatest cancels handling of an earlier event when a newer one arrives from the
            // use case.
            useCase.run(SaveFragranceUseCase.SaveFragranceParams(deviceId, fragranceCode, bayType)).collectLatest { event ->
                when (event) {
                    is InProgress -> {
                        uiState.value = FragranceLoadState.Empty
                    }
                    is Value -> {
                        Logger.i(this, "Fragrance saved successfully")
                        // displayVialCode gets the full scanned code, not the trimmed index. If
                        // nothing matches, null is published and the analytics event gets an empty
                        // fragranceName.
                        val scannedFragrance = findFragrance(index).also {
                            it?.displayVialCode = fragranceCode
                        }
                        logAnalyticsEvent(
                            FragranceAdded(
                                screenFrom = analyticsScreen,
                                diffuserData = DiffuserData(
                                    deviceId,
                                    DiffuserAnalyticsMapper.toAnalyticsType(deviceType),
                                    null,
                                    null,
                                    null
                                ),
                                diffuserBayType = bayType.toAnalyticsEvent(),
                                index = index,
                                fragranceName = scannedFragrance?.name ?: "",
                                insertionMethod = insertionMethod,
                                eventType = EventType.USER,
                            )
                        )
                        // Published only after the analytics event is logged.
                        _state.value = Pair(true, scannedFragrance)
                    }
                    is Fail -> {
                        Logger.e(this, "Save fragrance error", event.throwable)
                        // On failure _state is left as it was; only uiState carries the throwable
                        // and the status code that RestErrorMapper derives from it.
                        uiState.value = FragranceLoadState.Error(event.throwable, RestErrorMapper.getHttpStatusCode(event.throwable))
                    }
                }
            }
        }
    }
}
