/*
 * Backs a device-setup step in which the user picks a room name for a device. loadRoomNames fills
 * the observable rooms list from GetRoomNamesUseCase, appends a trailing custom entry and marks
 * the item that matches the passed selection, which selectedItem then tracks. Taps arrive in
 * onSelectRoom: a listed room is selected at once, while the custom entry asks the view for a text
 * dialog whose result returns through onCustomRoomName. onContinueClicked then either saves
 * through SaveRoomUseCase and finishes, or hands the chosen name back through a one-shot event,
 * depending on nextStep. Both use-case calls run as named tasks, so a call made while the same
 * task is running does nothing.
 */
package com.daldevio.devicesetup.viewmodel

import android.app.Application

import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableList
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.daldevio.baseui.utility.Event

import com.daldevio.base.analytics.RoomNameSet
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.equals
import com.daldevio.baseui.utility.SimpleStatefulLayout
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.datasources.usecase.GetRoomNamesUseCase
import com.daldevio.datasources.usecase.SaveRoomUseCase
import com.daldevio.devicesetup.entity.DeviceSetupStepEnum

import kotlinx.coroutines.flow.collectLatest

import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

import timber.log.Timber
import com.daldevio.base.R
import unnamed.LiveEvent
import unnamed.SelectRoomItemViewModel as SelectRoomItem
import unnamed.ErrorCodeMapper.hasRestErrorInfo
import unnamed.ErrorCodeMapper.isRestError
import unnamed.ErrorCodeMapper.getErrorMessage
import unnamed.ErrorCodeMapper.getRestErrorInfo

@KoinViewModel
class SelectRoomViewModel(application: Application) : DeviceSetupStepViewModel(application), Loggable {

    override val domain: Domain = Domain.DEVICESETUP
    override val fileName = "SelectRoomViewModel"

    private val getRoomNamesUseCase: GetRoomNamesUseCase by inject()
    private val saveRoomUseCase: SaveRoomUseCase by inject()

    /**
     * Holds the current choice, which onContinueClicked and the dialog prefill read; it is null
     * until an item is selected.
     */
    private val _selectedItem = MutableLiveData<SelectRoomItem?>(null)
    val selectedItem: LiveData<SelectRoomItem?> = _selectedItem
    /**
     * Listed rooms in server order, with the custom entry always added last, which setRoomName
     * relies on.
     */
    val rooms: ObservableList<SelectRoomItem> = ObservableArrayList()

    /**
     * Carries the name to prefill in the dialog, or null, together with the label for its confirm
     * button.
     */
    private val _showEnterRoomDialog = LiveEvent<Pair<EmojiString?, String>>()
    val showEnterRoomDialog: LiveData<Event<Pair<EmojiString?, String>>> = _showEnterRoomDialog
    private val _onSaveResult = LiveEvent<DiffuserNameData?>()
    val onSaveResult: LiveData<Event<DiffuserNameData?>> = _onSaveResult
    private val _onUpdateResultAndContinue = LiveEvent<DiffuserNameData?>()
    val onUpdateResultAndContinue: LiveData<Event<DiffuserNameData?>> = _onUpdateResultAndContinue
    private val _onRefreshList = LiveEvent<Unit>()
    val onRefreshList: LiveData<Event<Unit>> = _onRefreshList

    private val _onContentLoadingError = LiveEvent<Unit>()
    val onContentLoadingError: LiveData<Event<Unit>> get() = _onContentLoadingError

