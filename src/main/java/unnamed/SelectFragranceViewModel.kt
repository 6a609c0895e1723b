/*
 * Drives a screen where the user types or scans a fragrance code for one diffuser bay and checks
 * it against a fragrance list. The list is loaded once the network reports a connection, and the
 * screen then emits a navigation result. The action read from the Bundle picks the bay and the
 * title. checkNetworkAndLoad fills the shared `fragrances` list, which both input validators and
 * confirmCode read, so a code entered before loading ends is checked again when the data arrives.
 * confirmCode sets selectedFragrance and its flags, then submitSelection branches on
 * getNextStep(): it either saves through SaveFragranceUseCase under a named task or posts a
 * SelectFragranceResult at once.
 */
package unnamed

import android.app.Application
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.BaySkipped
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.EventType
import com.daldevio.base.analytics.FragranceAdded
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.analytics.FragranceSetupMainScreenEvent
import com.daldevio.base.analytics.FragranceSwapped
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.w
import com.daldevio.base.network.NetworkStateObserver
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.baseui.utility.SimpleStatefulLayout
import kotlinx.coroutines.flow.collectLatest
import org.koin.core.component.inject
import timber.log.Timber

class SelectFragranceViewModel(application: Application) : NextStepViewModel(application),
    Loggable {

    /**
     * Holds the placeholder entries added by loadFragrances plus every loaded fragrance. The
     * validators and confirmCode read it at call time, so it must be filled before any real code
     * can pass.
     */
    private val fragrances = mutableListOf<BayImage>()

    /**
     * The first validator accepts 3 or 4 characters ("AB1" and "AB12" pass, "AB" fails). The
     * second checks the code against the names in `fragrances` as they are at that moment, so
     * before loading it can only match the placeholders.
     */
    val codeInput: CodeInput =
        CodeInput(scope = viewModelScope, initialText = "").apply {
            addValidator(resolveString(R.string.fragment_select_fragrance_code_error)) {
                it.length in 3..4
            }
            addValidator(resolveString(R.string.fragment_select_fragrance_code_invalid)) { fragranceCode ->
                FragranceCodeValidator(fragranceCode, fragrances.toNameList()).isValid()
            }
        }

    val selectedFragrance: MutableStringState<BayImage> = MutableStringState()
    val hasFragrance = BooleanObservable(false)
    val canContinue = BooleanObservable(true)
    val isReplacing = BooleanObservable(false)

    val titleText: MutableStringState<String> = MutableStringState()

    /**
     * Gets true when the user asks to rescan and false once confirmCode matches a fragrance.
     */
    private val rescanTrigger = EventLiveData<Boolean>()
    val rescanEvents: LiveData<Boolean> = rescanTrigger

    override val domain: Domain = Domain.DEVICESETUP

    override val fileName: String = "SelectFragranceViewModel"

    var scanned: Boolean = false

    private val navigationResults = EventLiveData<SelectFragranceResult>()

    val navigationEvents: LiveData<SelectFragranceResult> = navigationResults

    private val loadFragrancesUseCase : UserRepository by inject()

    private val saveFragranceUseCase : SaveFragranceUseCase by inject()

    /**
     * Stays REPLACE_FIRST until handleArguments reads the extra, and only this class can change
     * it.
     */
    var action: SelectFragranceAction = SelectFragranceAction.REPLACE_FIRST
        private set

    /**
     * Must be assigned before confirmCode matches a fragrance, because that match reads it to log
     * the screen event.
     */
    lateinit var diffuserAnalyticsSetupFlow: AnalyticsAppFlow

    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        arguments?.let {
            // From API 33 the typed getSerializable overload is used; older versions use the
            // untyped call with a safe cast.
            val serializable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable(
                    "com.daldevio.android.extra.action",
                    SelectFragranceAction::class.java
                )
            } else {
                it.getSerializable(
                    "com.daldevio.android.extra.action"
                ) as? SelectFragranceAction
            }
            // A non-null Bundle must carry an action of this type, or the !! throws. A null Bundle
            // keeps the default action.
            action = serializable!!
        }
        // Runs after the action is resolved, because the title is formatted with that action's bay
        // index.
        titleText.set(
            getResourceProvider().getString(
            R.string.fragment_set_fragrance_title_empty_checkbox,
            action.bay.bayIndex
        ))
    }

    /**
     * A non-null code is put in the input and confirmed at once if it is complete and valid; null
     * clears the input.
     */
    fun applyPreselectedCode(preselectedFragranceCode: String?) {
        preselectedFragranceCode?.let { code ->
            codeInput.setText(code)
            maybeConfirmCode()
        } ?: run {
            codeInput.clear()
        }
    }

    /**
     * Appends the loaded data after the placeholders and shows content. If a code was already
     * entered, for example a preselected one, it retries confirmation, since the list-based
     * validator can only pass now.
     */
    private val onFragrancesDataLoaded = { data: List<BayImage> ->
            fragrances.addAll(data)
            getContentKey().set(SimpleStatefulLayout.State.CONTENT.key)
            trackAttribute("data_loaded", true)
            if (!codeInput.getTextOrNull().isNullOrEmpty()) {
                maybeConfirmCode()
                // Runs after maybeConfirmCode, so it overrides the true that a successful
                // confirmCode sets, and Continue stays disabled in the update-and-return flow.
                if(getNextStep() == NextStep.UPDATE_RESULT_AND_RETURN) {
                    canContinue.set(false)
                }
                // Runs validation again so that a code not found in the loaded list shows its
                // error.
                if (!codeInput.isValid()) codeInput.validate()
            }

        }
    /**
     * Switches to the empty state, records the exception class and message, and shows the message
     * to the user.
     */
    private val onFragrancesError = {
            it: Throwable ->
            run {
                getContentKey().set("empty")
                trackError(
                    /**
                     * data-loading error in SelectFragranceViewModel
                     */
                    "B214",
                    "${it.javaClass.simpleName} - ${it.message}"
                )
                postMessage(it.message)
                Timber.e(this, "Load fragrances from Firebase error", it)
            }
        }

    private fun loadFragrances() {
        // Placeholders go in before the request, so they exist even if loading fails. doNotChange
        // is offered only when the next step is SAVE_AND_FINISH.
        fragrances.add(BayImage.unsetFragrance)
        if (getNextStep() == NextStep.SAVE_AND_FINISH) {
            fragrances.add(BayImage.doNotChange)
        }
        getTaskManager().launch {
            // Each emission maps to a state: Value to content, InProgress to progress, and Fail to
            // the error callback.
            loadFragrancesUseCase.run().collectLatest {
                when (it) {
                    is Value -> onFragrancesDataLoaded(it.responseValues.fragrances)
                    is InProgress -> getContentKey().set("progress")
                    is Fail -> onFragrancesError(it.throwable)
                }
            }
        }
    }

    override fun onCleared() {
        codeInput.dispose()
        super.onCleared()
    }

    fun checkNetworkAndLoad() {
        // loadFragrances always adds at least one placeholder, so an empty list means nothing was
        // loaded yet. Only then is the network observed; otherwise the existing content is shown
        // again.
        if (fragrances.isEmpty()) {
            // Connected emissions start loading, and disconnected ones show the offline state.
            // The subscription is registered with the task manager so it is disposed along with
            // it.
            getKoin().get<NetworkStateObserver>().observeNetworkConnectionState()
                .compose(RxSchedulers.applyObservableSchedulers())
                .subscribe({ isConnected ->
                    if (isConnected) {
                        trackAttribute("network_enabled", true)
                        // The observer can emit true again after a reconnect. Clearing first keeps
                        // placeholders and entries from being added twice.
                        fragrances.clear()
                        loadFragrances()
                    } else {
                        trackError("C213", null)
                        getContentKey().set("offline")
                    }
                }) { error ->
                    Timber.e(this, "Observe network state error", error)
                }.also { getTaskManager().registerDisposable(it) }
        } else {
            getContentKey().set(SimpleStatefulLayout.State.CONTENT.key)
        }
    }

    fun maybeConfirmCode(isCodeScanned: Boolean = false) {
        // A scanned code skips these checks. A typed code needs exactly 4 characters and passing
        // validators, so a valid 3-character code is not confirmed here.
        if (isCodeScanned || (isCodeComplete() && isCodeReadyToConfirm())) {
            confirmCode()
        }
    }

    fun isCodeComplete(): Boolean {
        // Checks length only, while isCodeReadyToConfirm also needs every validator to pass.
        return codeInput.getTextOrNull().orEmpty().length == 4
    }

    fun isCodeReadyToConfirm(): Boolean {
        return codeInput.getTextOrNull().orEmpty().length == 4 && codeInput.isValid()
    }

    /**
     * Clears the selection, the flags and the input, and posts true so the observer can start a
     * new scan.
     */
    fun rescan() {
        trackAttribute("rescan_code", true)
        selectedFragrance.set(null)
        rescanTrigger post true
        hasFragrance.set(false)
        codeInput.clear()
    }

    fun confirmCode() {
        Timber.d(this, "New fragrance code: ${codeInput.getTextOrNull()}")
        // Validates again against the current names, because scanned codes skip the input
        // validators in maybeConfirmCode. A failure is logged through logValidationError and shows
        // the invalid-code error.
        FragranceCodeValidator(
            codeInput.getTextOrNull().orEmpty(),
            fragrances.toNameList()
        ).apply {
            setErrorListener { error -> logValidationError(this, error) }
            if (!isValid()) {
                showInvalidCodeError()
                return
            }
        }
        val fragranceCode = codeInput.getText()
        // Only the first 3 characters are matched, ignoring case, against each vial code: "ab12"
        // matches vial code "AB1", and "ab12" is kept as that fragrance's display code. If nothing
        // matches, no state changes.
        fragranceCode.take(3).let { inputFragranceCode ->
            fragrances.find { fragrance ->
                inputFragranceCode.equals(fragrance.getFragranceVialCode(), ignoreCase = true)
            }?.also { fragrance ->
                fragrance.setDisplayVialCode(fragranceCode)
                selectedFragrance.set(fragrance)
                hasFragrance.set(true)
                canContinue.set(true)
                rescanTrigger post false
                logScreenEvent(
                    FragranceSetupMainScreenEvent(
                        diffuserAnalyticsSetupFlow,
                        DiffuserSetupVersion.LEGACY
                    )
                )
            }
        }
    }

    fun showInvalidCodeError() {
        codeInput.setError( resolveString(R.string.fragment_select_fragrance_code_invalid))
    }

    private fun logValidationError(
        validator: FragranceCodeValidator,
        error: FragranceCodeValidator.Error
    ) {
        // Logs only when the validator returns a message for the error.
        validator.getErrorMessage(error)?.let { message ->
            Timber.w(domain, fileName, message)
        }
    }

    private fun replaceFragrance(
        deviceId: String,
        previousFragranceData: FragranceInfo?,
        roomNameData: RoomName,
        bayType: DiffuserBayType,
        analyticsScreen: DefaultScreenViewedEvent,
        insertionMethod: FragranceInsertionMethod,
        deviceType: DiffuserModel,
        flow: AnalyticsAppFlow
    ) {
        // While a save under this task name is running, further calls return at once.
        if (getTaskManager().isRunning("com.daldevio.android.call_type.set_device_fragrance")) return

        // Returns without a selection. A fragrance whose id is "0" finishes the screen without
        // saving.
        val selectedFragranceVal = selectedFragrance.get() ?: return
        if (selectedFragranceVal.getId() == "0") {
            finish()
            return
        }
        val newFragrance = selectedFragrance.get()?.getFragranceVialCode() ?: ""
        val scentName = selectedFragrance.get()?.getScentNotes() ?: ""
        val fragranceBrand = selectedFragrance.get()?.getBrand() ?: ""
        val roomName = roomNameData.name.value
        val fullRoomName =
            roomNameData.key.replace("_", " ").toTitleCase()
        val isRetrieved = previousFragranceData != null
        val bayId = bayType.bayIndex
        // Without previous data, isRetrieved is false and the id falls back to 0L.
        val roomId = previousFragranceData?.id ?: 0L

        val swapped = FragranceSwapped(
            newFragrance,
            scentName,
            fragranceBrand,
            roomName,
            fullRoomName,
            isRetrieved,
            bayId,
            0L,
            roomId,
            deviceId
        )
        // Launched under the same task name checked above, so only one save runs at a time.
        getTaskManager().launch("com.daldevio.android.call_type.set_device_fragrance") {
            // Logs the swap and added events, then sends a result with SAVE_AND_FINISH.
            // REPLACE_FIRST maps to INSERT_FIRST and any other action to INSERT_SECOND.
            val onFragranceSaved = {
                getAnalyticsRepository().logEvent(swapped)
                logFragranceAdded(
                    deviceId,
                    bayType,
                    analyticsScreen,
                    insertionMethod,
                    deviceType,
                    flow
                )
                val result = SelectFragranceResult(
                    when (action) {
                        SelectFragranceAction.REPLACE_FIRST -> SelectFragranceAction.INSERT_FIRST
                        else -> SelectFragranceAction.INSERT_SECOND
                    },
                    selectedFragranceVal.getFragranceVialCode(),
                    NextStep.SAVE_AND_FINISH
                )
                navigationResults.send(result)
            }
            // Sets the content state back so the screen leaves progress, then reports the error.
            val onFragranceSavedError = {it: Throwable ->
                Timber.w(this, "Save new fragrance data error", it)
                reportError(it)
                getContentKey().set(SimpleStatefulLayout.State.CONTENT.key)
            }
            // Saves the display code (the full entered text, possibly 4 characters) rather than
            // the 3-character vial code, for the current action's bay.
            val params = SaveFragranceUseCase.SaveFragranceParams(
                deviceId,
                selectedFragranceVal.getDisplayVialCode(),
                action.bay
            )
            saveFragranceUseCase.run(params).collectLatest {
                when(it) {
                    is Fail -> onFragranceSavedError(it.throwable)
                    is InProgress -> getContentKey().set("progress")
                    is Value -> onFragranceSaved()
                }
            }
        }
    }

    /**
     * A connection error shows a dialog when isSilentError is true and a mapped message otherwise.
     * Any other error shows its own message.
     */
    private fun reportError(it: Throwable) {
        if (RestErrorMapper.isConnectionError(it)) {
            if (RestErrorMapper.isSilentError(it, getResourceProvider())) {
                postRestErrorDialog(
                    RestErrorMapper.createErrorDialogInfo(
                        it, getResourceProvider()
                    )
                )
            } else {
                postMessage(
                    RestErrorMapper.getErrorMessage(it, getResourceProvider())
                )
            }
        } else {
            postMessage(it.message)
        }
    }

    fun submitSelection(
        deviceId: String,
        previousFragranceData: FragranceInfo?,
        roomNameData: RoomName,
        bayType: DiffuserBayType,
        analyticsScreen: DefaultScreenViewedEvent,
        insertionMethod: FragranceInsertionMethod,
        deviceType: DiffuserModel,
        flow: AnalyticsAppFlow
    ) {
        // With no selection or an empty display code, the bay is logged as skipped; otherwise the
        // code is recorded.
        val selectedFragranceVialCode = selectedFragrance.get()?.getDisplayVialCode().orEmpty()
        if (selectedFragranceVialCode.isEmpty()) {
            val skipped = BaySkipped(bayType.toAnalyticsEvent(), deviceId)
            getAnalyticsRepository().logEvent(skipped)
            trackAttribute("empty_bay", true)
        } else {
            trackAttribute("selected_fragrance", selectedFragranceVialCode)
        }
        // FRAGRANCE_REPLACE saves remotely before navigating. The next three steps post a result
        // at once, and any other step does nothing.
        when (getNextStep()) {
            NextStep.FRAGRANCE_REPLACE -> {
                replaceFragrance(
                    deviceId, previousFragranceData, roomNameData, bayType, analyticsScreen,
                    insertionMethod, deviceType, flow
                )
            }
            NextStep.ROOM_SELECTION -> {
                val result = SelectFragranceResult(
                    action,
                    selectedFragranceVialCode,
                    NextStep.ROOM_SELECTION
                )
                logFragranceAdded(
                    deviceId,
                    bayType,
                    analyticsScreen,
                    insertionMethod,
                    deviceType,
                    flow
                )
                navigationResults post result
            }
            NextStep.FRAGRANCE_SET -> {
                // INSERT_FIRST stays in the set flow, and every other action goes on to room
                // selection.
                val nextStep = when(action) {
                    SelectFragranceAction.INSERT_FIRST -> NextStep.FRAGRANCE_SET
                    else -> NextStep.ROOM_SELECTION
                }
                val result = SelectFragranceResult(
                    action,
                    selectedFragranceVialCode,
                    nextStep
                )
                logFragranceAdded(
                    deviceId, bayType, analyticsScreen, insertionMethod, deviceType, flow
                )
                navigationResults post result
            }
            // Maps REPLACE_FIRST to INSERT_FIRST and others to INSERT_SECOND, and unlike the other
            // branches logs no FragranceAdded event.
            NextStep.UPDATE_RESULT_AND_RETURN -> {
                val result = SelectFragranceResult(
                    when (action) {
                        SelectFragranceAction.REPLACE_FIRST -> SelectFragranceAction.INSERT_FIRST
                        else -> SelectFragranceAction.INSERT_SECOND
                    },
                    selectedFragranceVialCode,
                    NextStep.UPDATE_RESULT_AND_RETURN
                )
                navigationResults post result
            }
            else -> {
                // no-op
            }
        }

    }

    private fun logFragranceAdded(
        deviceId: String,
        bayType: DiffuserBayType,
        analyticsScreen: DefaultScreenViewedEvent,
        insertionMethod: FragranceInsertionMethod,
        deviceType: DiffuserModel,
        flow: AnalyticsAppFlow
    ) {
        // Returns without logging when nothing is selected, and the check below skips an empty
        // display code.
        val selectedFragranceVialCode = selectedFragrance.get()?.getDisplayVialCode() ?: return
        // A NONE bay type falls back to the bay of the current action.
        val bt = if (bayType == DiffuserBayType.NONE) action.bay else bayType
        if (selectedFragranceVialCode != "") {
            val added = FragranceAdded(
                analyticsScreen,
                DiffuserData(
                    deviceId,
                    DiffuserAnalyticsMapper.map(deviceType),
                    null,
                    null,
                    null
                ),
                bt.toAnalyticsEvent(),
                selectedFragrance.get()?.getFragranceVialCode() ?: "",
                selectedFragrance.get()?.getScentNotes() ?: "",
                insertionMethod,
                EventType.APP,
            )
            getAnalyticsRepository().logEvent(added)
        }
    }

}
