/*
 * Drives the fragrance-selection step of device setup: the user types or scans a vial code, and
 * the view model matches it against a loaded fragrance list and then either hands a
 * SelectFragranceResult back to the screen or saves the fragrance to the device first.
 * handleArguments must run before saveAndContinue, because it fixes the action and bay that every
 * later branch reads. loadData waits for connectivity, then fills the shared fragrances list that
 * both the code validator and setFragrance match against. saveAndContinue branches on nextStep: it
 * either emits a result straight away, or (for FRAGRANCE_REPLACE) goes through saveData and emits
 * only after the save succeeds. Progress, offline, empty and content are reported through the
 * inherited state field.
 */
package com.daldevio.devicesetup.viewmodel

import android.app.Application
import android.os.Build
import android.os.Bundle
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.daldevio.base.analytics.BaySkipped
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.EventType
import com.daldevio.base.analytics.FragranceAdded
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.analytics.FragranceSwapped
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.FragranceSetupMainScreenEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.w
import com.daldevio.base.network.NetworkStateObserver
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import com.daldevio.baseui.utility.SimpleStatefulLayout
import com.daldevio.baseui.utility.ValiTextField
import com.daldevio.baseui.utility.Event
import com.daldevio.baseui.utility.capitalizeWords
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.datasources.usecase.SaveFragranceUseCase
import com.daldevio.datasources.utility.FragranceCodeValidator
import com.daldevio.devicesetup.entity.DeviceSetupStepEnum
import com.daldevio.devicesetup.entity.FragranceActionEnum
import com.daldevio.devicesetup.entity.PreviousFragranceData
import com.daldevio.devicesetup.entity.SelectFragranceResult
import com.daldevio.devicesetup.usecase.LoadFragrancesUseCase
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.rx3.asFlow
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.get
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.DiffuserAnalyticsMapper
import unnamed.ErrorCodeMapper
import com.daldevio.base.R
import unnamed.LiveEvent

@KoinViewModel
class SelectFragranceViewModel(application: Application) : DeviceSetupStepViewModel(application), Loggable {

    override val domain: Domain = Domain.DEVICESETUP

    override val fileName: String = "SelectFragranceViewModel"

    private val loadFragrancesUseCase by inject<LoadFragrancesUseCase>()

    private val saveFragranceUseCase by inject<SaveFragranceUseCase>()

    var leaveSlotEmpty = false

    /**
     * The second validator reads the fragrances list only when it runs, so the same code can fail
     * before the list loads and pass afterwards.
     */
    val fragranceCode = ValiTextField(viewModelScope, "").apply {
        // Rejects any code outside 3 to 4 characters, so "AB" and "AB123" both show the length
        // error.
        addValidator(
            getString(R.string.fragment_select_fragrance_code_error),
            { it.length in 3..4 })
        addValidator(
            getString(R.string.fragment_select_fragrance_code_invalid),
            {
                FragranceCodeValidator(it, fragrances.map { it.fragranceVialCode }).validate()
            })
    }

    /**
     * A 4-character entry counts as a smart vial code, and only such codes are applied while the
     * user types.
     */
    private fun isSmartVialCode() = fragranceCode.getValue().orEmpty().length == 4

    private fun isValidSmartVialCode() = fragranceCode.getValue().orEmpty().length == 4 && fragranceCode.isValid()

    /**
     * Defaults to REPLACE_FIRST when handleArguments gets no bundle; otherwise it is taken from
     * the arguments.
     */
    var action = FragranceActionEnum.REPLACE_FIRST
        private set

    lateinit var diffuserAnalyticsSetupFlow: AnalyticsAppFlow