    /**
     * A REST error with structured info goes to handleRestErrorInfo, any other REST error goes to
     * handleError with a mapped message, and any other throwable goes there with its own message,
     * which may be null.
     */
    private fun handleRequestError(throwable: Throwable) {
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
     * showCustomRoom latches to false at the first listed room whose type equals the selection's
     * type. For example, with a selected type of kitchen and listed types bedroom then kitchen, it
     * becomes false at kitchen and stays false.
     */
    private fun handleRoomNames(roomNames: List<DiffuserNameData>, selectedRoomNameData: DiffuserNameData?) {
        var showCustomRoom = true
        rooms.addAll(roomNames.map {
            if (showCustomRoom) showCustomRoom = (it.type != selectedRoomNameData?.type)
            resolveSelectRoomItem(it, selectedRoomNameData)
        })
        // A selection that matches none of the listed rooms is shown on the trailing custom entry
        rooms.add(resolveSelectRoomItem(
            DiffuserNameData(name = EmojiString("")),
            if (showCustomRoom) selectedRoomNameData?.copy(type = DiffuserNameData.CUSTOM_NAME_TYPE) else selectedRoomNameData)
        )
        // This runs only after the whole list, custom entry included, is built, so the layout
        // leaves progress and the refresh event fires once.
        state.set(SimpleStatefulLayout.State.CONTENT.key)
        _onRefreshList.send(Unit)
    }

    /**
     * A type match marks the new item selected and stores it in _selectedItem as a side effect.
     * The item keeps the listed type but takes the selection's name, so a listed Kitchen with a
     * selection named My kitchen shows My kitchen.
     */
    private fun resolveSelectRoomItem(roomNameData: DiffuserNameData, selectedRoomNameData: DiffuserNameData?): SelectRoomItem =
        if (selectedRoomNameData?.type == roomNameData.type) {
            SelectRoomItem(roomNameData.copy(name = selectedRoomNameData.name)).also {
                it.selectionState.set(true)
                _selectedItem.value = it
            }
        } else {
            SelectRoomItem(roomNameData)
        }

    private fun saveDataAndFinish(deviceId: String) {
        // Nothing happens when no item is selected or a save for this task is already running, so
        // repeated taps start at most one save.
        selectedItem.value?.takeIf { !taskManager.isRunning("com.daldevio.android.call_type.set_device_room") }
            ?.also { selectedRoomItem ->
                taskManager.launch("com.daldevio.android.call_type.set_device_room") {
                    saveRoomUseCase.run(
                        SaveRoomUseCase.Request(
                            deviceId = deviceId,
                            roomName = selectedRoomItem.roomNameData.name,
                            roomType = selectedRoomItem.roomNameData.type,
                        )
                    ).collectLatest {
                        when (it) {
                            is InProgress -> state.set("progress")
                            is Value -> {
                                analyticsRepository.logEvent(
                                    RoomNameSet(
                                        roomName = selectedRoomItem.roomNameData.name.value,
                                        roomType = selectedRoomItem.roomNameData.type,
                                        deviceId = deviceId,
                                    )
                                )
                                // Analytics are logged before finishing, and only after the save
                                // reports a value.
                                finishScreen()
                            }
                            is Fail -> {
                                handleRequestError(it.throwable)
                                Timber.w(this@SelectRoomViewModel, "Save room data error", it.throwable)
                                // Restoring content after a failure leaves the selection in place,
                                // so the user can press continue again.
                                state.set(SimpleStatefulLayout.State.CONTENT.key)
                            }
                        }
                    }
                }
            }
    }

    /**
     * Clearing every flag first keeps exactly one item marked as selected.
     */
    private fun selectRoom(data: SelectRoomItem) {
        rooms.forEach { it.selectionState.set(false) }
        data.selectionState.set(true)
        _selectedItem.value = data
    }

    /**
     * Only non-custom rooms are compared. When none matches, the custom entry is selected, and
     * selectedItem is replaced by a copy holding the typed name while the list keeps the old item.
     * rooms must not be empty here, because last() throws on an empty list.
     */
    private fun setRoomName(roomName: EmojiString) {
        rooms.firstOrNull {
            it.roomNameData.type != DiffuserNameData.CUSTOM_NAME_TYPE && it.roomNameData.name.equals(roomName, true)
        }?.also {
            selectRoom(it)
        } ?: run {
            selectRoom(rooms.last())
            _selectedItem.value = _selectedItem.value?.copy(roomNameData = DiffuserNameData(roomName))
        }
    }

    fun loadRoomNames(selectedRoomNameData: DiffuserNameData?) {
        // A second load while one is running returns before clearing, so the list being built is
        // not emptied.
        if (taskManager.isRunning("com.daldevio.android.call_type.get_room_names")) return
        rooms.clear()
        taskManager.launch("com.daldevio.android.call_type.get_room_names") {
            getRoomNamesUseCase.run().collectLatest {
                when (it) {
                    is InProgress -> state.set("progress")
                    is Value -> {
                        Timber.i(this@SelectRoomViewModel, "Load room names successful")
                        // A null list becomes empty and non-DiffuserNameData entries are dropped,
                        // so the screen can end up showing only the custom entry.
                        handleRoomNames(it.responseValues.roomNames.orEmpty().filterIsInstance<DiffuserNameData>(), selectedRoomNameData)
                    }
                    is Fail -> {
                        Timber.e(this@SelectRoomViewModel, "Load room names error", it.throwable)
                        // The error event goes out first, then the layout is switched back from
                        // progress.
                        _onContentLoadingError.send(Unit)
                        state.set(SimpleStatefulLayout.State.CONTENT.key)
                    }
                }
            }
        }
    }

    fun onContinueClicked(deviceId: String) {
        val currentSelectedItem = selectedItem.value
        // SAVE_AND_FINISH saves on the spot. UPDATE_RESULT_AND_RETURN and any other step send the
        // selected name, or null when nothing is selected, on separate events.
        when (nextStep) {
            DeviceSetupStepEnum.SAVE_AND_FINISH -> saveDataAndFinish(deviceId)
            DeviceSetupStepEnum.UPDATE_RESULT_AND_RETURN -> _onUpdateResultAndContinue.send(currentSelectedItem?.roomNameData)
            else -> _onSaveResult.send(currentSelectedItem?.roomNameData)
        }
    }

    fun onCustomRoomName(deviceId: String, roomName: EmojiString) {
        // This must run first so that onContinueClicked reads the typed name as the selection.
        setRoomName(roomName)
        onContinueClicked(deviceId)
    }

    fun onSelectRoom(data: SelectRoomItem) {
        if (data.roomNameData.type == DiffuserNameData.CUSTOM_NAME_TYPE) {
            // The dialog button reads Save only when continuing will save on the spot.
            val saveButtonText = if (nextStep == DeviceSetupStepEnum.SAVE_AND_FINISH)
                getString(R.string.global_save)
            else
                getString(R.string.global_continue)
            // The dialog is prefilled only when the current selection is already the custom entry.
            // The selection itself changes only after the dialog returns through onCustomRoomName.
            if (_selectedItem.value?.roomNameData?.type == DiffuserNameData.CUSTOM_NAME_TYPE) {
                _showEnterRoomDialog.send(Pair(_selectedItem.value?.roomNameData?.name, saveButtonText))
            } else {
                _showEnterRoomDialog.send(Pair(null, saveButtonText))
            }
        } else {
            selectRoom(data)
        }
    }

    /**
     * This override is empty, so results leave only through the result events or the save call.
     */
    override fun saveResult() {}
}
