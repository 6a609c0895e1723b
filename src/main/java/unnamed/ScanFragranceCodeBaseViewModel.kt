/*
 * Base view model for fragrance code scanning. It loads the fragrance list through a use case into
 * a private list, publishes the load state as a read-only state flow, and checks scanned codes
 * against that list. A load must deliver a Value before findFragrance or isValidQrCode are called,
 * because both read the lateinit list. resetScannerUiState chooses its state from whether that
 * list has been set.
 */
package unnamed

import android.app.Application
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import org.koin.core.component.inject
import timber.log.Timber

abstract class ScanFragranceCodeBaseViewModel(application: Application) :
    BaseViewModel(application), Loggable {
    override val domain: Domain get() = Domain.DEVICESETUP
    override val fileName: String get() = "ScanFragranceCodeBaseViewModel"

    /**
     * Set only when the fetch yields a Value, and reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var allFragrances: List<FragranceEntity2>
    protected val uiState =
        MutableStateFlow<FragranceLoadState>(FragranceLoadState.Empty)
    val uiStateFlow = uiState.asStateFlow()
    private val useCase: FetchFragrancesUseCase by inject()

    /**
     * Logs a warning only when errorMessage returns non-null, so an error with no message goes
     * unlogged.
     */
    private fun QrCodeValidator.logValidationError(error: QrCodeValidator.Error) {
        errorMessage(error)?.also {
            Timber.w(
                domain,
                fileName,
                it
            )
        }
    }

    // The vial code is matched against the last three characters of the query.
    fun findFragrance(searchQuery: String): FragranceEntity2? =
        allFragrances.firstOrNull { it.fragranceVialCode ==  searchQuery.takeLast(3) }?.also { it.displayVialCode = searchQuery }

    fun isValidQrCode(qrCodeToValidate: String): Boolean {
        val validator = QrCodeValidator(
            qrCodeToValidate,
            allFragrances.toNameList()
        )
        // Each error the validator reports is logged through the extension above before isValid
        // gives its verdict.
        validator.setOnError { error ->
            validator.logValidationError(error)
        }
        return validator.isValid()
    }

    fun refreshFragrances() {
        loadAllFragrances()
    }

    private fun loadAllFragrances() {
        // Uses the same task key as the launch below, so repeat refreshes while a fetch is running
        // are ignored instead of starting a second collection.
        if (taskManager.isRunning("com.daldevio.android.call_type.get_all_home_fragrances")) return
        taskManager.launch("com.daldevio.android.call_type.get_all_home_fragrances") {
            useCase.run()
                .collectLatest { result ->
                    when (result) {
                        is InProgress -> {
                            uiState.value = FragranceLoadState.Empty
                        }

                        is Value -> {
                            // Each Value replaces the whole list, so the newest emission wins.
                            allFragrances = result.responseValues.items
                            uiState.value = FragranceLoadState.Loading
                        }

                        is Fail -> {
                            // The throwable is logged first and then carried in
                            // FragrancesNotLoaded for observers.
                            result.throwable.also {
                                Timber.e(this@ScanFragranceCodeBaseViewModel, "Get all fragrances error", it)
                            }.also {
                                uiState.value =
                                    FragranceLoadState.FragrancesNotLoaded(it)
                            }
                        }

                    }
                }
        }
    }

    /**
     * With the default 0 the state is set at once. With 1500 it waits 1.5 seconds. Calls are not
     * keyed, so each one launches its own coroutine.
     */
    fun resetScannerUiState(delayInMillis: Long = 0L) {
        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            delay(delayInMillis)
            uiState.value =
                if (::allFragrances.isInitialized) {
                    FragranceLoadState.Loading
                } else {
                    FragranceLoadState.Empty
                }
        }
    }
}