    /**
     * When a bundle is present it must hold a FragranceActionEnum under the action key; if the key
     * is missing or holds another type, the !! throws. API 33 and later use the typed
     * getSerializable, and older versions cast the untyped result.
     */
    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        arguments?.let {
            action = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                    it.getSerializable("com.daldevio.android.extra.action", FragranceActionEnum::class.java)
                }
                else -> {
                    it.getSerializable("com.daldevio.android.extra.action") as? FragranceActionEnum
                }
            }!!
        }
        // Formats the bay number into the leave-empty label, so it runs after action is resolved
        // and reflects the bay of the chosen action.
        leaveEmptyButtonText.set(resourceProvider.getString(R.string.fragment_set_fragrance_title_empty_checkbox, action.bay.bayIndex))
    }

    override fun onCleared() {
        // Resets the shared code field before the base class clears the scope that the field was
        // built with.
        fragranceCode.reset()
        super.onCleared()
    }

    override fun saveResult() {
    }

    private val fragrances = mutableListOf<DataFragranceEntity>()

    val selectedFragrance = ObservableField<DataFragranceEntity>()

    val fragranceDetailShown = ObservableBoolean(false)

    val saveButtonShown = ObservableBoolean(true)

    val cameraShown = ObservableBoolean(false)

    val leaveEmptyButtonText = ObservableField<String>()

    /**
     * A null code restores the field's initial value, while a non-null code is written and then
     * applied through the same path as a typed character.
     */
    fun initPreselectedFragrance(preselectedFragranceCode: String?) {
        preselectedFragranceCode?.let {
            fragranceCode.setValue(it)
            newFragranceCodeCharacter()
        } ?: run {
            fragranceCode.restoreInitialValue()
        }
    }

    private val _startCamera: LiveEvent<Boolean> = LiveEvent()
    val startCamera: LiveData<Event<Boolean>> = _startCamera

    private val _showSetFragrance: LiveEvent<SelectFragranceResult> = LiveEvent()
    val showSetFragrance: LiveData<Event<SelectFragranceResult>> = _showSetFragrance

    /**
     * Once the list has been filled, even if only with the placeholder entries, later calls just
     * switch to content and do not fetch again.
     */
    fun loadData() {
        if (fragrances.isEmpty()) {
            // The named task keeps repeated calls from starting a second network watcher while the
            // first one is still waiting.
            if (taskManager.isRunning("com.daldevio.android.call_type.observe_network_for_fragrances")) {
                return
            }
            taskManager.launch("com.daldevio.android.call_type.observe_network_for_fragrances") {
                try {
                    // Each false emission shows the offline state, and first { it } suspends until
                    // the connection is reported up, so loading starts only once the device is
                    // online.
                    get<NetworkStateObserver>().observeNetworkConnectionState().asFlow()
                        .onEach { connectionState ->
                            if (!connectionState) {
                                state.set("offline")
                            }
                        }
                        .flowOn(LocalDispatchers.IO)
                        .first { it }
                    setupLoadingData()
                } catch (e: Exception) {
                    Timber.e(this@SelectFragranceViewModel, "Observe network state error", e)
                }
            }
        } else {
            state.set(SimpleStatefulLayout.State.CONTENT.key)
        }
    }

    /**
     * Puts UNSET_FRAGRANCE first, and doNotChange as well when the flow ends with SAVE_AND_FINISH,
     * so these entries come before the loaded items and are part of what the validator and
     * setFragrance match against.
     */
    private fun setupLoadingData() {
        fragrances.add(DataFragranceEntity.UNSET_FRAGRANCE)
        if (this.nextStep == DeviceSetupStepEnum.SAVE_AND_FINISH) {
            fragrances.add(DataFragranceEntity.doNotChange)
        }
        taskManager.launch {
            // collectLatest drops work for an older emission when a newer response arrives.
            loadFragrancesUseCase.run().collectLatest { response ->
                when (response) {
                    is InProgress -> {
                        state.set("progress")
                    }
                    is Value -> {
                        fragrances.addAll(response.responseValues.items)
                        state.set(SimpleStatefulLayout.State.CONTENT.key)
                        // Re-apply a code entered before the fragrances were loaded
                        if (!fragranceCode.getValue().isNullOrEmpty()) {
                            newFragranceCodeCharacter()
                            // When an earlier code is re-applied in the update-and-return flow,
                            // the save button stays hidden.
                            if (this.nextStep == DeviceSetupStepEnum.UPDATE_RESULT_AND_RETURN) {
                                saveButtonShown.set(false)
                            }
                            // Runs validation only when the field is not already valid, so the
                            // error text is shown for the re-applied code.
                            if (!fragranceCode.isValid()) {
                                fragranceCode.validate()
                            }
                        }
                    }
                    is Fail -> {
                        // A failed load leaves the placeholder entries in the list, so a later
                        // loadData call goes straight to content without retrying.
                        state.set("empty")
                        handleError(response.throwable.message)
                        Timber.e(this@SelectFragranceViewModel, "Load fragrances from Firebase error", response.throwable)
                    }
                }
            }
        }
    }

    /**
     * Unless the code was scanned, this returns early unless the entry is 4 characters long and
     * passes all validators. For example, "AB1" stops here, while a valid "AB12" goes on to
     * setFragrance. Scanned codes always go on to setFragrance, whatever their length.
     */
    fun newFragranceCodeCharacter(isCodeScanned: Boolean = false) {
        if (!isCodeScanned && (!isSmartVialCode() || !isValidSmartVialCode())) {
            return
        }
        setFragrance()
    }

    private fun setInvalidCodeError() {
        fragranceCode.setError(getString(R.string.fragment_select_fragrance_code_invalid))
    }

    fun saveAndContinue(deviceId: String,
                        previousFragranceData: PreviousFragranceData?,
                        roomNameData: DiffuserNameData,
                        bayType: DiffuserBayType,
                        analyticsScreen: DefaultScreenViewedEvent,
                        insertionMethod: FragranceInsertionMethod,
                        deviceType: DiffuserModel,
                        flow: AnalyticsAppFlow) {
        // The code is empty both when nothing is selected and when the selection has no
        // vialCodeOverride, and either case counts as a skipped bay.
        val selectedFragranceCode = selectedFragrance.get()?.vialCodeOverride.orEmpty()
        if (selectedFragranceCode == "") {
            analyticsRepository.logEvent(
                BaySkipped(
                    bayType = bayType.toAnalyticsEvent(),
                    deviceId = deviceId
                )
            )
        }
        // The skip event is logged first, and the branch still runs, so a skipped bay still
        // produces a result with an empty code.
        when (this.nextStep) {
            DeviceSetupStepEnum.FRAGRANCE_REPLACE -> {
                saveData(
                    deviceId,
                    previousFragranceData,
                    roomNameData,
                    bayType,
                    analyticsScreen,
                    insertionMethod,
                    deviceType,
                    flow
                )
            }
            DeviceSetupStepEnum.FRAGRANCE_SET -> {
                val deviceFlowFragrance =
                    SelectFragranceResult(
                        action = action,
                        fragranceCode = selectedFragranceCode,
                        nextStep = if (action == FragranceActionEnum.INSERT_FIRST) DeviceSetupStepEnum.FRAGRANCE_SET else DeviceSetupStepEnum.ROOM_SELECTION
                    )
                logFragranceAddedEvent(
                    deviceId,
                    bayType,
                    analyticsScreen,
                    insertionMethod,
                    deviceType,
                    flow
                )
                _showSetFragrance.send(deviceFlowFragrance)
            }
            DeviceSetupStepEnum.ROOM_SELECTION -> {

                val deviceFlowFragrance =
                    SelectFragranceResult(
                        action = action,
                        fragranceCode = selectedFragranceCode,
                        nextStep = DeviceSetupStepEnum.ROOM_SELECTION
                    )


                logFragranceAddedEvent(
                    deviceId,
                    bayType,
                    analyticsScreen,
                    insertionMethod,
                    deviceType,
                    flow
                )
                _showSetFragrance.send(deviceFlowFragrance)

            }
            // This branch maps REPLACE_FIRST to INSERT_FIRST and every other action to
            // INSERT_SECOND, and it logs no FragranceAdded event.
            DeviceSetupStepEnum.UPDATE_RESULT_AND_RETURN -> {
                val deviceFlowFragrance =
                    SelectFragranceResult(
                        action = if (action == FragranceActionEnum.REPLACE_FIRST) FragranceActionEnum.INSERT_FIRST else FragranceActionEnum.INSERT_SECOND,
                        fragranceCode = selectedFragranceCode,
                        nextStep = DeviceSetupStepEnum.UPDATE_RESULT_AND_RETURN
                    )
                _showSetFragrance.send(deviceFlowFragrance)
            }
            else -> {
            }
        }

    }

    /**
     * Clears the selection and hides the detail before the code is reset, so the screen does not
     * keep showing the previous vial while the camera restarts.
     */
    fun onRescanClicked() {
        selectedFragrance.set(null)
        _startCamera.send(true)
        fragranceDetailShown.set(false)
        fragranceCode.restoreInitialValue()
    }

    /**
     * Logs nothing when there is no selection or its vialCodeOverride is null or empty.
     */
    private fun logFragranceAddedEvent(
        deviceId: String,
        bayType: DiffuserBayType,
        analyticsScreen: DefaultScreenViewedEvent,
        fragranceInsertionMethod: FragranceInsertionMethod,
        deviceType: DiffuserModel,
        flow: AnalyticsAppFlow
    ) {
        val rawFragranceCode = selectedFragrance.get()?.vialCodeOverride
        if (rawFragranceCode == null) {
            return
        }

        // A bay type of NONE falls back to the bay of the current action, so the event always
        // names a bay.
        val rawFragranceCodeValue = bayType.takeIf {
            it != DiffuserBayType.NONE
        } ?: action.bay

        if (rawFragranceCode != "") {
            analyticsRepository.logEvent(
                FragranceAdded(
                    source = analyticsScreen,
                    diffuser = DiffuserData(
                        deviceId,
                        DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(deviceType),
                        null, null, null
                    ),
                    bay = rawFragranceCodeValue.toAnalyticsEvent(),
                    fragranceCode = selectedFragrance.get()?.fragranceVialCode.orEmpty(),
                    fragranceName = selectedFragrance.get()?.name.orEmpty(),
                    insertionMethod = fragranceInsertionMethod,
                    eventType = EventType.APP
                )
            )
        }
    }

    /**
     * REST errors that carry structured info go to handleRestErrorInfo, other REST errors get a
     * mapped message, and all other throwables pass on their own message.
     */
    private fun handleRequestError(throwable: Throwable) {
        when (ErrorCodeMapper.isRestError(throwable)) {
            true -> {
                if (ErrorCodeMapper.hasRestErrorInfo(throwable, resourceProvider)) {
                    handleRestErrorInfo(
                        ErrorCodeMapper.getRestErrorInfo(
                            throwable,
                            resourceProvider
                        )
                    )
                } else {
                    handleError(
                        ErrorCodeMapper.getErrorMessage(
                            throwable,
                            resourceProvider
                        )
                    )
                }
            }
            else -> {
                handleError(throwable.message)
            }
        }
    }

    /**
     * Validator errors are only logged as warnings here, and the field shows the generic
     * invalid-code error.
     */
    fun setFragrance() {
        Timber.d(this, "New fragrance code: ${fragranceCode.getValue()}")
        val fragranceCodeCurrentValue = fragranceCode.getValue().orEmpty()
        val validator = FragranceCodeValidator(fragranceCodeCurrentValue, fragrances.map { it.fragranceVialCode }).apply {
            errorHandler = { error ->
                describeError(error)?.let {
                    Timber.w(this@SelectFragranceViewModel.domain, this@SelectFragranceViewModel.fileName, it)
                }
            }
        }

        if (!validator.validate()) {
            setInvalidCodeError()
            return
        }
        val rawFragranceCode = fragranceCode.requireValue()
        // Matching uses only the first three characters, ignoring case. For example, "ab12" gives
        // prefix "ab1", which matches an entry with vial code "AB1", and the full "ab12" is kept
        // as that entry's vialCodeOverride.
        val fragranceCodePrefix = rawFragranceCode.take(3)
        // If no entry has that prefix, the function returns without changing the selection or
        // showing an error.
        fragrances.firstOrNull { fragranceCodePrefix.equals(it.fragranceVialCode, true) }?.let {
            it.vialCodeOverride = rawFragranceCode
            selectedFragrance.set(it)
            fragranceDetailShown.set(true)
            saveButtonShown.set(true)
            _startCamera.send(false)
            // The screen-viewed event uses diffuserAnalyticsSetupFlow, which is lateinit, so it
            // must be assigned before a code can match.
            logScreenEvent(FragranceSetupMainScreenEvent(diffuserAnalyticsSetupFlow, DiffuserSetupVersion.HomeDiffuserSetup.Legacy))
            return
        }
    }

    private fun saveData(deviceId: String,
                         previousFragranceData: PreviousFragranceData?,
                         roomNameData: DiffuserNameData,
                         bayType: DiffuserBayType,
                         analyticsScreen: DefaultScreenViewedEvent,
                         fragranceInsertionMethod: FragranceInsertionMethod,
                         deviceType: DiffuserModel,
                         appFlow: AnalyticsAppFlow) {

        // While a save for this key is still running, any further save request is ignored, which
        // guards against a double tap.
        if (!taskManager.isRunning(
                "com.daldevio.android.call_type.set_device_fragrance"
            )
        ) {
            selectedFragrance.get()?.let {
                // A selection whose id is "0" finishes the screen without saving, and no selection
                // at all does nothing.
                if (it.id != "0") {
                    val storedFragranceData = selectedFragrance.get()

                    val replacementFragranceCode = storedFragranceData?.fragranceVialCode.orEmpty()
                    val replacementFragranceName = storedFragranceData?.name.orEmpty()
                    val replacementFragranceBrand =
                        selectedFragrance.get()?.brand.orEmpty()

                    // Room name, bay label and previous wearing time are read now, before the save
                    // starts, so the event records the values as they were when save was pressed.
                    val roomName = roomNameData.name.value

                    // Turns the room type into a readable label, for example "living_room" into
                    // "Living Room", assuming capitalizeWords capitalises each word.
                    val bayName = roomNameData.type.replace("_", " ").capitalizeWords()

                    val fragranceSwappedEvent = FragranceSwapped(
                        variantSku = replacementFragranceCode,
                        fragranceName = replacementFragranceName,
                        brand = replacementFragranceBrand,
                        roomName = roomName,
                        roomType = bayName,
                        swapped = previousFragranceData != null,
                        bayNumber = bayType.bayIndex,
                        wearingTime = 0L,
                        oldWearingTime = previousFragranceData?.wearingTime ?: 0L,
                        deviceId = deviceId
                    )


                    taskManager.launch(
                        "com.daldevio.android.call_type.set_device_fragrance"
                    ) {
                        saveFragranceUseCase.run(
                            SaveFragranceUseCase.Request(
                                deviceId = deviceId,
                                fragranceCode = it.vialCodeOverride,
                                bayType = action.bay
                            )
                        ).collectLatest { res ->
                            when (res) {
                                is InProgress -> {
                                    state.set("progress")
                                }
                                is Value -> {
                                    // Both analytics events are sent only after the save succeeds,
                                    // the swap event first and then the added event.
                                    analyticsRepository.logEvent(fragranceSwappedEvent)
                                    logFragranceAddedEvent(
                                        deviceId,
                                        bayType,
                                        analyticsScreen,
                                        fragranceInsertionMethod,
                                        deviceType,
                                        appFlow
                                    )
                                    // A completed replace becomes the matching insert action for
                                    // the next screen, with REPLACE_FIRST becoming INSERT_FIRST
                                    // and anything else becoming INSERT_SECOND.
                                    val nextAction = if (action == FragranceActionEnum.REPLACE_FIRST) {
                                        FragranceActionEnum.INSERT_FIRST
                                    } else {
                                        FragranceActionEnum.INSERT_SECOND
                                    }

                                    val deviceFlowFragrance =
                                        SelectFragranceResult(
                                            action = nextAction,
                                            fragranceCode = it.fragranceVialCode,
                                            nextStep = DeviceSetupStepEnum.SAVE_AND_FINISH
                                        )

                                    _showSetFragrance.postValue(Event(deviceFlowFragrance))
                                }
                                is Fail -> {
                                    Timber.w(
                                        this@SelectFragranceViewModel,
                                        "Save new fragrance data error",
                                        res.throwable
                                    )
                                    // After the error is reported, the state returns to content so
                                    // the user can try again.
                                    handleRequestError(res.throwable)
                                    state.set(SimpleStatefulLayout.State.CONTENT.key)
                                }
                            }
                        }
                    }

                } else {
                    finishScreen()
                }
            }
        }
    }

}
