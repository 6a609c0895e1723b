/*
 * Drives a room-selection screen for one device by loading the available room names, deciding
 * whether the device's current room matches one of them, and saving the chosen room. The device id
 * comes from handleArguments (the fragment's argument bundle) or from initViewModel, and it must
 * be set before saveRoomName runs. Both network calls run as named tasks through taskManager, so a
 * call made while a task with the same name is still running is ignored. Every result is folded
 * into one SelectRoomV4UiState that the screen reads through uiState.
 */
package com.daldevio.devicesetup.selectroom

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
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.datasources.usecase.GetRoomNamesUseCase
import com.daldevio.datasources.usecase.SaveRoomUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.ErrorCodeMapper
import unnamed.SelectRoomV4UiState

@KoinViewModel
class SelectRoomV4ViewModel(application: Application) : BaseViewModel(application) {
    override val domain: Domain = Domain.DEVICESETUP
    override val fileName = "SelectRoomV4ViewModel"

    /**
     * Reading this before either setter has run throws UninitializedPropertyAccessException,
     * because it is lateinit.
     */
    private lateinit var deviceId: String // set by handleArguments or initViewModel before other usages

    private val getRoomNamesUseCase: GetRoomNamesUseCase by inject()
    private val saveRoomUseCase: SaveRoomUseCase by inject()

    /**
     * Starts in the loading state, so the screen shows loading until the room names arrive or
     * resetContentState is called.
     */
    internal val _uiState = MutableStateFlow(SelectRoomV4UiState(isLoading = true))
    val uiState = _uiState.asStateFlow()

    fun initViewModel(diffuserId: String, roomNameData: DiffuserNameData) {
        deviceId = diffuserId
        getRoomNames(roomNameData)
    }

    /**
     * Clears both loading and any stored error, for example after the screen has shown an error
     * from getRoomNames.
     */
    fun resetContentState() {
        _uiState.update { it.copy(isLoading = false, error = null) }
    }

    /**
     * The save success branch only ever sets isSaved to true, so it stays true until this is
     * called.
     */
    fun resetIsSavedState() {
        _uiState.update { it.copy(isSaved = false) }
    }

    fun saveRoomName(selectedRoomNameData: DiffuserNameData) {
        // While a save with this task name is in flight, further calls are dropped, not queued.
        if (!taskManager.isRunning("com.daldevio.android.call_type.set_device_room")) {
            taskManager.launch("com.daldevio.android.call_type.set_device_room") {
                val roomNameData =
                    SaveRoomUseCase.Request(
                        deviceId,
                        selectedRoomNameData.name.trim(),
                        selectedRoomNameData.type,
                    )
                saveRoomUseCase.run(roomNameData).collectLatest { result ->
                    when (result) {
                        is InProgress -> {
                            _uiState.update { it.copy(isLoading = true) }
                        }

                        is Value -> {
                            Timber.i(this, "Save Room Name successful")
                            _uiState.update { it.copy(isSaved = true) }
                        }

                        is Fail -> {
                            val error = result.throwable
                            Timber.e(this, "Save Room Name error", error)
                            // Loading is cleared before the error is reported through the base
                            // class handlers in handleRequestError.
                            _uiState.update { it.copy(isLoading = false) }
                            handleRequestError(error)
                        }
                    }
                }
            }
        }
    }

    /**
     * Check if the provided room names include the selected room name.
     * If yes, pre-select the room name. Mark it as a custom name otherwise.
     */
    internal fun processAvailableRoomNames(
        availableRoomNames: List<DiffuserNameData>,
        selectedRoomName: DiffuserNameData,
    ) {
        // Matching uses the type only. Given the available types ["kitchen"] and a selection ("My
        // Kitchen", "kitchen"), the selection is kept as is. A selection with type "attic" keeps
        // its name but gets CUSTOM_NAME_TYPE.
        val selectedRoomNameFound = availableRoomNames.any { roomName ->
            roomName.type == selectedRoomName.type
        }
        val processedSelectedRoomName = if (selectedRoomNameFound) {
            selectedRoomName
        } else {
            selectedRoomName.copy(type = DiffuserNameData.CUSTOM_NAME_TYPE)
        }
        // A single update sets the list and the selection and clears loading and error, so the
        // screen never sees a half-applied state.
        _uiState.update {
            it.copy(
                roomNames = availableRoomNames,
                roomName = processedSelectedRoomName,
                isLoading = false,
                error = null
            )
        }
    }

    fun getRoomNames(selectedRoomNameData: DiffuserNameData) {
        if (!taskManager.isRunning("com.daldevio.android.call_type.get_room_names")) {
            taskManager.launch("com.daldevio.android.call_type.get_room_names") {
                getRoomNamesUseCase.run().collectLatest { result ->
                    when (result) {
                        is InProgress -> {
                            _uiState.update { it.copy(isLoading = true) }
                        }

                        is Value -> {
                            Timber.i(this, "Get room names successful")
                            processAvailableRoomNames(
                                result.responseValues.roomNames.orEmpty().filterIsInstance<DiffuserNameData>(),
                                selectedRoomNameData
                            )
                        }

                        is Fail -> {
                            val error = result.throwable
                            Timber.e(this, "Get room names error", error)
                            // On failure the passed selection is still shown and the error is
                            // stored in the state, not routed through handleRequestError;
                            // isLoading is left unchanged here.
                            _uiState.update {
                                it.copy(roomName = selectedRoomNameData, error = error)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With a null bundle nothing happens, and deviceId stays unset unless initViewModel is called.
     */
    override fun handleArguments(arguments: Bundle?) {
        arguments?.let { bundle ->
            val args = (
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable(
                        "com.daldevio.android.key.bundle_args",
                        SelectRoomV4FragmentArgs::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>("com.daldevio.android.key.bundle_args")
                        as? SelectRoomV4FragmentArgs
                }
                )!!
            deviceId = args.deviceId
            // The argument's room data is rebuilt as a DiffuserNameData from its emoji name and
            // its type name before the room names are loaded.
            getRoomNames(DiffuserNameData(args.roomNameData.getNameEmoji(), args.roomNameData.getTypeName()))
        }
    }

    internal fun handleRequestError(requestError: Throwable) {
        // There are three outcomes. A REST error that has mapped info, or any REST error while
        // offline, goes to handleRestErrorInfo with the offline flag. Another REST error goes to
        // handleError with the mapper's message. A non-REST error passes the throwable's own
        // message, which may be null.
        if (ErrorCodeMapper.isRestError(requestError)) {
            // case when internet is not online or api cant connect
            val isOffline = !NetworkUtility.isOnline()
            if (
                ErrorCodeMapper.hasRestErrorInfo(requestError, resourceProvider) ||
                isOffline
            ) {
                val restErrorInfo =
                    ErrorCodeMapper.getRestErrorInfo(requestError, resourceProvider, isOffline = isOffline)
                handleRestErrorInfo(restErrorInfo)
            } else {
                // api is connectable but the response is a rest error
                val errorMessage = ErrorCodeMapper.getErrorMessage(requestError, resourceProvider)
                handleError(errorMessage)
            }
        } else {
            handleError(requestError.message)
        }
    }
}
