/*
 * Loads the fragrance list through GetAllFragrancesUseCase and publishes scanner progress as a
 * StateFlow for subclasses and the UI. loadData maps each use-case event to Loading,
 * FragrancesLoaded or FragrancesNotLoaded, and stores the list in allFragrances. Code lookups and
 * QR validation read that list, so they need a completed load first. resetScannerUiState sets
 * FragrancesLoaded if the list has been set, otherwise Loading.
 */
package com.daldevio.devicesetup.scanfragrance.base

import android.app.Application

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.usecase.GetAllFragrancesUseCase
import com.daldevio.datasources.utility.FragranceCodeValidator

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

import org.koin.core.component.inject

import timber.log.Timber

abstract class ScanFragranceCodeBaseViewModel(application: Application) :
    BaseViewModel(application), Loggable {


    override val domain: Domain = Domain.DEVICESETUP

    override val fileName: String = "ScanFragranceCodeBaseViewModel"


    private val getAllFragrancesUseCase: GetAllFragrancesUseCase by inject()


    val _scannerUiState = MutableStateFlow<ScanFragranceUiState>(ScanFragranceUiState.Loading)
    val scannerUiState: StateFlow<ScanFragranceUiState> = _scannerUiState.asStateFlow()

    /**
     * Set only when loadData receives a Value event, and never cleared on failure. Reading it
     * earlier throws UninitializedPropertyAccessException, which resetScannerUiState avoids by
     * checking isInitialized.
     */
    internal lateinit var allFragrances: List<DataFragranceEntity>

    fun initViewModel() {
        loadData()
    }

    /**
     * Loads the initial list of fragrances.
     */
    fun loadData() {
        val mCallType = "com.daldevio.android.call_type.get_all_home_fragrances"
        // The fixed task key means a call made while a load with this key is still running does
        // nothing, so repeated initViewModel or retry calls do not start a second collector.
        if (!taskManager.isRunning(mCallType)) {
            taskManager.launch(mCallType) {
                // collectLatest cancels handling of an older event when a newer one arrives, and
                // each handled event replaces the whole state.
                getAllFragrancesUseCase.run().collectLatest { event ->
                    when (event) {
                        is InProgress<*> -> {
                            _scannerUiState.update { ScanFragranceUiState.Loading }
                        }

                        is Value<*> -> {
                            // The cast expects the use case's Value to carry FragranceListOutput.
                            // Any other payload throws ClassCastException inside the launched
                            // task.
                            allFragrances =
                                (event.responseValues as GetAllFragrancesUseCase.FragranceListOutput).data
                            _scannerUiState.update { ScanFragranceUiState.FragrancesLoaded }
                        }

                        is Fail<*> -> {
                            val throwable = event.throwable
                            Timber.e(
                                this@ScanFragranceCodeBaseViewModel,
                                "Get all fragrances error",
                                throwable,
                            )
                            // The list keeps any earlier successful result, so after a failed
                            // reload a later reset can still report FragrancesLoaded.
                            _scannerUiState.update {
                                ScanFragranceUiState.FragrancesNotLoaded(
                                    throwable
                                )
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * With the default of 0 the state is reset as soon as the task runs. A positive value keeps
     * the current state on screen for that long first.
     */
    fun resetScannerUiState(delayInMillis: Long = 0L) {
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            delay(delayInMillis)
            _scannerUiState.update {
                if (this@ScanFragranceCodeBaseViewModel::allFragrances.isInitialized) {
                    ScanFragranceUiState.FragrancesLoaded
                } else {
                    ScanFragranceUiState.Loading
                }
            }
        }
    }


    /**
     * Example: with startTime 1200 ms ago and the default 2000, remaining is 800, so this suspends
     * 800 ms. With 2500 ms elapsed, remaining is -500 and it returns at once.
     */
    suspend fun ensureMinimumDelay(startTime: Long, minMillis: Long = 2000L) {
        val elapsed = System.currentTimeMillis() - startTime
        val remaining = minMillis - elapsed
        if (remaining > 0) {
            delay(remaining)
        }
    }


    /**
     * Matches only the first three characters, so "ABC9876" looks up vial code "ABC". The match is
     * the shared instance from allFragrances, so each lookup overwrites its vialCodeOverride.
     * Throws if called before the list has loaded.
     */
    fun getFragranceDetails(searchQuery: String): DataFragranceEntity? {
        val code = searchQuery
        val fragranceVialCode = code.take(3)
        val offline = allFragrances.find { it.fragranceVialCode == fragranceVialCode }
        return if (offline != null) {
            offline.vialCodeOverride = code
            offline
        } else {
            null
        }
    }

    fun isQrCodeValid(qrCodeToValidate: String): Boolean {
        val nonNullableFragrances: List<DataFragranceEntity> = allFragrances.filterNotNull()


        // The validator receives only the vial codes, so the scanned string is checked against
        // known codes rather than whole entities.
        val validator = FragranceCodeValidator(qrCodeToValidate, nonNullableFragrances.map { it.fragranceVialCode })

        // The handler is assigned before validate() runs, so errors it reports are logged as
        // warnings. Errors with no description are dropped silently.
        validator.errorHandler = { error ->
            val errorMessage = validator.describeError(error)
            if (errorMessage != null) {
                Timber.w(domain, fileName, errorMessage)
            }
        }

        val isValid = validator.validate()
        return isValid
    }


}
