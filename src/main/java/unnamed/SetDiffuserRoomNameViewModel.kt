/*
 * Drives a screen that loads the available room names and assigns a chosen room name to a device.
 * All results reach the UI through one state flow. Both network calls run under fixed taskManager
 * keys, so a repeat request is ignored while one of the same kind is running. Each use-case
 * emission (InProgress, Value or Fail) is turned into loading flags, the room list, an error code
 * or a success flag. The UI records its choice with updateDiffuserName, calls setDeviceRoom, and
 * clears the outcome with resetStatus.
 */
package unnamed

import android.app.Application
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.rest.exception.BaseRetrofitHttpException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.core.component.inject

class SetDiffuserRoomNameViewModel(application: Application) : BaseViewModel(application), Loggable {

    private val roomNamesUseCase: RoomNamesUseCase by inject()
    private val createRoomUseCase: CreateRoomUseCase by inject()

    /**
     * Starts as loading because init fetches the room names at once.
     */
    private val mutableState = MutableStateFlow(SetDiffuserRoomNameState(isLoading = true))
    val state = mutableState.asStateFlow()

    override val domain: Domain = Domain.V4SETUP
    override val fileName: String = "SetDiffuserRoomNameViewModel"

    companion object {
        /**
         * These keys let taskManager report whether a call of that kind is already running.
         */
        private const val GET_DIFFUSER_ROOM_NAMES_TASK_TYPE = "com.daldevio.android.call_type.get_room_names"
        private const val SET_DIFFUSER_STATE_TASK_TYPE = "com.daldevio.android.call_type.set_device_room"
    }

    init {
        loadRoomNames()
    }

    fun loadRoomNames() {
        // An early return here keeps repeated calls, such as retries, from starting duplicate
        // fetches.
        if (taskManager.isRunning(GET_DIFFUSER_ROOM_NAMES_TASK_TYPE)) return

        taskManager.launch(GET_DIFFUSER_ROOM_NAMES_TASK_TYPE) {
            roomNamesUseCase.run().collectLatest {
                when (it) {
                    is Fail -> {
                        a0h.e(this@SetDiffuserRoomNameViewModel, "Get room names error", it.throwable)
                        // Failures that are not HTTP errors store 0, so errorCode is non-null
                        // after any failure and null means no error.
                        mutableState.update { state -> state.copy(isLoading = false, errorCode = (it.throwable as? BaseRetrofitHttpException)?.code ?: 0) }
                    }
                    is InProgress -> {
                        mutableState.update { state -> state.copy(isLoading = true, errorCode = null) }
                    }
                    is Value -> {
                        a0h.i(this@SetDiffuserRoomNameViewModel, "Get room names successful")
                        // The cast expects RoomNamesUseCase.ResponseValues; any other payload
                        // throws ClassCastException inside the task.
                        val roomNamesData = (it.responseValues as RoomNamesUseCase.ResponseValues).roomNames
                        mutableState.update { state -> state.copy(roomNames = roomNamesData, isLoading = false) }
                    }
                }
            }
        }
    }

    fun updateDiffuserName(diffuserNameData: DiffuserName) {
        // Only names whose type equals DiffuserName.default() are trimmed, so "  Kitchen " becomes
        // "Kitchen"; names of other types are kept as given.
        val diffuserName = if (diffuserNameData.type == DiffuserName.default()) {
            diffuserNameData.copy(name = diffuserNameData.name.trim())
        } else {
            diffuserNameData
        }
        mutableState.update { state -> state.copy(diffuserName = diffuserName) }
    }

    fun setDeviceRoom(deviceId: String, selectedRoomNameData: DiffuserName) {
        if (taskManager.isRunning(SET_DIFFUSER_STATE_TASK_TYPE)) return

        taskManager.launch(SET_DIFFUSER_STATE_TASK_TYPE) {
            // Sends the device id with the selected name and type; a Value emission sets isSuccess
            // and does not change isLoading.
            createRoomUseCase.run(CreateRoomUseCase.RequestValues(deviceId, selectedRoomNameData.name, selectedRoomNameData.type)).collectLatest {
                when (it) {
                    is Fail -> handleError(it.throwable)
                    is Value -> mutableState.update { state -> state.copy(isSuccess = true) }
                    is InProgress -> mutableState.update { state -> state.copy(isLoading = true, errorCode = null) }
                }
            }
        }
    }

    /**
     * Stores the HTTP status code, or 0 when the throwable is not an HTTP error, and clears
     * loading before logging a warning.
     */
    fun handleError(throwable: Throwable) {
        mutableState.update { state -> state.copy(isLoading = false, errorCode = (throwable as? BaseRetrofitHttpException)?.code ?: 0) }
        a0h.w(this, "Set room name error", throwable)
    }

    /**
     * Clears the loading, error and success flags together, so the next request starts from a
     * neutral state.
     */
    fun resetStatus() {
        mutableState.update { state -> state.copy(isLoading = false, errorCode = null, isSuccess = false) }
    }
}
