/*
 * A view model that saves a scanned fragrance to a device and reports the outcome through two
 * flows. saveFragrance runs the save use case as a named IO task. Progress sets the scanner state
 * to Loading. Success looks up the fragrance details, logs an analytics event and publishes the
 * result in onFragranceSaved. Failure sets an Error state after a minimum loading time. resetState
 * clears the saved result and the scanner state.
 */
package com.daldevio.homeonboarding.homesetup.scanfragrance

import android.app.Application

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.EventType
import com.daldevio.base.analytics.FragranceAdded
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.usecase.SaveFragranceUseCase
import com.daldevio.devicesetup.scanfragrance.base.ScanFragranceCodeBaseViewModel
import com.daldevio.devicesetup.scanfragrance.base.ScanFragranceUiState

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

import timber.log.Timber
import unnamed.DiffuserAnalyticsMapper
import unnamed.ErrorCodeMapper

@KoinViewModel
class ScanFragranceViewModel(application: Application) :
    ScanFragranceCodeBaseViewModel(application), Loggable {

    override val domain: Domain  = Domain.V4SETUP

    override val fileName: String = "ScanFragranceViewModel"

    private val saveFragranceUseCase: SaveFragranceUseCase by inject()

    init{
        initViewModel()
    }

    /**
     * The first value turns true only after a successful save. The second value can still be null
     * then, when the code has no local details.
     */
    private val _onFragranceSaved: MutableStateFlow<Pair<Boolean, DataFragranceEntity?>> =
        MutableStateFlow(false to null)
    val onFragranceSaved: StateFlow<Pair<Boolean, DataFragranceEntity?>> =
        _onFragranceSaved.asStateFlow() /* true when the fragrance is saved successfully */

    /**
     * Clearing the pair stops observers from acting again on an earlier save; the scanner state is
     * reset with a 500L argument.
     */
    fun resetState() {
        _onFragranceSaved.update {
            false to null
        }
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

        // Only the first three characters are used for the detail lookup and analytics, while the
        // full code is saved and stored as the override; for example "ABC123" gives "ABC", and a
        // shorter code is kept whole.
        val localFragranceCode = fragranceCode.take(3)

        // If a save with this task name is already running, the call does nothing, so repeated
        // taps are dropped rather than queued.
        if (!taskManager.isRunning("com.daldevio.android.call_type.set_device_fragrance")) {
            taskManager.launch("com.daldevio.android.call_type.set_device_fragrance", LocalDispatchers.IO) {
                val request = SaveFragranceUseCase.Request(deviceId, fragranceCode, bayType)
                // Starting the clock here covers a Fail that arrives without an earlier
                // InProgress.
                var loadingStartTime = System.currentTimeMillis()
                // With collectLatest, a newer event cancels the handling of an older one that is
                // still suspended, such as the minimum delay in Fail.
                saveFragranceUseCase.run(request).collectLatest { event ->
                    when (event) {
                        is InProgress -> {
                            // The minimum delay is measured from the latest InProgress event.
                            loadingStartTime = System.currentTimeMillis()
                            _scannerUiState.update { ScanFragranceUiState.Loading }
                        }

                        is Value -> {
                            Timber.i(this@ScanFragranceViewModel, "Fragrance saved successfully")

                            // When no details are found, fragrance stays null and the analytics
                            // name falls back to an empty string.
                            val fragrance = getFragranceDetails(localFragranceCode)?.apply {
                                this.vialCodeOverride = fragranceCode
                            }
                            logEvent(FragranceAdded(
                                source = analyticsScreen,
                                diffuser = DiffuserData(
                                    deviceId,
                                    DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(deviceType),
                                    null,
                                    null,
                                    null
                                ),
                                bay = bayType.toAnalyticsEvent(),
                                fragranceCode = localFragranceCode,
                                fragranceName = fragrance?.name ?: "",
                                insertionMethod = insertionMethod,
                                eventType = EventType.USER
                            ))
                            // The result is published only after the analytics event has been
                            // logged.
                            _onFragranceSaved.update { true to fragrance }
                        }

                        is Fail -> {
                            // keep the loading state visible for a minimum time before showing the error
                            ensureMinimumDelay(loadingStartTime)
                            val throwable = event.throwable
                            Timber.e(this@ScanFragranceViewModel, "Save fragrance error", t = throwable)
                            // When the mapper returns no code, the error state carries 0.
                            val errorCode = ErrorCodeMapper.getErrorCode(throwable)
                            _scannerUiState.update { ScanFragranceUiState.Error(error = throwable, errorCode = errorCode ?: 0) }
                        }
                    }
                }
            }
        }
    }
}
