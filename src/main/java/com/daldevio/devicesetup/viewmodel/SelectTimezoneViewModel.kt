/*
 * A device-setup step that loads the supported timezones, preselects one from a previous id, and
 * on continue either saves it to a device or passes it back through an event. The same timezones
 * live in two forms: an observable list of item view models with a selected item and position, and
 * a StateFlow UI state holding its own item instances plus a selected zone. Loading and saving run
 * as named tasks through taskManager, and a request is not launched while a task with the same
 * name is still running. Each use-case emission (progress, value or failure) is mapped onto the
 * layout state key, the refreshing and saving flags and the UI state.
 */
package com.daldevio.devicesetup.viewmodel

import android.app.Application
import android.os.Bundle

import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableList
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.daldevio.base.analytics.TimezoneSet
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.baseui.utility.Event
import com.daldevio.baseui.utility.SimpleStatefulLayout
import com.daldevio.devicesetup.entity.DeviceSetupStepEnum
import com.daldevio.devicesetup.selecttimezone.SelectTimezoneUiState
import com.daldevio.devicesetup.usecase.LoadTimezonesUseCase
import com.daldevio.devicesetup.usecase.SaveTimezoneUseCase

import java.util.TimeZone

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

import timber.log.Timber
import unnamed.LiveEvent
import unnamed.SelectTimezoneItemViewModel as TimezoneItem
import unnamed.getErrorMessage
import unnamed.ErrorCodeMapper.getRestErrorInfo
import unnamed.ErrorCodeMapper.hasRestErrorInfo
import unnamed.ErrorCodeMapper.isRestError

