/*
 * Runs the screen that inserts, swaps or removes a fragrance vial in one bay of a diffuser, and
 * exposes that screen's state as two StateFlows: per-bay fragrance data and a single UI state.
 * handleArguments must run first, because it sets the lateinit fragmentArgs that deviceId,
 * deviceType and setupLoadingData read, picks the bay, starts bay observation and sets the opening
 * state. After that, three sources change the UI state: live bay updates that reveal an inserted
 * or removed vial, screen events passed to setFragranceV4ScreenUIEvent, and the results of the
 * save and remove requests. Each long-running request is launched on taskManager, and named tasks
 * are skipped while a task with the same name is still running.
 */
package com.daldevio.devicesetup.selectfragrance.common

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.EventType
import com.daldevio.base.analytics.FragranceAdded
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.analytics.InsertFragranceVialDoneTapped
import com.daldevio.base.analytics.RemoveFragranceVialContinueTapped
import com.daldevio.base.analytics.ScanFragranceQRCodeContinueTapped
import com.daldevio.base.analytics.ScanFragranceVialTapped
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.DeviceControlVariant
import com.daldevio.base.analytics.ScreenEvents.SwapFragranceScreenEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.datasources.usecase.RemoveFragranceUseCase
import com.daldevio.datasources.usecase.SaveFragranceUseCase
import com.daldevio.devicesetup.scanfragrance.base.ScanFragranceCodeBaseViewModel
import com.daldevio.devicesetup.usecase.GetDeviceBaysUseCase
import com.daldevio.devicesetup.usecase.ObserveBaysUseCase

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

import timber.log.Timber
import unnamed.BayFragrance
import unnamed.DiffuserAnalyticsMapper
import unnamed.ErrorCodeMapper.getErrorCode
import unnamed.ErrorCodeMapper.getErrorMessage
import unnamed.ErrorCodeMapper.getRestErrorInfo
import unnamed.ErrorCodeMapper.hasRestErrorInfo
import unnamed.ErrorCodeMapper.isRestError
import unnamed.FragranceState as SetFragranceScreenUIState

/**
 * Koin builds this ViewModel for the screen. It works only on the single bay held in
 * selectedBayType, though bayData holds every bay reported for the device.
 */
