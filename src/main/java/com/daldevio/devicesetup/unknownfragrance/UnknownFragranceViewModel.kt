/*
 * Saves a fragrance code onto a smart vial in a diffuser bay and exposes the progress as one UI
 * state flow. A scan first goes through onFragranceScanned, which stores details only when the
 * base class can resolve the code. Then updateFragrance runs the update use case as a named
 * background task and turns each response into loading, success or an error code. The reset
 * methods clear either only this state or the base scanner state as well, and removeError drops
 * only the error.
 */
package com.daldevio.devicesetup.unknownfragrance

import android.app.Application
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import com.daldevio.devicesetup.scanfragrance.base.ScanFragranceCodeBaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.UnknownFragranceUiState
import unnamed.ErrorCodeMapper.getErrorCode

@KoinViewModel
internal class UnknownFragranceViewModel(application: Application) :
    ScanFragranceCodeBaseViewModel(application) {

    override val domain: Domain = Domain.DEVICESETUP
    override val fileName: String = "UnknownFragranceViewModel"

    private val updateSmartVialFragranceUseCase: UpdateSmartVialFragranceUseCase by inject()

    /**
     * The state starts idle, and every later update copies it, so fields that an update does not
     * name keep their old values.
     */
    private val _uiState = MutableStateFlow(UnknownFragranceUiState(isIdle = true))
    val uiState = _uiState.asStateFlow()

    fun updateFragrance(
        deviceId: String,
        fragranceCode: String,
        vialId: String,
        bayType: DiffuserBayType,
    ) {
        // Checking the same task key before launching means a second call while an update is still
        // running is dropped, not queued.
        if (!taskManager.isRunning("com.daldevio.android.call_type.update_smart_vial_fragrance")) {
            taskManager.launch("com.daldevio.android.call_type.update_smart_vial_fragrance", LocalDispatchers.IO) {
                val params = UpdateSmartVialFragranceUseCase.UpdateSmartVialFragranceParams(
                    deviceId = deviceId,
                    fragranceCode = fragranceCode,
                    vialId = vialId,
                    bayType = bayType
                )
                // The first timestamp only matters if a Fail arrives before any InProgress
                // response.
                var loadingStartTime = System.currentTimeMillis()

                // collectLatest cancels the handling of an older response when a newer one
                // arrives, which matters only where a branch suspends, as the Fail branch can.
                updateSmartVialFragranceUseCase.run(params).collectLatest { response ->
                    when (response) {
                        is InProgress -> {
                            // Starting a new attempt clears any error left from the previous one.
                            _uiState.update { it.copy(isLoading = true, errorCode = null) }
                            // The timer restarts here, so the minimum delay for a failure is
                            // measured from when loading was last shown.
                            loadingStartTime = System.currentTimeMillis()
                        }

                        is Value -> {
                            Timber.i(this@UnknownFragranceViewModel, "Update smart vial fragrance successful")
                            _uiState.update { it.copy(isSuccess = true) }
                        }

                        is Fail -> {
                            // This runs before the error is published, so any wait it adds keeps
                            // the loading state on screen first.
                            ensureMinimumDelay(loadingStartTime)
                            Timber.e(
                                this@UnknownFragranceViewModel,
                                "Update smart vial fragrance error",
                                response.throwable
                            )
                            _uiState.update {
                                it.copy(
                                    isLoading = false,
                                    errorCode = getErrorCode(response.throwable)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the error is cleared; loading, success and fragrance details stay as they are.
     */
    fun removeError() {
        _uiState.update { it.copy(errorCode = null) }
    }

    /**
     * The state is replaced, not copied, so fragrance details, success and any error are all
     * dropped.
     */
    fun resetState() {
        _uiState.update { UnknownFragranceUiState(isIdle = true) }
    }

    fun onFragranceScanned(fragranceCode: String) {
        // An unresolved code returns null, which leaves the state unchanged and still idle.
        getFragranceDetails(fragranceCode)?.let { fragranceDetails ->
            _uiState.update { it.copy(fragranceDetails = fragranceDetails, isIdle = false) }
        }
    }

    fun resetFragranceInUiState() {
        // The base scanner state is reset first, and then only the fragrance details are cleared
        // here.
        resetScannerUiState()
        _uiState.update { it.copy(fragranceDetails = null) }
    }

    fun resetUiState() {
        resetScannerUiState()
        // Unlike resetState, this keeps the fragrance details, success flag and error code.
        _uiState.update { it.copy(isLoading = false, isIdle = true) }
    }

    init {
        initViewModel()
    }
}