@KoinViewModel
class SelectTimezoneViewModel(application: Application) : DeviceSetupStepViewModel(application),
    Loggable {

    override val domain = Domain.DEVICESETUP

    override val fileName = "SelectTimezoneViewModel"

    private val loadTimezonesUseCase: LoadTimezonesUseCase by inject()
    internal val saveTimezoneUseCase: SaveTimezoneUseCase by inject()
    /**
     * Filled only by refreshTimezones; loadTimezones treats an empty list as a first launch and
     * loads even when not refreshing.
     */
    val timezones: ObservableList<TimezoneItem> = ObservableArrayList()
    private val _selectedItem = MutableLiveData<TimezoneItem?>(null)
    val selectedItem: LiveData<TimezoneItem?> get() = _selectedItem
    private val _refreshTimezones = LiveEvent<Unit>()
    val refreshTimezones: LiveData<Event<Unit>> get() = _refreshTimezones
    private val _onSaveResult = LiveEvent<TimeZone?>()
    val onSaveResult: LiveData<Event<TimeZone?>> get() = _onSaveResult
    private val _onUpdateResultAndContinue = LiveEvent<TimeZone?>()
    val onUpdateResultAndContinue: LiveData<Event<TimeZone?>> get() = _onUpdateResultAndContinue
    /**
     * Index in timezones of the item last matched by setSelectedTimezone; stays unchanged when no
     * item matches.
     */
    var selectedPosition = 0
        private set
    private val _uiState =
        MutableStateFlow<SelectTimezoneUiState>(SelectTimezoneUiState.Loading)
    var skipScreen = false
        private set
    val uiState: StateFlow<SelectTimezoneUiState> = _uiState.asStateFlow()
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()
    private val _isSaving = MutableStateFlow(false)
    val isSaving: StateFlow<Boolean> = _isSaving.asStateFlow()

    /**
     * A REST error that has info goes to handleRestErrorInfo, a REST error without info gets a
     * mapped message, and any other throwable passes its raw message, which may be null.
     */
    internal fun handleRequestError(throwable: Throwable) {
        if (isRestError(throwable)) {
            if (hasRestErrorInfo(throwable, resourceProvider)) {
                handleRestErrorInfo(getRestErrorInfo(throwable, resourceProvider))
            } else {
                handleError(getErrorMessage(throwable, resourceProvider))
            }
        } else {
            handleError(throwable.message)
        }
    }

    /**
     * Clearing before adding makes the list a full replacement rather than an append, so a reload
     * never duplicates entries.
     */
    internal fun refreshTimezones(timezonesList: List<TimeZone>) {
        val list = timezonesList.map {
            TimezoneItem(it)
        }
        timezones.clear()
        timezones.addAll(list)
        _refreshTimezones.send(Unit)
    }

    /**
     * Does nothing when no item is selected, so continuing without a selection starts no save.
     */
    private fun saveDataAndFinish(deviceId: String) {
        val selectedItem = selectedItem.value
        if (selectedItem != null) {
            // A null task id means a save with this name is already in flight, so repeated taps do
            // not launch a second save.
            val taskId = if (taskManager.isRunning("com.daldevio.android.call_type.set_device_timezone")) {
                null
            } else {
                "com.daldevio.android.call_type.set_device_timezone"
            }
            if (taskId != null) {
                taskManager.launch(taskId) {
                    val timezoneId = selectedItem.timezone.id
                    val requestValues = SaveTimezoneUseCase.SaveTimezoneRequest(
                        deviceId, timezoneId
                    )
                    saveTimezoneUseCase.run(requestValues).collectLatest {
                        when (it) {
                            is InProgress -> {
                                state.set(SimpleStatefulLayout.State.PROGRESS.key)
                                _isSaving.tryEmit(true)
                            }

                            is Value -> {
                                // The analytics event is logged before finishScreen, and the
                                // saving flag and Saved state are emitted after it, so they follow
                                // a completed save only.
                                analyticsRepository.logEvent(
                                    TimezoneSet(
                                        timezone = selectedItem.timezone.id,
                                        deviceId = deviceId,
                                    )
                                )
                                finishScreen()
                                _isSaving.tryEmit(false)
                                _uiState.tryEmit(SelectTimezoneUiState.Saved)
                            }

                            is Fail -> it.throwable.apply {
                                // On failure the layout returns to content instead of staying on
                                // progress, so the user can try again.
                                handleRequestError(this)
                                Timber.w(this@SelectTimezoneViewModel, "Save timezone data error", this)
                                _isSaving.tryEmit(false)
                                state.set(SimpleStatefulLayout.State.CONTENT.key)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Mapping creates new item instances, separate from those in timezones, so marking one as
     * selected does not mark the other.
     */
    internal fun updateUiStateTimezonesAndTimezone(timezonesList: List<TimeZone>) {
        _uiState.tryEmit(SelectTimezoneUiState.Loaded(timezonesList.map {
            TimezoneItem(it)
        }))
    }

    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        // A missing bundle or missing key both leave skipScreen false.
        skipScreen = arguments?.getBoolean("com.daldevio.android.extra.skip_screen", false) ?: false
    }

    override fun saveResult() {
        // no-op
    }

    fun loadTimezones(isRefreshing: Boolean, previousTimezoneId: String) {
        // Example: with no load running and an empty list, the task is launched; with a non-empty
        // list and isRefreshing false, taskId is null and nothing runs.
        val taskId = if (taskManager.isRunning("com.daldevio.android.call_type.get_supported_timezones").not()) {
            val firstLaunch = timezones.isEmpty()
            when {
                isRefreshing || firstLaunch -> "com.daldevio.android.call_type.get_supported_timezones"
                else -> null
            }
        } else {
            null
        }
        if (taskId != null) {
            taskManager.launch(taskId) {
                loadTimezonesUseCase.run().collectLatest {
                    when (it) {
                        is InProgress -> {
                            _uiState.tryEmit(SelectTimezoneUiState.Loading)
                            state.set(SimpleStatefulLayout.State.PROGRESS.key)
                        }

                        is Value -> {
                            _isRefreshing.tryEmit(false)
                            // The UI state must be Loaded before updateSelectedTimezone, which
                            // only acts on a Loaded state, and the list must be refilled before
                            // setSelectedTimezone walks it, so these four calls keep this order.
                            updateUiStateTimezonesAndTimezone(it.responseValues.timezones)
                            updateSelectedTimezone(previousTimezoneId)
                            refreshTimezones(it.responseValues.timezones)
                            setSelectedTimezone(previousTimezoneId)
                            state.set(SimpleStatefulLayout.State.CONTENT.key)
                        }

                        is Fail -> it.throwable.apply {
                            // A failed load shows the empty layout, clears the refresh indicator
                            // and exposes LoadingError before the error is reported.
                            state.set("empty")
                            _isRefreshing.tryEmit(false)
                            _uiState.tryEmit(SelectTimezoneUiState.LoadingError)
                            Timber.w(this@SelectTimezoneViewModel, "Load timezones error", this)
                            handleRequestError(this)
                        }
                    }
                }
            }
        }
    }

    fun onContinueClicked(deviceId: String) {
        // SAVE_AND_FINISH saves through the use case, UPDATE_RESULT_AND_RETURN and every other
        // step only send the selected timezone, which is null when nothing is selected.
        when (nextStep) {
            DeviceSetupStepEnum.SAVE_AND_FINISH -> saveDataAndFinish(deviceId)
            DeviceSetupStepEnum.UPDATE_RESULT_AND_RETURN -> {
                _onUpdateResultAndContinue.send(selectedItem.value?.timezone)
            }

            else -> _onSaveResult.send(selectedItem.value?.timezone)
        }
    }

    fun reloadTimezones(previousTimezoneId: String) {
        // The refresh flag is raised before the load so the indicator shows at once; passing
        // isRefreshing true lets a load start even when the list is already filled.
        _isRefreshing.tryEmit(true)
        loadTimezones(isRefreshing = true, previousTimezoneId = previousTimezoneId)
    }

    /**
     * Copies the UI state's selected zone into the selected item first, because saveDataAndFinish
     * reads that item; nothing happens unless the state is Loaded with a selected zone.
     */
    fun saveTimezone(diffuserId: String) {
        val uiState = uiState.value
        if (uiState is SelectTimezoneUiState.Loaded) {
            val timezone = uiState.selectedZone
            if (timezone != null) {
                _selectedItem.value = timezone
                saveDataAndFinish(diffuserId)
            }
        }
    }

    fun updateSelectedTimezone(selectedTimezoneId: String) {
        // Any European timezone id is matched as "Europe/Bratislava"
        val timezoneIdToChecked = if (selectedTimezoneId.contains("Europe", true)) {
            "Europe/Bratislava"
        } else {
            selectedTimezoneId
        }
        val uiState = uiState.value
        if (uiState is SelectTimezoneUiState.Loaded) {
            // With no matching id the emitted state has a null selectedZone, which clears any
            // earlier selection.
            val selectedZoneItem = uiState.timezones.find { item ->
                item.timezone.id.equals(timezoneIdToChecked, ignoreCase = true)
            }
            _uiState.tryEmit(
                SelectTimezoneUiState.Loaded(
                    timezones = uiState.timezones,
                    selectedZone = selectedZoneItem
                )
            )
        }
    }

    fun setSelectedTimezone(selectedTimezoneId: String) {
        // Any European timezone id is matched as "Europe/Bratislava"
        val timezoneIdToChecked = if (selectedTimezoneId.contains("Europe", true)) {
            "Europe/Bratislava"
        } else {
            selectedTimezoneId
        }
        // Every item's flag is reset, so at most the matching items stay selected; if several ids
        // match ignoring case, the last one sets the selected item and position.
        timezones.forEachIndexed { index, item ->
            val hasTimezone = item.timezone.id.equals(timezoneIdToChecked, ignoreCase = true)
            if (hasTimezone) {
                item.isSelected.set(true)
                _selectedItem.value = item
                selectedPosition = index
            } else {
                item.isSelected.set(false)
            }
        }
    }
}