@KoinViewModel
class SetFragranceHomeViewModel(
    application: Application
) : ScanFragranceCodeBaseViewModel(application), Loggable {
    override val domain: Domain = Domain.DEVICESETUP

    override val fileName: String = "SetFragranceHomeViewModel"

    /**
     * A null bundle does nothing and leaves fragmentArgs uninitialized. A bundle that lacks
     * BUNDLE_ARGS, or holds another Parcelable type there, throws NullPointerException at the
     * `!!`.
     */
    override fun handleArguments(arguments: Bundle?) {
        arguments?.let { bundle ->
            fragmentArgs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(BUNDLE_ARGS, SetFragranceFragmentArgs::class.java)!!
            } else {
                (bundle.getParcelable<Parcelable>(BUNDLE_ARGS) as? SetFragranceFragmentArgs)!!
            }
            isLaunchedFromSettings = fragmentArgs.isLaunchedFromSettings
            isLaunchedFromSchedules = fragmentArgs.isLaunchedFromSchedules

            // This must be set before startBaysObservation, because the observer reads
            // selectedBayType on every emission to choose which bay to compare.
            selectedBayType = fragmentArgs.action.bayType

            // The observer reads deviceId from fragmentArgs, so it can only start after
            // fragmentArgs is assigned above.
            startBaysObservation()

            // The action sets the opening state: Insert gives an empty Insert state, Replace gives
            // Remove, and UnknownFragrance carries its vialId and its dialog flag into the state.
            when(val action = fragmentArgs.action) {
                is SetFragranceScreenAction.Insert -> _uiState.update { SetFragranceScreenUIState.Insert() }
                is SetFragranceScreenAction.Replace -> _uiState.update { SetFragranceScreenUIState.Remove }
                is SetFragranceScreenAction.UnknownFragrance -> {
                    _uiState.update {
                        SetFragranceScreenUIState.UnknownFragrance(
                            vialId = action.vialId,
                            displayUnknownFragranceDetectedDialog = action.displayUnknownFragranceDetectedDialog
                        )
                    }
                }
            }

        }
    }

    /**
     * Private variables
     */
    private lateinit var fragmentArgs: SetFragranceFragmentArgs

    /**
     * Public variables
     */
    val analyticsAppFlow: AnalyticsAppFlow
    get() {
        // Schedules is checked before settings, so if both flags are true the flow is
        // SCHEDULE_SETUP. If neither is true it falls back to DIFFUSER_CONTROL.
        return when {
            isLaunchedFromSchedules -> AnalyticsAppFlow.SCHEDULE_SETUP
            isLaunchedFromSettings -> AnalyticsAppFlow.DIFFUSER_SETTINGS
            else -> AnalyticsAppFlow.DIFFUSER_CONTROL
        }
    }

    /**
     * Both launch flags stay false until handleArguments copies them from fragmentArgs.
     */
    var isLaunchedFromSchedules: Boolean = false
    var isLaunchedFromSettings: Boolean = false

    /**
     * Overwritten with the device name on every bay update from the observer, and stays null
     * before the first one.
     */
    var diffuserName: EmojiString? = null
    /**
     * Starts as the first bay and is replaced by the action's bayType in handleArguments.
     */
    var selectedBayType: DiffuserBayType = DiffuserBayType.fromBayIndex(DiffuserBayType.FIRST_BAY.bayIndex)

    /**
     * Reading this before handleArguments throws UninitializedPropertyAccessException, because
     * fragmentArgs is lateinit.
     */
    val deviceId: String
        get() = fragmentArgs.action.deviceId

    val deviceType: DiffuserModel
        get() = fragmentArgs.diffuserModel

    /**
     * Dependencies
     */
    private val getDeviceBaysUseCase: GetDeviceBaysUseCase by inject()
    /**
     * The Koin `by inject()` delegates resolve each use case lazily, on first access.
     */
    private val observeBaysUseCase: ObserveBaysUseCase by inject()
    private val saveFragranceUseCase: SaveFragranceUseCase by inject()
    private val removeFragranceUseCase: RemoveFragranceUseCase by inject()

    /**
     * Mutable data
     */
    private val _bayData = MutableStateFlow<Map<DiffuserBayType, BayFragrance>>(emptyMap())
    /**
     * Keyed by bay type. It stays empty until the first load or observed update, and each write
     * replaces the whole map.
     */
    val bayData = _bayData.asStateFlow()

    /**
     * Holds Initial until handleArguments sets the opening state from the action.
     */
    private val _uiState = MutableStateFlow<SetFragranceScreenUIState>(SetFragranceScreenUIState.Initial)
    val uiState = _uiState.asStateFlow()

    init {
        initViewModel()
    }

    /**
     * Calls execute only when the new bay entry exists, is not equal to the previous one and
     * reports isInserted. A repeated identical emission therefore does not fire the callback
     * twice.
     */
    private fun doWhenNewFragranceIsInserted(
        newSelectedFragrance: BayFragrance?,
        oldSelectedFragrance: BayFragrance?,
        execute: (BayFragrance) -> Unit
    ) {
        val fragrance = newSelectedFragrance
        if (fragrance != null
            && fragrance != oldSelectedFragrance
            && fragrance.isInserted()
        ) {
            execute(fragrance)
        }
    }

    /**
     * Unlike the insert check, this one also needs a previous entry. The callback fires only when
     * a known vial changes into an entry whose isRemoved is true.
     */
    private fun doWhenVialIsRemoved(
        newSelectedFragrance: BayFragrance?,
        oldSelectedFragrance: BayFragrance?,
        execute: () -> Unit
    ) {
        val fragrance = newSelectedFragrance
        if (fragrance != null
            && oldSelectedFragrance != null
            && fragrance != oldSelectedFragrance
            && fragrance.isRemoved()
        ) {
            execute()
        }
    }

    /**
     * There are three outcomes. A REST error that carries error info goes to handleRestErrorInfo.
     * A REST error without it goes to handleError with a mapped message. Any other throwable
     * passes its own message, which may be null.
     */
    private fun handleRequestError(throwable: Throwable) {
        when {
            isRestError(throwable) -> {
                when {
                    hasRestErrorInfo(throwable, resourceProvider) -> handleRestErrorInfo(
                        getRestErrorInfo(
                            throwable, resourceProvider
                        )
                    )

                    else -> handleError(getErrorMessage(throwable, resourceProvider))
                }
            }
            else -> {
                handleError(throwable.message)
            }
        }
    }

    /**
     * Worked cases: "" and "   " give false. "AB12C" gives true because its length is not 4.
     * "X123" gives true. "s123" gives false because the first character is uppercased before the
     * comparison.
     */
    private fun isDumbVial(fragranceCode: String) = when {
        fragranceCode.isBlank() -> false
        fragranceCode.length != 4 -> true
        fragranceCode.first().toString().uppercase() != "S" -> true // Smart vials start with S
        else -> false
    }

    /**
     * UI Events Processing: onVialManuallyInserted and onVialRemoved
     */
    private fun onVialManuallyInserted(uiEvent: SetFragranceScreenUIEvent.OnScanContinueButtonClicked): SetFragranceScreenUIState.Inserted {
        // The analytics event records the code the user typed or scanned, not a code reported by
        // the device.
        logEvent(
            ScanFragranceQRCodeContinueTapped(
                SwapFragranceScreenEvent(
                    DeviceControlVariant.V4_DEVICE_CONTROL
                ), selectedBayType.toAnalyticsEvent(), uiEvent.rawFragranceCode
            )
        )

        // This calls disposeAll on taskManager before moving to the manually inserted state.
        // Observation is started again by onVialRemoved, by a back action to an Insert state, or
        // by handleArguments.
        taskManager.disposeAll()

        // isSmart is false here to mark manual entry, and saved is left at its default until
        // saveFragrance succeeds.
        return SetFragranceScreenUIState.Inserted(
            insertedRawFragranceCode = uiEvent.rawFragranceCode,
            vialUrl = uiEvent.vialUrl,
            isSmart = false
        )
    }

    /**
     * Called when the user confirms the old vial has been taken out. It logs the action, makes
     * sure observation is running, and returns an empty Insert state.
     */
    private fun onVialRemoved(): SetFragranceScreenUIState.Insert {
        logEvent(
            RemoveFragranceVialContinueTapped(
                SwapFragranceScreenEvent(DeviceControlVariant.V4_DEVICE_CONTROL),
                selectedBayType.toAnalyticsEvent()
            )
        )

        // The isRunning guard inside makes this a no-op if the observer is still active.
        startBaysObservation()

        return SetFragranceScreenUIState.Insert()
    }

    /**
     * Business Logic
     */
    private fun startBaysObservation() {
        // The named-task guard keeps a single collector, so repeated calls from the back and
        // continue actions do not stack observers.
        if (taskManager.isRunning(TASK_OBSERVE_BAYS).not()) {
            taskManager.launch(TASK_OBSERVE_BAYS) {
                val request = ObserveBaysUseCase.BaysRequestValues(deviceId = deviceId)

                // collectLatest cancels the handling of an older emission when a newer one
                // arrives.
                observeBaysUseCase.run(request).collectLatest { event ->
                    when (event) {
                        is InProgress -> Unit
                        is Value -> {
                            Timber.i(this@SetFragranceHomeViewModel, "New bays data received")
                            val newBays = event.responseValues.bays
                            // The old entry must be read before the map is replaced on the next
                            // lines, otherwise old and new would always be equal.
                            val oldSelectedFragrance = _bayData.value[selectedBayType]
                            val newSelectedFragrance = newBays[selectedBayType]
                            _bayData.value = newBays
                            diffuserName = event.responseValues.diffuserName

                            val uiState = uiState.value

                            // No transition is made while an unknown fragrance is shown, or when
                            // the bay had no previous entry. For example, the first emission after
                            // an empty bayData only stores the data.
                            if (uiState !is SetFragranceScreenUIState.UnknownFragrance && oldSelectedFragrance != null) {
                                doWhenNewFragranceIsInserted(newSelectedFragrance, oldSelectedFragrance) { newFragrance ->
                                    _uiState.update {
                                        // The device itself reported this vial, so it is marked
                                        // smart and already saved, and no save request is needed.
                                        SetFragranceScreenUIState.Inserted(
                                            insertedRawFragranceCode = newFragrance.rawFragranceCode,
                                            vialUrl = newFragrance.vialUrl,
                                            isSmart = true,
                                            saved = true
                                        )
                                    }
                                }

                                doWhenVialIsRemoved(newSelectedFragrance, oldSelectedFragrance) {
                                    // Removing a vial that was saved in this session leads to an
                                    // Insert state flagged wasFragranceAlreadyInserted. Otherwise
                                    // the Insert state is a plain one.
                                    if (_uiState.value.isInsertedAndSaved) {
                                        _uiState.update {
                                            SetFragranceScreenUIState.Insert(
                                                wasFragranceAlreadyInserted = true
                                            )
                                        }
                                    } else {
                                        _uiState.update { SetFragranceScreenUIState.Insert() }
                                    }
                                }
                            }
                        }

                        is Fail -> {
                            // An observation failure is only logged, and the UI state is left
                            // unchanged.
                            Timber.e(this@SetFragranceHomeViewModel, "New bays data received", event.throwable)
                        }
                    }
                }
            }
        }
    }

    /**
     * Public functions
     */

    fun dismissRequestError() {
        // Only an Inserted state falls back to an empty Insert state, which drops its errorCode.
        // Every other state is returned unchanged.
        _uiState.update {
            when (it) {
                is SetFragranceScreenUIState.Inserted -> SetFragranceScreenUIState.Insert()
                else -> it
            }
        }
    }

    fun logFragranceAdded(
        deviceId: String,
        rawFragranceCode: String,
        bayType: DiffuserBayType,
        analyticsScreen: DefaultScreenViewedEvent,
        insertionMethod: FragranceInsertionMethod,
        deviceType: DiffuserModel
    ) {
        // If no details are found for the code, the event is still sent with an empty fragrance
        // name.
        val fragrance = getFragranceDetails(rawFragranceCode)

        // Only the device id and the mapped model type are filled in the diffuser data, and its
        // remaining three fields are null.
        logEvent(
            FragranceAdded(
                source = analyticsScreen,
                diffuser = DiffuserData(
                    deviceId,
                    DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(deviceType),
                    null,
                    null,
                    null
                ),
                bay = bayType.toAnalyticsEvent(),
                fragranceCode = rawFragranceCode,
                fragranceName = fragrance?.name.orEmpty(),
                insertionMethod = insertionMethod,
                eventType = EventType.USER,
            )
        )
    }

    fun removeDumbVial() {
        // A bay with no entry gives "", and isDumbVial("") is false, so nothing is launched.
        val rawFragranceCode = bayData.value[selectedBayType]?.rawFragranceCode ?: ""

        if (isDumbVial(rawFragranceCode)) {
            // This task has no name, so no isRunning guard applies to it, unlike the other
            // requests.
            taskManager.launch {
                val request = RemoveFragranceUseCase.Request(
                    deviceId = deviceId,
                    bayType = selectedBayType
                )

                removeFragranceUseCase.run(request).collectLatest { event ->
                    when (event) {
                        is InProgress -> Unit
                        is Value -> {
                            // A successful removal returns the screen to an empty Insert state.
                            _uiState.update { SetFragranceScreenUIState.Insert() }
                        }

                        is Fail -> {
                            Timber.e(this@SetFragranceHomeViewModel, "Remove fragrance error", event.throwable)
                            // On failure the state becomes a remote-removal error holding the
                            // mapped error code.
                            _uiState.update {
                                SetFragranceScreenUIState.OnVialRemovedFromRemoteError(
                                    errorCode = getErrorCode(event.throwable)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * All values come from the parameters rather than from the fields, so the caller chooses the
     * device, bay and analytics source. A call made while a save is still running is ignored.
     */
    fun saveFragrance(
        deviceId: String,
        rawFragranceCode: String,
        bayType: DiffuserBayType,
        analyticsScreen: DefaultScreenViewedEvent,
        insertionMethod: FragranceInsertionMethod,
        deviceType: DiffuserModel
    ) {
        if (taskManager.isRunning(TASK_SET_DEVICE_FRAGRANCE).not()) {
            taskManager.launch(TASK_SET_DEVICE_FRAGRANCE) {
                logEvent(
                    InsertFragranceVialDoneTapped(
                        source = SwapFragranceScreenEvent(
                            deviceControlVariant = DeviceControlVariant.V4_DEVICE_CONTROL
                        ),
                        deviceId = deviceId,
                        bay = bayType.toAnalyticsEvent(),
                        fragranceCode = rawFragranceCode
                    )
                )

                val request = SaveFragranceUseCase.Request(
                    deviceId = deviceId,
                    fragranceCode = rawFragranceCode,
                    bayType = bayType
                )

                saveFragranceUseCase.run(request).collectLatest { event ->
                    when (event) {
                        is InProgress -> {
                            // Every branch of the save expects the state to already be Inserted.
                            // Any other state makes error() throw IllegalStateException inside the
                            // launched task.
                            _uiState.update {
                                when (it) {
                                    is SetFragranceScreenUIState.Inserted -> it.copy(isSaving = true)
                                    else -> error("UI should be in Inserted state")
                                }
                            }
                        }

                        is Value -> {
                            Timber.i(this@SetFragranceHomeViewModel, "Fragrance saved successfully")

                            logFragranceAdded(
                                deviceId = deviceId,
                                rawFragranceCode = rawFragranceCode,
                                bayType = bayType,
                                analyticsScreen = analyticsScreen,
                                insertionMethod = insertionMethod,
                                deviceType = deviceType
                            )

                            // A success marks the state as saved and clears any errorCode left
                            // over from an earlier failed attempt.
                            _uiState.update {
                                when (it) {
                                    is SetFragranceScreenUIState.Inserted ->
                                        it.copy(isSaving = false, saved = true, errorCode = null)

                                    else -> error("UI should be in Inserted state")
                                }
                            }
                        }

                        is Fail -> {
                            val throwable = event.throwable
                            Timber.e(this@SetFragranceHomeViewModel, "Save fragrance error", throwable)
                            // Failure keeps saved as it was and only records the error code.
                            _uiState.update {
                                when (it) {
                                    is SetFragranceScreenUIState.Inserted ->
                                        it.copy(
                                            isSaving = false,
                                            errorCode = getErrorCode(throwable)
                                        )

                                    else -> error("UI should be in Inserted state")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each event maps to exactly one new state, which replaces the current state directly at the
     * end.
     */
    fun setFragranceV4ScreenUIEvent(uiEvent: SetFragranceScreenUIEvent) {
        val newUiState = when (uiEvent) {
            is SetFragranceScreenUIEvent.OnBackButtonClicked -> {
                // Back restores the state stored in the event. If that state is Insert,
                // observation is restarted so that sensor-detected insertions are caught again.
                if (uiEvent.previousState is SetFragranceScreenUIState.Insert) {
                    startBaysObservation()
                }

                uiEvent.previousState
            }

            is SetFragranceScreenUIEvent.OnContinueButtonClicked -> {
                onVialRemoved()
            }

            is SetFragranceScreenUIEvent.OnScanFragranceClicked -> {
                logEvent(
                    ScanFragranceVialTapped(
                        SwapFragranceScreenEvent(
                            DeviceControlVariant.V4_DEVICE_CONTROL
                        )
                    )
                )
                // The Insert state is reused with isScanningFragrance set, rather than a separate
                // scanning state.
                SetFragranceScreenUIState.Insert(isScanningFragrance = true)
            }

            is SetFragranceScreenUIEvent.OnScanContinueButtonClicked -> {
                onVialManuallyInserted(uiEvent)
            }

            is SetFragranceScreenUIEvent.OnScanUnknownFragranceClicked -> {
                // The current state is stored as previousState so that a later back event can
                // restore it.
                SetFragranceScreenUIState.UnknownFragrance(
                    vialId = uiEvent.vialId,
                    previousState = uiState.value
                )
            }

            is SetFragranceScreenUIEvent.OnUnknownFragranceSaved -> {
                // A saved unknown fragrance is flagged isSmart = true, while a manually
                // entered code uses false.
                SetFragranceScreenUIState.Inserted(
                    insertedRawFragranceCode = uiEvent.rawFragranceCode,
                    vialUrl = uiEvent.vialUrl,
                    isSmart = true
                )
            }
        }

        // A plain assignment is used instead of update, so the computed state always wins, even
        // over a concurrent write.
        _uiState.value = newUiState
    }

    /**
     * Loads the bays once with fragrance details, passing both bay codes from the arguments. The
     * load writes the same _bayData that the observer reads as its previous value.
     */
    fun setupLoadingData() {
        if (taskManager.isRunning(TASK_GET_DEVICE_BAYS).not()) {
            taskManager.launch(TASK_GET_DEVICE_BAYS) {
                // This reads fragmentArgs, so it must be called after handleArguments.
                val request = GetDeviceBaysUseCase.DeviceBaysRequest(
                    deviceId = deviceId,
                    loadFragrances = true,
                    firstBayFragranceCode = fragmentArgs.fragranceLeftCode,
                    secondBayFragranceCode = fragmentArgs.fragranceRightCode
                )

                getDeviceBaysUseCase.run(request).collectLatest { event ->
                    when (event) {
                        is InProgress -> Unit
                        is Value ->
                            _bayData.value = event.responseValues.bays.mapValues { bay ->
                                BayFragrance(
                                    rawFragranceCode = bay.value.rawFragranceCode ?: "",
                                    vialId = bay.value.vialId ?: "",
                                    vialUrl = bay.value.fragrance?.vialUrl ?: "",
                                    isLaidInDiffuser = bay.value.fragrance?.isUnknown() == true
                                )
                            }

                        is Fail -> {
                            Timber.w(this@SetFragranceHomeViewModel, "Get device bays error", event.throwable)
                            // A failed load is logged as a warning and then routed through the
                            // REST-aware error handling.
                            handleRequestError(event.throwable)
                        }
                    }
                }
            }
        }
    }

    /**
     * This does nothing unless the state is Inserted, and then it only sets saved, leaving
     * isSaving and errorCode as they are.
     */
    fun trySetFragranceAsSaved() {
        if (_uiState.value is SetFragranceScreenUIState.Inserted) {
            _uiState.update {
                (it as SetFragranceScreenUIState.Inserted).copy(saved = true)
            }
        }
    }

    companion object {
        /**
         * These three names are task keys for taskManager. A call is skipped while a task with the
         * same name is running.
         */
        const val TASK_GET_DEVICE_BAYS = "com.daldevio.android.call_type.get_device_bays"
        const val TASK_OBSERVE_BAYS = "com.daldevio.android.call_type.observe_bays"
        const val TASK_SET_DEVICE_FRAGRANCE = "com.daldevio.android.call_type.set_device_fragrance"
        /**
         * The key under which handleArguments expects SetFragranceFragmentArgs in the bundle.
         */
        private const val BUNDLE_ARGS = "com.daldevio.android.key.bundle_args"
    }
}
