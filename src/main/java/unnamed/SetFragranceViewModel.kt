/*
 * Drives the screen that sets the fragrance in one diffuser bay. restoreState reads the fragment
 * arguments from a Bundle, picks the bay, starts watching the device's bays and sets the first
 * FragranceState. After that, each UI event in onUiEvent maps to a new state, and use-case flows
 * (Value, InProgress, Fail) feed results back into _bays and _state. Background work goes through
 * taskManager, and most tasks are keyed by a call-type string so a second call while one runs is
 * ignored. restoreState must run before any method that reads fragmentArgs, such as getDeviceId,
 * getDeviceType or fetchDeviceBays.
 */
package unnamed

import android.app.Application
import android.os.Build
import android.os.Bundle
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DeviceControlVariant
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.EventType
import com.daldevio.base.analytics.FragranceAdded
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.analytics.InsertFragranceVialDoneTapped
import com.daldevio.base.analytics.RemoveFragranceVialContinueTapped
import com.daldevio.base.analytics.ScanFragranceQRCodeContinueTapped
import com.daldevio.base.analytics.ScanFragranceVialTapped
import com.daldevio.base.analytics.SwapFragranceScreenEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.core.component.inject

class SetFragranceViewModel(
    application: Application,
) : ScanFragranceCodeBaseViewModel(application), Loggable {

    override val domain: Domain = Domain.DEVICESETUP

    override val fileName: String = "SetFragranceHomeViewModel"

    private val diffuserBaysUseCase by inject<DiffuserBaysUseCase>()

    private val observeBaysUseCase by inject<ObserveBaysUseCase>()

    private val saveFragranceUseCase by inject<SaveFragranceUseCase>()

    private val clearFragranceUseCase by inject<ClearFragranceUseCase>()

    /**
     * Latest fragrance per bay. fetchDeviceBays and observeBays replace the whole map on each
     * result, and clearFragrance and observeBays read it to find the current bay's code.
     */
    private val _bays = MutableStateFlow<Map<DiffuserBayType, SelectedFragrance>>(emptyMap())
    val bays = _bays.asStateFlow()

    /**
     * Single source of the screen's state. Most methods replace it outright; markFragranceInserted
     * and the insertFragrance branches copy the current InsertedState instead.
     */
    private val _state = MutableStateFlow<FragranceState>(FragranceState.InitialState)
    val state = _state.asStateFlow()

    /**
     * Assigned only in restoreState; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragmentArgs: SetFragranceFragmentArgs

    /**
     * Copied from fragmentArgs.isLaunchedFromSettings and read by getAnalyticsAppFlow and
     * isDiffuserSettings.
     */
    private var diffuserSettings: Boolean = false

    private var scheduleSetup: Boolean = false

    /**
     * Starts at the first bay and is replaced by the action's bayType in restoreState.
     * observeBays, clearFragrance and the analytics events all act on this bay.
     */
    private var diffuserBayType: DiffuserBayType = DiffuserBayType.fromBayIndex(DiffuserBayType.FIRST_BAY.bayIndex)

    init {
        initialize()
    }

    /**
     * Routes an error to the UI. A connection error that RestErrorMapper calls silent gets a
     * dialog built from the throwable. Any other connection error gets a mapped message. A
     * non-connection error passes throwable.message, which may be null, to postOrGenericError.
     */
    private fun handleError(throwable: Throwable) {
        if (RestErrorMapper.isConnectionError(throwable)) {
            if (RestErrorMapper.isSilentError(throwable, resourceProvider)) {
                postRestErrorDialog(RestErrorMapper.createErrorDialogInfo(throwable, resourceProvider))
            } else {
                postOrGenericError(RestErrorMapper.getErrorMessage(throwable, resourceProvider))
            }
        } else {
            postOrGenericError(throwable.message)
        }
    }

    /**
     * Calls execute with the new fragrance only when three things hold: the new value is non-null,
     * it is not equal to the old one, and its isValid is true. A null old value counts as a change
     * here, but observeBays only calls this after checking that old is non-null.
     */
    private fun runOnFragranceChanged(
        newSelectedFragrance: SelectedFragrance?,
        oldSelectedFragrance: SelectedFragrance?,
        execute: (SelectedFragrance) -> Unit
    ) {
        val isNewFragranceChanged = newSelectedFragrance != null && newSelectedFragrance != oldSelectedFragrance
        val hasValidFragrance = newSelectedFragrance?.isValid == true
        if (isNewFragranceChanged && hasValidFragrance) {
            execute.invoke(newSelectedFragrance)
        }
    }

    /**
     * Stricter than runOnFragranceChanged. Both values must be non-null and different, and the new
     * one must be isReady rather than isValid. The action takes no argument.
     */
    private fun runOnFragranceChangedAction(
        newSelectedFragrance: SelectedFragrance?,
        oldSelectedFragrance: SelectedFragrance?,
        execute: () -> Unit
    ) {
        val isNewFragranceChanged = newSelectedFragrance != null && 
            oldSelectedFragrance != null && 
            newSelectedFragrance != oldSelectedFragrance
        val hasReadyFragrance = newSelectedFragrance?.isReady == true
        if (isNewFragranceChanged && hasReadyFragrance) {
            execute.invoke()
        }
    }

    /**
     * One-shot load of the bays. The left and right fragrance codes from the arguments are passed
     * along, and vial URLs are requested. A second call while this one runs does nothing.
     */
    fun fetchDeviceBays() {
        val callType = "com.daldevio.android.call_type.get_device_bays"
        if (!taskManager.isRunning(callType)) {
            taskManager.launch(callType) {
                val deviceId = getDeviceId()
                val leftFragrance = fragmentArgs.fragranceLeftCode
                val rightFragrance = fragmentArgs.fragranceRightCode
                diffuserBaysUseCase.run(
                    DiffuserBaysUseCase.BayRequest(
                        deviceId = deviceId,
                        retrieveVialUrl = true,
                        leftBayFragrance = leftFragrance,
                        rightBayFragrance = rightFragrance
                    )
                ).collect { event ->
                    when (event) {
                        is Value -> {
                            // Unchecked cast; a different response type would throw
                            // ClassCastException inside the task.
                            val response = event.responseValues as DiffuserBaysUseCase.BayResponse
                            // Turns each bay into a SelectedFragrance of code, vial id and vial
                            // URL. Null fields become empty strings, so a bay with no fragrance
                            // still gets an entry with blank values.
                            val updatedBays = response.bays.entries.associate { bay ->
                                bay.key to SelectedFragrance(
                                    bay.value.rawFragranceCode.orEmpty(),
                                    bay.value.vialId.orEmpty(),
                                    bay.value.fragrance?.vialUrl.orEmpty(),
                                )
                            }
                            // Replaces the whole map, so bays missing from this response disappear
                            // from bays.
                            _bays.update { updatedBays }
                        }
                        is Fail -> {
                            Logger.w(
                                this,
                                "Get device bays error",
                                event.throwable,
                            )
                            // On failure _bays keeps its previous content and only the error is
                            // shown.
                            handleError(event.throwable)
                        }
                        is InProgress -> {
                            // Do nothing
                        }
                    }
                }
            }
        }
    }

    /**
     * Long-lived collection of bay updates that turns changes in the selected bay into state
     * changes. The call-type guard makes the repeated calls from restoreState,
     * onRemoveVialContinue and SelectFragranceEvent harmless while a collection is running.
     */
    fun observeBays() {
        val callType = "com.daldevio.android.call_type.observe_bays"
        if (!taskManager.isRunning(callType)) {
            taskManager.launch(callType) {
                val deviceId = getDeviceId()
                observeBaysUseCase.run(
                    ObserveBaysUseCase.ObserveBaysParams(
                        deviceId = deviceId
                    )
                ).collect { event ->
                    when (event) {
                        is Value -> {
                            Logger.i(this, "New bays data received")
                            val responseValues = event.responseValues as ObserveBaysUseCase.ObserveBaysResponse
                            val updatedBays = responseValues.bays
                            // Both lookups happen before _bays is updated, so old is the previous
                            // snapshot and new is the incoming one.
                            val newSelectedFragrance = updatedBays[diffuserBayType]
                            val oldSelectedFragrance = bays.value[diffuserBayType]
                            _bays.update { updatedBays }
                            // Stored on every emission, so a null emojiString here clears the
                            // value kept earlier.
                            setEmojiString(responseValues.emojiString)
                            // A null old value means this bay had no earlier entry, for example on
                            // the first emission after the empty initial map. That case changes no
                            // state.
                            if (_state.value !is FragranceState.UnknownFragranceState && oldSelectedFragrance != null) {
                                // if the app is currently in the state of unknown fragrance then
                                // we should ignore check for any such possible changes in bays data
                                runOnFragranceChanged(newSelectedFragrance, oldSelectedFragrance) { selectedFragrance ->
                                    _state.update {
                                        FragranceState.InsertedState(selectedFragrance.code, selectedFragrance.vialUrl, true, isInserted = true)
                                    }
                                }
                                // Runs after the block above against the same pair. A new
                                // fragrance that is both valid and ready therefore ends in
                                // InsertState, which overrides the InsertedState just set.
                                runOnFragranceChangedAction(newSelectedFragrance, oldSelectedFragrance) {
                                    // isIdle is checked on the state as it stands after the
                                    // previous update, so it may be the InsertedState just
                                    // written.
                                    if (_state.value.isIdle()) {
                                        _state.update { FragranceState.InsertState(isBusy = true) }
                                    } else {
                                        _state.update { FragranceState.InsertState() }
                                    }
                                }
                            }
                        }
                        is Fail -> {
                            // Failures are only logged; bays and state stay as they were and the
                            // collection gets no retry here.
                            Logger.e(
                                this,
                                "New bays data received",
                                event.throwable,
                            )
                        }
                        is InProgress -> {
                            // Do nothing
                        }
                    }
                }
            }
        }
    }

    /**
     * No-op unless the current state is InsertedState; otherwise sets only isInserted on a copy.
     */
    fun markFragranceInserted() {
        if (_state.value is FragranceState.InsertedState) {
            _state.update {
                (_state.value as FragranceState.InsertedState).copy(isInserted = true)
            }
        }
    }

    fun getDiffuserBayType(): DiffuserBayType = diffuserBayType

    /**
     * Blank codes are rejected, and so are codes of exactly four characters ending in s or S
     * (uppercase makes the check case-insensitive). For example "AB1S" and "ab1s" give false,
     * while "AB1" and "AB1S5" give true.
     */
    fun isValidFragranceCode(fragranceCode: String): Boolean {
        val code = fragranceCode
        if (code.isBlank()) return false
        if (code.length == 4 && code.last().toString().uppercase() == "S") return false
        return true
    }

    fun logFragranceAdded(
        deviceId: String,
        rawFragranceCode: String,
        bayType: DiffuserBayType,
        analyticsScreen: DefaultScreenViewedEvent,
        insertionMethod: FragranceInsertionMethod,
        deviceType: DiffuserModel
    ) {
        // The name is looked up from the raw code; if findFragrance returns null the event carries
        // an empty name.
        val fragrance = findFragrance(rawFragranceCode)
        val event = FragranceAdded(
            screen = analyticsScreen,
            diffuserData = DiffuserData(deviceId, DiffuserAnalyticsMapper.toAnalyticsType(deviceType)),
            bayType = bayType.toAnalyticsEvent(),
            fragranceCode = rawFragranceCode,
            fragranceName = fragrance?.name.orEmpty(),
            fragranceInsertionMethod = insertionMethod,
            eventType = EventType.USER,
        )
        logAnalyticsEvent(event)
    }

    fun getAnalyticsAppFlow(): AnalyticsAppFlow {
        // Schedule setup takes precedence over settings when both flags are set. With neither set,
        // the flow is device control.
        return when {
            scheduleSetup -> AnalyticsAppFlow.SCHEDULE_SETUP
            diffuserSettings -> AnalyticsAppFlow.DIFFUSER_SETTINGS
            else -> AnalyticsAppFlow.DIFFUSER_CONTROL
        }
    }

    fun getDeviceId(): String {
        // Comes from the action in the fragment arguments, so it fails if restoreState has not
        // run.
        return fragmentArgs.action.deviceId
    }

    fun isDiffuserSettings(): Boolean = diffuserSettings

    fun getDeviceType(): DiffuserModel {
        return fragmentArgs.diffuserModel
    }

    /**
     * Only an InsertedState drops back to a fresh InsertState; every other state is left
     * unchanged.
     */
    fun cancelInsertion() {
        _state.update { state ->
            when (state) {
                is FragranceState.InsertedState -> {
                    FragranceState.InsertState()
                }
                else -> { state }
            }
        }
    }

    /**
     * Saves the code to the given bay and reflects progress in the current InsertedState. Each
     * branch requires the state to be InsertedState and throws IllegalStateException otherwise,
     * which ends the collection inside the launched task. The call-type key stops overlapping
     * saves.
     */
    fun insertFragrance(
        deviceId: String,
        rawFragranceCode: String,
        bayType: DiffuserBayType,
        analyticsScreen: DefaultScreenViewedEvent,
        insertionMethod: FragranceInsertionMethod,
        deviceType: DiffuserModel
    ) {
        val callType = "com.daldevio.android.call_type.set_device_fragrance"
        if (!taskManager.isRunning(callType)) {
            taskManager.launch(callType) {
                // Logged before the save result arrives, so the tap is recorded even when saving
                // fails.
                logAnalyticsEvent(
                    InsertFragranceVialDoneTapped(
                        screen = SwapFragranceScreenEvent(deviceControlVariant = DeviceControlVariant.V4_DEVICE_CONTROL),
                        deviceId = deviceId,
                        bayType = bayType.toAnalyticsEvent(),
                        fragranceCode = rawFragranceCode
                    )
                )
                saveFragranceUseCase.run(
                    SaveFragranceUseCase.SaveFragranceParams(
                        deviceId = deviceId,
                        fragranceCode = rawFragranceCode,
                        bayType = bayType,
                    )
                ).collect { event ->
                    when (event) {
                        is Value -> {
                            Logger.i(this, "Fragrance saved successfully")
                            // FragranceAdded is logged only on a successful save, using the
                            // caller's screen, insertion method and model.
                            logFragranceAdded(
                                deviceId = deviceId,
                                rawFragranceCode = rawFragranceCode,
                                bayType = bayType,
                                analyticsScreen = analyticsScreen,
                                insertionMethod = insertionMethod,
                                deviceType = deviceType
                            )
                            // Success clears loading and any earlier error code and marks the vial
                            // inserted.
                            _state.update {
                                if (_state.value !is FragranceState.InsertedState) {
                                    throw IllegalStateException("UI should be in Inserted state")
                                }
                                (_state.value as FragranceState.InsertedState).copy(
                                    isLoading = false,
                                    isInserted = true,
                                    errorCode = null
                                )
                            }
                        }
                        is InProgress -> {
                            _state.update { state ->
                                if (state !is FragranceState.InsertedState) {
                                    throw IllegalStateException("UI should be in Inserted state")
                                }
                                state.copy(isLoading = true)
                            }
                        }
                        is Fail -> {
                            Logger.e(
                                this,
                                "Save fragrance error",
                                event.throwable,
                            )
                            // The HTTP status from RestErrorMapper is kept on the state so the UI
                            // can show it; loading is switched off at the same time.
                            val errorCode = RestErrorMapper.getHttpStatusCode(event.throwable)
                            _state.update { state ->
                                if (state !is FragranceState.InsertedState) {
                                    throw IllegalStateException("UI should be in Inserted state")
                                }
                                state.copy(isLoading = false, errorCode = errorCode)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the fragrance in the current bay. It does nothing when the bay has no entry, because
     * the code then becomes "", which fails validation. It also does nothing when the code fails
     * isValidFragranceCode. Unlike the other tasks, this launch has no call-type key.
     */
    fun clearFragrance() {
        val fragrance = bays.value[diffuserBayType]?.code.orEmpty()
        if (isValidFragranceCode(fragrance)) {
            taskManager.launch {
                clearFragranceUseCase.run(
                    ClearFragranceUseCase.ClearFragranceParams(
                        deviceId = getDeviceId(),
                        bayType = diffuserBayType,
                    )
                ).collect { event ->
                    when (event) {
                        is Value -> {
                            // After a successful removal the screen returns to a fresh
                            // InsertState, ready for a new vial.
                            _state.update { FragranceState.InsertState() }
                        }
                        is InProgress -> {
                            // Do nothing
                        }
                        is Fail -> {
                            Logger.e(
                                this,
                                "Remove fragrance error",
                                event.throwable,
                            )
                            val errorCode = RestErrorMapper.getHttpStatusCode(event.throwable)
                            // Failure replaces the state with VialRemovedErrorState carrying the
                            // status code from RestErrorMapper.
                            _state.update { FragranceState.VialRemovedErrorState(errorCode) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs the continue tap for the current bay, then calls taskManager.disposeAll(). It returns
     * an InsertedState built from the scanned value and its emoji string, with false as the third
     * argument; onUiEvent stores it.
     */
    private fun onScanQrCodeContinue(uiEvent: SetFragranceEvent.ScanQrCodeContinueTapped): FragranceState.InsertedState {
        logAnalyticsEvent(
            ScanFragranceQRCodeContinueTapped(
                screen = SwapFragranceScreenEvent(DeviceControlVariant.V4_DEVICE_CONTROL),
                bayType = diffuserBayType.toAnalyticsEvent(),
                fragranceCode = uiEvent.value
            )
        )
        taskManager.disposeAll()
        return FragranceState.InsertedState(uiEvent.value, uiEvent.emojiString, false)
    }

    /**
     * Logs the tap, makes sure bay observation is running and returns a fresh InsertState so the
     * UI asks for a new vial.
     */
    private fun onRemoveVialContinue(): FragranceState.InsertState {
        logAnalyticsEvent(
            RemoveFragranceVialContinueTapped(
                screen = SwapFragranceScreenEvent(DeviceControlVariant.V4_DEVICE_CONTROL),
                bayType = diffuserBayType.toAnalyticsEvent()
            )
        )
        observeBays()
        return FragranceState.InsertState()
    }

    /**
     * Each branch only computes the next state, and the helpers may log or start tasks along the
     * way. The single update at the end then writes that state.
     */
    fun onUiEvent(uiEvent: SetFragranceEvent) {
        val newState = when (uiEvent) {
            is SetFragranceEvent.SelectFragranceEvent -> {
                // A SelectFragranceEvent passes its own state through. When that state is an
                // InsertState, bay observation is also started.
                if (uiEvent.state is FragranceState.InsertState) {
                    observeBays()
                }
                uiEvent.state
            }
            is SetFragranceEvent.RemoveVialTapped -> {
                onRemoveVialContinue()
            }
            is SetFragranceEvent.ScanQrCodeContinueTapped -> {
                onScanQrCodeContinue(uiEvent)
            }
            is SetFragranceEvent.ScanVialTapped -> {
                logAnalyticsEvent(ScanFragranceVialTapped(SwapFragranceScreenEvent(DeviceControlVariant.V4_DEVICE_CONTROL)))
                FragranceState.InsertState(isScanning = true)
            }
            is SetFragranceEvent.ScannedEvent -> {
                // The current state is captured before the update and kept in current, so the
                // unknown-fragrance state holds the screen it replaced.
                FragranceState.UnknownFragranceState(uiEvent.value, current = state.value)
            }
            is SetFragranceEvent.InsertedDoneTapped -> {
                // The third argument is true here, while the scan path passes false.
                FragranceState.InsertedState(
                    uiEvent.fragranceCode,
                    uiEvent.fragranceEmojis,
                    true,
                )
            }
        }
        _state.update { newState }
    }

    /**
     * Holds the emojiString from the latest bay emission, or one set by callers; it may be null.
     */
    private var emojiString: EmojiString? = null

    fun setEmojiString(value: EmojiString?) {
        emojiString = value
    }

    fun getEmojiString(): EmojiString? = emojiString

    /**
     * A null bundle leaves everything unchanged. A bundle without SetFragranceFragmentArgs under
     * the key makes the !! throw a NullPointerException.
     */
    override fun restoreState(arguments: Bundle?) {
        arguments?.let {
            // From Android 13 (TIRAMISU) onward the typed getParcelable is used. Older versions
            // use the untyped call with a safe cast, which yields null for a wrong type.
            fragmentArgs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(BundleArgumentKey, SetFragranceFragmentArgs::class.java)
            } else {
                it.getParcelable(BundleArgumentKey) as? SetFragranceFragmentArgs
            }!!
            diffuserSettings = fragmentArgs.isLaunchedFromSettings
            scheduleSetup = fragmentArgs.isLaunchedFromSchedules
            fragmentArgs.action.run {
                // The bay type is assigned before observeBays starts, because the observer
                // compares entries for diffuserBayType.
                diffuserBayType = bayType
                observeBays()
                // The action type picks the first state: PendingArgs shows vial removal, EmptyArgs
                // shows insertion, and ScannedArgs shows the unknown-fragrance state for the
                // passed code.
                when (this) {
                    is FragranceAction.PendingArgs -> {
                        _state.update { FragranceState.RemoveVialState }
                    }
                    is FragranceAction.EmptyArgs -> {
                        _state.update { FragranceState.InsertState() }
                    }
                    is FragranceAction.ScannedArgs -> {
                        _state.update { FragranceState.UnknownFragranceState(fragranceCode = fragranceCode) }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Bundle key from which restoreState reads the fragment arguments.
         */
        private const val BundleArgumentKey = "com.daldevio.android.key.bundle_args"
    }
}
