/*
 * Drives a room-picking screen. It loads room names through a use case into an observable list and
 * keeps one selected item. On submit it either saves the device's room through a second use case
 * or posts the chosen name back as an event. populateRooms fills roomItems, appends a trailing
 * custom entry and marks the item whose room type matches the incoming selection. Picking a
 * regular item selects it directly, while picking the default-type entry asks the screen for a
 * name through confirmData. Progress and content states go through contentKey, and both background
 * jobs are keyed in taskManager so a repeated call while one runs is ignored.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import com.daldevio.base.R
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
import kotlinx.coroutines.flow.collectLatest
import org.koin.core.component.inject
import timber.log.Timber

class RoomSelectViewModel(application: Application) : NextStepViewModel(application), Loggable {

    override val domain: Domain
        get() = Domain.DEVICESETUP

    override val fileName: String
        get() = "SelectRoomViewModel"

    private val roomNamesUseCase: RoomNamesUseCase by inject()

    private val deviceSetUseCase: CreateRoomUseCase by inject()

    /**
     * Starts at null, so submitSelection and setDeviceRoom see no selection until createRoomItem
     * or selectRoomItem sets one; each mutable EventLiveData here is paired with a read-only
     * LiveData view.
     */
    val selectedRoomData = EventLiveData<SelectRoomItemViewModel?>().apply {
        value = null
    }
    val selectedRoomLiveData: LiveData<SelectRoomItemViewModel?> get() = selectedRoomData

    val roomItems: ItemList<SelectRoomItemViewModel> = ObservableItemList()

    /**
     * Carries the prefilled name (or null) and the button label for the custom-name prompt that
     * onRoomSelected posts.
     */
    val confirmData = EventLiveData<Pair<EmojiString?, String?>>()
    val confirmLiveData: LiveData<Pair<EmojiString?, String?>> get() = confirmData

    /**
     * submitSelection posts here for every step other than SAVE_AND_FINISH and
     * UPDATE_RESULT_AND_RETURN; the latter uses resultData instead.
     */
    val defaultResultData = EventLiveData<DiffuserName?>()
    val defaultResultLiveData: LiveData<DiffuserName?> get() = defaultResultData

    val resultData = EventLiveData<DiffuserName?>()

    val resultLiveData: LiveData<DiffuserName?> get() = resultData

    val roomListData = EventLiveData<Unit>()
    val roomListLiveData: LiveData<Unit> get() = roomListData

    val errorData = EventLiveData<Unit>()
    val errorLiveData: LiveData<Unit> get() = errorData

    /**
     * Connection errors flagged silent become a REST error dialog, other connection errors post
     * their resolved message, and any other throwable posts its raw message, which may be null.
     */
    private fun handleError(throwable: Throwable) {
        if (throwable.isConnectionError) {
            if(throwable.isSilentError(resourceProvider)) {
                postRestErrorDialog(throwable.createErrorDialogInfo(resourceProvider))
            } else {
                postOrGenericError(throwable.getErrorMessage(resourceProvider))
            }
        } else {
            postOrGenericError(throwable.message)
        }
    }

    fun populateRooms(roomNames: List<DiffuserName>, selectedRoomNameData: DiffuserName?) {
        // Computed before any item is built; with a null selection each room type is compared
        // against null.
        val noRoomTypeMatched = roomNames.none { bm -> bm.roomType == selectedRoomNameData?.roomType }
        roomItems.addAll(roomNames.map { createRoomItem(it, selectedRoomNameData) })
        // The custom entry takes over the selection when no listed room type matches
        val selectedRoom = if (noRoomTypeMatched) {
            // Recasting the selection to the default type means createRoomItem can only match it
            // against an entry of that type.
            selectedRoomNameData?.copy(roomType = DiffuserName.defaultType())
        } else {
            selectedRoomNameData
        }
        // Appended last, which markSelectedRoom relies on when it falls back to roomItems.last().
        roomItems.add(createRoomItem(DiffuserName(EmojiString("")), selectedRoom))
        contentKey.set(SimpleStatefulLayout.State.content())
        EventEmitter.fire(roomListData)
    }

    fun loadRoomNames(selectedRoomName: DiffuserName?) {
        // A second call while the load runs does nothing, and the list is cleared only when a new
        // load actually starts.
        if (!taskManager.isRunning(TAG_ROOM_NAME)) {
            roomItems.clear()
            taskManager.launch(TAG_ROOM_NAME) {
                roomNamesUseCase.run()
                    .collectLatest { state ->
                        when (state) {
                            is InProgress -> {
                                contentKey.set("progress")
                            }
                            is Value -> {
                                Timber.i(this@RoomSelectViewModel, "Load room names successful")
                                // The cast throws if the use case emits any other response type.
                                val roomNamesState = (state.responseValues as RoomNamesUseCase.RoomNamesResponseValues)
                                populateRooms(roomNamesState.roomNames, selectedRoomName)
                                trackAttribute("data_loaded", true)
                            }
                            is Fail -> {
                                Timber.e(this@RoomSelectViewModel, "Load room names successful", state.throwable)
                                EventEmitter.fire(errorData)
                                // Restores content so the progress state set on InProgress does
                                // not stay on screen after a failure.
                                contentKey.set(SimpleStatefulLayout.State.content())
                            }
                        }
                    }
            }
        }
    }

    fun submitSelection(deviceId: String) {
        val selectedRoom = selectedRoomLiveData.value
        // A missing selection still records both attributes, using the fallback value.
        trackAttribute("selected_room_name", selectedRoom?.roomNameData?.roomName ?: "")
        trackAttribute("selected_room_type", selectedRoom?.roomNameData?.roomType ?: "")
        // Only SAVE_AND_FINISH reaches the network; the other steps just post the chosen name,
        // which is null when nothing is selected.
        when (nextStep) {
            NextStep.SAVE_AND_FINISH -> {
                setDeviceRoom(deviceId)
            }
            NextStep.UPDATE_RESULT_AND_RETURN -> {
                EventEmitter.post(resultData, selectedRoom?.roomNameData)
            }
            else -> {
                EventEmitter.post(defaultResultData, selectedRoom?.roomNameData)
            }
        }
    }

    fun selectRoomAndSubmit(deviceId: String, roomName: EmojiString) {
        // Must run first, because submitSelection reads the selection from selectedRoomLiveData.
        markSelectedRoom(roomName)
        submitSelection(deviceId)
    }

    fun onRoomSelected(data: SelectRoomItemViewModel) {
        // Tapping the default-type entry leaves the selection unchanged and posts a prompt
        // instead, prefilled with the current name only when the current selection is already of
        // that type.
        if (data.roomNameData.roomType == DiffuserName.defaultType()) {
            val submitText = if (nextStep == NextStep.SAVE_AND_FINISH) {
                resolveString(R.string.global_save)
            } else {
                resolveString(R.string.global_continue)
            }
            if (selectedRoomData.value?.roomNameData?.roomType == DiffuserName.defaultType()) {
                EventEmitter.post(confirmData, Pair(selectedRoomData.value?.roomNameData?.roomName, submitText))
            } else {
                EventEmitter.post(confirmData, Pair(null, submitText))
            }
        } else {
            selectRoomItem(data)
        }
    }

    private fun createRoomItem(
        roomNameData: DiffuserName,
        selectedRoomNameData: DiffuserName?
    ): SelectRoomItemViewModel {
        // A matching type rebuilds the item with the selected name, marks it and writes it to
        // selectedRoomData; if several items share that type, the last one built ends up in
        // selectedRoomData.
        return if (selectedRoomNameData?.roomType == roomNameData.roomType) {
            val bm = roomNameData.copy(roomName = selectedRoomNameData!!.roomName)
            SelectRoomItemViewModel(bm).apply {
                selectionState.set(true)
                selectedRoomData.value = this
            }
        } else {
            SelectRoomItemViewModel(roomNameData)
        }
    }

    private fun setDeviceRoom(deviceId: String) {
        // Without a selection, or while a save is already running, nothing happens and no event is
        // posted.
        selectedRoomLiveData.value?.let { data ->
            if (!taskManager.isRunning(TAG_ROOM_CREATE)) {
                taskManager.launch(TAG_ROOM_CREATE) {
                    deviceSetUseCase.run(CreateRoomUseCase.RequestValues(deviceId, data.roomNameData.roomName, data.roomNameData.roomType))
                        .collectLatest { state ->
                            when (state) {
                                is InProgress -> {
                                    contentKey.set("progress")
                                }
                                is Value -> {
                                    // Logged only on a successful save, and before
                                    // postLoadingEvent.
                                    analyticsRepository.logEvent(
                                        RoomNameSet(
                                            data.roomNameData.roomName.value,
                                            data.roomNameData.roomType,
                                            deviceId
                                        )
                                    )
                                    postLoadingEvent()
                                }
                                is Fail -> {
                                    handleError(state.throwable)
                                    Timber.w(this@RoomSelectViewModel, "Save room data error", state.throwable)
                                    contentKey.set(SimpleStatefulLayout.State.content())
                                }
                            }
                        }
                }
            }
        }
    }

    private fun selectRoomItem(data: SelectRoomItemViewModel) {
        // Clearing every item before marking one keeps a single marked item in the list.
        roomItems.forEach { it.selectionState.set(false) }
        data.selectionState.set(true)
        selectedRoomData.value = data
    }

    private fun markSelectedRoom(roomName: EmojiString) {
        // Only non-default entries are searched, compared by the imported equals extension with
        // its flag set to true.
        roomItems
            .find { it.roomNameData.roomType != DiffuserName.defaultType() && it.roomNameData.roomName.equals(roomName, true) }
            ?.let {
                selectRoomItem(it)
            } ?: run {
                // Unknown names go to the custom entry, which takes the typed name
                selectRoomItem(roomItems.last())
                // Replaces the value with a copy carrying the given name, so the list entry itself
                // is not changed; roomItems must already be populated, since last() throws on an
                // empty list.
                selectedRoomData.value = selectedRoomData.value?.copy(roomNameData = DiffuserName(roomName))
            }
    }

    companion object {
        /**
         * Keys for taskManager that allow one room-name load and one room save to run at a time.
         */
        private val TAG_ROOM_NAME: String =
            "com.daldevio.android.call_type.get_room_names"
        private val TAG_ROOM_CREATE: String =
            "com.daldevio.android.call_type.set_device_room"
    }

}
