/*
 * Loads the room names available for a device and saves the chosen room name, publishing loading,
 * error, selection and saved flags through one StateFlow of SelectRoomV4ScreenUiState. Either
 * restoreState or initialize must run first, because it sets deviceId, which saveRoomName reads,
 * and starts the first load. Both network calls run through taskManager under a call-type key, so
 * a repeated call is ignored while the same task is still running. A failed load is stored in the
 * state as contentLoadingError, while a failed save goes through handleError, which picks between
 * a REST error dialog and a message.
 */
package unnamed

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.core.component.inject

class SetupFlowViewModel(application: Application) : BaseViewModel(application) {
    override val domain = Domain.DEVICESETUP
    override val fileName: String = "SelectRoomV4ViewModel"

    private val roomNamesUseCase: RoomNamesUseCase by inject()
    private val createRoomUseCase: CreateRoomUseCase by inject()

    /**
     * Starts with isLoading true, so the screen shows loading before the room name use case emits
     * anything.
     */
    private val mutableState = MutableStateFlow(SelectRoomV4ScreenUiState(isLoading = true))
    val state: StateFlow<SelectRoomV4ScreenUiState> = mutableState.asStateFlow()

    /**
     * Set only by initialize, so calling saveRoomName before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var deviceId: String

    /**
     * Connection errors that are silent, or that happen while offline, become a dialog built by
     * RestErrorMapper; other connection errors post the mapped message; any non-connection error
     * posts throwable.message as is.
     */
    private fun handleError(throwable: Throwable) {
        if (RestErrorMapper.isConnectionError(throwable)) {
            // Computed once and used both to choose the dialog and to shape its content.
            val isOffline = !NetworkUtility.isOnline()
            val shouldShowDialog = RestErrorMapper.isSilentError(throwable, resourceProvider) || isOffline

            if (shouldShowDialog) {
                val errorDialogInfo = RestErrorMapper.createErrorDialogInfo(
                    throwable = throwable,
                    resourceProvider = resourceProvider,
                    isOffline = isOffline
                )
                postRestErrorDialog(errorDialogInfo)
            } else {
                val errorMessage = RestErrorMapper.getErrorMessage(throwable, resourceProvider)
                postOrGenericError(errorMessage)
            }
        } else {
            postOrGenericError(throwable.message)
        }
    }

    fun loadRoomNames(selectedRoomNameData: DiffuserName) {
        // Returns early if a room names load with this key is still running, so a repeated call
        // does not start a second load.
        if (taskManager.isRunning("com.daldevio.android.call_type.get_room_names")) return

        taskManager.launch("com.daldevio.android.call_type.get_room_names") {
            roomNamesUseCase.run().collectLatest { event ->
                when (event) {
                    is InProgress -> mutableState.update { state ->
                        state.copy(isLoading = true)
                    }

                    is Value -> {
                        Logger.i(this@SetupFlowViewModel, "Get room names successful")
                        updateRoomNames(event.responseValues.roomNames, selectedRoomNameData)
                    }

                    is Fail -> {
                        Logger.e(this@SetupFlowViewModel, "Get room names error", event.throwable)
                        // Keeps the caller's selection even without a list, and leaves isLoading
                        // unchanged; finishLoading clears both the loading flag and this error.
                        mutableState.update { state ->
                            state.copy(contentLoadingError = event.throwable, selectedRoomName = selectedRoomNameData)
                        }
                    }
                }
            }
        }
    }

    override fun restoreState(arguments: Bundle?) {
        arguments?.let {
            // On API 33 and newer the typed getParcelable is used; older versions fall back to the
            // deprecated untyped call and a safe cast.
            val args = if (Build.VERSION.SDK_INT >= 33) {
                it.getParcelable("com.daldevio.android.key.bundle_args", AddRoomArgs::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<Parcelable>("com.daldevio.android.key.bundle_args") as? AddRoomArgs
            }
            // Null arguments do nothing, but a bundle without AddRoomArgs under the key makes
            // args!! throw NullPointerException.
            initialize(args!!.deviceId, args.roomNameData)
        }
    }

    fun initialize(diffuserId: String, roomNameData: DiffuserName) {
        this.deviceId = diffuserId
        loadRoomNames(roomNameData)
    }

    /**
     * Example: with available ids a and b, a selection with id c is copied with a new id from
     * generateId, while a selection with id a is kept as is.
     */
    private fun updateRoomNames(availableRoomNames: List<DiffuserName>, selectedRoomName: DiffuserName) {
        // A selected room that is not among the available ones gets a fresh id
        val updatedSelectedRoom =
            if (availableRoomNames.none { it.id == selectedRoomName.id }) selectedRoomName.copy(id = DiffuserName.generateId())
            else selectedRoomName

        mutableState.update { state ->
            state.copy(
                availableRoomNames = availableRoomNames,
                selectedRoomName = updatedSelectedRoom,
                isLoading = false
            )
        }
    }

    fun finishLoading() = mutableState.update { state ->
        state.copy(isLoading = false, contentLoadingError = null)
    }

    /**
     * Clears the isSaved flag that a successful save sets; no other method here resets it.
     */
    fun resetSaved() = mutableState.update { state -> state.copy(isSaved = false) }

    fun saveRoomName(selectedRoomNameData: DiffuserName) {
        if (taskManager.isRunning("com.daldevio.android.call_type.set_device_room")) return

        taskManager.launch("com.daldevio.android.call_type.set_device_room") {
            // The name is trimmed ("  Kitchen " becomes "Kitchen"), and the id is passed
            // unchanged, including one generated by updateRoomNames.
            val params = CreateRoomUseCase.RequestValues(
                diffuserId = deviceId,
                name = selectedRoomNameData.name.trim(),
                id = selectedRoomNameData.id
            )

            createRoomUseCase.run(params).collectLatest { event ->
                when (event) {
                    is InProgress -> mutableState.update { state -> state.copy(isLoading = true) }
                    is Value -> {
                        Logger.i(this@SetupFlowViewModel, "Save Room Name successful")
                        // Only isSaved changes on success, so isLoading stays true from the
                        // InProgress event.
                        mutableState.update { state -> state.copy(isSaved = true) }
                    }
                    is Fail -> {
                        Logger.e(this@SetupFlowViewModel, "Save Room Name error", event.throwable)
                        // Loading is cleared before the error is reported, unlike on the success
                        // path.
                        mutableState.update { state -> state.copy(isLoading = false) }
                        handleError(event.throwable)
                    }
                }
            }
        }
    }
}
