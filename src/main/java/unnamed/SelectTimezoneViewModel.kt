/*
 * Drives a device-setup screen where the user picks a time zone from a list fetched through a use
 * case, then either saves it to the device or hands it back to the caller. loadTimezones fetches
 * the list, publishes it as a LoadedTimezones uiState and mirrors it into the observable timezones
 * list, then preselects the previous zone in both. Selection lives in two places: the
 * LoadedTimezones state, set by pickTimezone, and the selectedTimezoneLive/selectedIndex pair, set
 * by updateSelection. confirmDeviceTimezone copies the former into the latter before saving.
 * onPrimaryAction branches on nextStep, and each network call is keyed by a string id in
 * taskManager so that a repeat call is dropped while one is running.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import com.daldevio.base.analytics.TimezoneSet
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.baseui.utility.SimpleStatefulLayout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.core.component.inject
import java.util.TimeZone
import timber.log.Timber

class SelectTimezoneViewModel(application: Application) : NextStepViewModel(application), Loggable {

    override val domain: Domain = Domain.DEVICESETUP
    override val fileName: String = "SelectTimezoneViewModel"

    private val timezonesUseCase: GetTimezonesUseCase by inject()
    private val setTimezoneUseCase: DeviceSetupUseCase by inject()

    /**
     * storeTimezones fills this with its own TimezoneItemState instances, so selection flags set
     * here by updateSelection do not reach the items held in uiState.
     */
    val timezones = ObservableItemList<TimezoneItemState>()

    /**
     * Position in timezones of the last item updateSelection matched; it keeps its old value when
     * no id matches.
     */
    var selectedIndex: Int = 0
        private set

    private val selectedTimezoneLive = EventLiveData<TimezoneItemState?>().also { it.p(null) }
    /**
     * saveDeviceTimezone and onPrimaryAction read the selection from here; a null value makes
     * saving return early and makes the emitted zone null.
     */
    val selectedTimezoneData: LiveData<TimezoneItemState?> = selectedTimezoneLive

    var skipScreen: Boolean = false

    /**
     * Carries no data; each emission from storeTimezones tells observers to read timezones again.
     */
    private val timezonesUpdates = EventLiveData<Unit>()
    val timezonesLive: LiveData<Unit> = timezonesUpdates

    /**
     * onPrimaryAction chooses between this and pickedTimezone by nextStep.
     */
    private val selectionResult = EventLiveData<TimeZone?>()
    val selectionResultLive: LiveData<TimeZone?> = selectionResult

    private val pickedTimezone = EventLiveData<TimeZone?>()
    val pickedTimezoneLive: LiveData<TimeZone?> = pickedTimezone

    /**
     * Starts as Loading; loadTimezones moves it to LoadedTimezones or Error, and a successful save
     * moves it to Saved.
     */
    private val uiState = MutableStateFlow<TimezoneUiState>(TimezoneUiState.Loading)
    val uiStateFlow: StateFlow<TimezoneUiState> = uiState.asStateFlow()

    /**
     * Tracks a list refresh: refreshTimezones sets it, and a load ending in Value or Fail clears
     * it.
     */
    private val isSaving = MutableStateFlow(false)
    val isSavingFlow = isSaving.asStateFlow()
    /**
     * Tracks the save call in saveDeviceTimezone, not the list load.
     */
    private val isLoading = MutableStateFlow(false)
    val isLoadingFlow = isLoading.asStateFlow()

    /**
     * Three outcomes: a non-connection error shows its own message, a connection error that
     * RestErrorMapper marks silent gets a dialog, and any other connection error gets the mapped
     * message.
     */
    private fun handleError(throwable: Throwable) {
        if (RestErrorMapper.isConnectionError(throwable)) {
            if (RestErrorMapper.isSilentError(throwable, resourceProvider)) {
                val errorInfo = RestErrorMapper.createErrorDialogInfo(throwable, resourceProvider)
                postRestErrorDialog(errorInfo)
            } else {
                val message = RestErrorMapper.getErrorMessage(throwable, resourceProvider)
                postOrGenericError(message)
            }
        } else {
            postOrGenericError(throwable.message)
        }
    }

    private fun saveDeviceTimezone(deviceId: String) {
        // Returns early when nothing is selected or a save under the same key is already running,
        // so a second tap does not start a second request.
        val selected = selectedTimezoneData.value?.takeUnless {
            taskManager.isRunning("com.daldevio.android.call_type.set_device_timezone")
        } ?: return

        taskManager.launch("com.daldevio.android.call_type.set_device_timezone") {
            setTimezoneUseCase.run(
                DeviceSetupUseCase.DeviceSetupRequest(deviceId, selected.timeZone.id)
            ).collect { event ->
                when (event) {
                    is Value -> {
                        // Analytics are logged only after the save succeeds.
                        analyticsRepository.logEvent(TimezoneSet(selected.timeZone.id, deviceId))
                        postLoadingEvent()
                        isLoading.tryEmit(false)
                        uiState.tryEmit(TimezoneUiState.Saved)
                    }

                    is InProgress -> {
                        statefulLayoutState.set("progress")
                        isLoading.tryEmit(true)
                    }

                    is Fail -> {
                        handleError(event.throwable)
                        Timber.w(this, "Save timezone data error", event.throwable)
                        isLoading.tryEmit(false)
                        // The layout goes back to normal so the user can retry; uiState is left as
                        // it was.
                        statefulLayoutState.set(SimpleStatefulLayout.SimpleStatefulLayoutState.NORMAL.id)
                    }
                }
            }
        }
    }

    /**
     * Acts only when uiState is LoadedTimezones with a non-null selection, and copies that
     * selection to where saveDeviceTimezone reads it.
     */
    fun confirmDeviceTimezone(diffuserId: String) {
        (uiState.value as? TimezoneUiState.LoadedTimezones)?.selectedTimezone?.let { selected ->
            selectedTimezoneLive.p(selected)
            saveDeviceTimezone(diffuserId)
        }
    }

    fun updateSelection(selectedTimezoneId: String) {
        trackAttribute("selected_timezone", selectedTimezoneId)
        // Any European zone id is matched as Europe/Bratislava
        val timezoneId = if (selectedTimezoneId.contains("Europe", true)) "Europe/Bratislava" else selectedTimezoneId
        // Every item is visited, so if ids repeat, each match gets its flag set and the last match
        // sets selectedIndex.
        timezones.forEachIndexed { index, timezone ->
            if (timezone.timeZone.id.equals(timezoneId, true)) {
                timezone.selection.set(true)
                selectedTimezoneLive.p(timezone)
                selectedIndex = index
            } else {
                timezone.selection.set(false)
            }
        }
    }

    fun pickTimezone(selectedTimezoneId: String) {
        trackAttribute("selected_timezone", selectedTimezoneId)
        // For example, "Europe/Paris" is looked up as "Europe/Bratislava", while
        // "America/New_York" passes unchanged.
        val timezoneId = if (selectedTimezoneId.contains("Europe", true)) "Europe/Bratislava" else selectedTimezoneId
        (uiState.value as? TimezoneUiState.LoadedTimezones)?.let { loaded ->
            val selected = loaded.timezones.find {
                it.timeZone.id.equals(timezoneId, true)
            }
            uiState.tryEmit(TimezoneUiState.LoadedTimezones(loaded.timezones, selected))
        }
    }

    private fun showTimezones(timezonesList: List<TimeZone>) {
        // No selection is passed here; pickTimezone sets it right after.
        uiState.tryEmit(TimezoneUiState.LoadedTimezones(timezonesList.map(::TimezoneItemState)))
    }

    /**
     * Without a refresh, a list that is already filled is kept, so repeated calls on a loaded
     * screen do not fetch again.
     */
    fun loadTimezones(isRefreshing: Boolean, previousTimezoneId: String) {
        if (taskManager.isRunning("com.daldevio.android.call_type.get_supported_timezones")) return

        if (isRefreshing || (timezones.isEmpty())) {
            taskManager.launch("com.daldevio.android.call_type.get_supported_timezones") {
                timezonesUseCase.run().collect { event ->
                    when (event) {
                        is Value -> {
                            trackAttribute("data_loaded", true)
                            isSaving.tryEmit(false)
                            showTimezones(event.responseValues.timezones)
                            // Order matters: pickTimezone only acts on LoadedTimezones, so it must
                            // follow showTimezones, and updateSelection scans timezones, so it
                            // must follow storeTimezones.
                            pickTimezone(previousTimezoneId)
                            storeTimezones(event.responseValues.timezones)
                            updateSelection(previousTimezoneId)
                            statefulLayoutState.set(SimpleStatefulLayout.SimpleStatefulLayoutState.NORMAL.id)
                        }

                        is InProgress -> {
                            // Resetting to Loading drops any earlier selection in uiState.
                            uiState.tryEmit(TimezoneUiState.Loading)
                            statefulLayoutState.set("progress")
                        }

                        is Fail -> {
                            statefulLayoutState.set("empty")
                            isSaving.tryEmit(false)
                            // The error text is the exception class name and message, joined by "
                            // - ".
                            trackError(
                                "B212",
                                event.throwable.javaClass.simpleName + " - " + event.throwable.message
                            )
                            uiState.tryEmit(TimezoneUiState.Error)
                            Timber.w(this, "Load timezones error", event.throwable)
                            handleError(event.throwable)
                        }
                    }
                }
            }
        }
    }

    /**
     * Any nextStep other than the two named ones emits on selectionResult; the emitted zone is
     * null when nothing is selected.
     */
    fun onPrimaryAction(deviceId: String) {
        when (nextStep) {
            NextStep.SAVE_AND_FINISH -> saveDeviceTimezone(deviceId)
            NextStep.UPDATE_RESULT_AND_RETURN -> EventEmitter.emit(
                pickedTimezone,
                selectedTimezoneData.value?.timeZone
            )
            else -> EventEmitter.emit(selectionResult, selectedTimezoneData.value?.timeZone)
        }
    }

    private fun storeTimezones(timezonesList: List<TimeZone>) {
        // Clearing before addAll replaces the list, and the update event goes out only after it is
        // complete.
        timezones.clear()
        timezones.addAll(timezonesList.map(::TimezoneItemState))
        EventEmitter.emit(timezonesUpdates)
    }

    fun refreshTimezones(previousTimezoneId: String) {
        isSaving.tryEmit(true)
        // Passing true forces a fetch even when the list is already filled.
        loadTimezones(true, previousTimezoneId)
    }

    override fun restoreState(arguments: Bundle?) {
        super.restoreState(arguments)
        // A missing Bundle or a missing extra both give false.
        skipScreen = arguments?.getBoolean("com.daldevio.android.extra.skip_screen", false) ?: false
    }
}
