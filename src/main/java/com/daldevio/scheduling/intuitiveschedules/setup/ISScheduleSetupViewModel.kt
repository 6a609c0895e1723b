/*
 * Runs the schedule setup screen: it holds the schedule being edited inside a ContentState of a
 * state flow, loads setup data and watches network state from construction, and sends create,
 * update or delete requests through use cases. User edits go through the private
 * updateSetupEntity, which changes nothing unless the state is ContentState. saveSchedule picks
 * the legacy create, the V3 create, a local conflict shortcut or the update path from setupType
 * and remote feature flags. Each request runs as a taskManager task under a fixed key and is
 * skipped while a task with that key is running. Results reach event handler objects that are
 * handed this view model and the caller's overview callback.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import android.app.Application
import android.graphics.Color
import com.daldevio.base.analytics.SaveScheduleClicked
import com.daldevio.base.analytics.SchedulesVariant
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.entities.NoInternetConnectionException
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.toEmojiString
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.usecase.ObserveNetworkStateUseCase
import com.daldevio.scheduling.common.entity.ScheduleSetupType
import com.daldevio.scheduling.common.usecase.DeleteScheduleUseCase
import com.daldevio.scheduling.common.utility.findConflictingSchedules
import com.daldevio.scheduling.common.utility.toDiffuserSchedules
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.timeout
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.core.component.inject
import com.daldevio.scheduling.R
import unnamed.ErrorCodeMapper
import unnamed.ScheduleSetupFragranceData as FragranceInfo
import java.time.LocalTime
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds

/**
 * deviceId goes into every use case request. originalSetupEntity decides setupType, is the
 * baseline for isEdited() and supplies the schedule id for deleteSchedule.
 */
@KoinViewModel
internal class ISScheduleSetupViewModel(
    application: Application,
    @InjectedParam val deviceId: String,
    @InjectedParam internal val originalSetupEntity: ScheduleSetupEntity
) : BaseViewModel(application), Loggable {

    /**
     * Nothing in this class assigns it, so reading it before another caller does throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragranceData: Map<DiffuserBayType, FragranceInfo>
    override val domain: Domain = Domain.SCHEDULING

    var hasInitialDataLoaded = false
    override val fileName: String = "ISScheduleSetupViewModel"
    private val getInitialScheduleSetupDataUseCase: GetInitialScheduleSetupDataUseCase by inject()
    private val observeScheduleDeltasUseCase: ObserveScheduleDeltasUseCase by inject()
    private val deleteScheduleUseCase: DeleteScheduleUseCase by inject()
    private val createScheduleUseCase: ISCreateScheduleUseCase by inject()
    private val createScheduleV3UseCase: ISCreateScheduleV3UseCase by inject()
    private val updateScheduleUseCase: ISUpdateScheduleUseCase by inject()
    private val observeNetworkStateUseCase: ObserveNetworkStateUseCase by inject()
    /**
     * Assigned only in init, so it stays fixed for the lifetime of the view model.
     */
    var setupType = ScheduleSetupType.CREATE_SCHEDULE
        private set
    /**
     * createSchedule reads this right after getFreeScheduleSlotPosition returns and sends it as
     * scheduleIndex, so whatever that lookup leaves here, including the starting -1, is what the
     * request carries.
     */
    internal var freeSchedulePosition: Int = -1

    internal val _uiState = MutableStateFlow<ScheduleSetupUiState>(ScheduleSetupUiState.InitialState)
    val uiState = _uiState.asStateFlow()

    /**
     * Has no initializer, so init must assign it before anything else reads it; it holds a network
     * check taken at construction time.
     */
    var isCurrentlyOffline: Boolean

    /**
     * setupType is set before getInitialData and the network observer are launched, so those tasks
     * already see the final create or update mode.
     */
    init {
        isCurrentlyOffline = !NetworkUtility.isOnline()
        setupType =
            if (originalSetupEntity.scheduleId != null) ScheduleSetupType.UPDATE_SCHEDULE
            else ScheduleSetupType.CREATE_SCHEDULE
        getInitialData(originalSetupEntity)
        startObservingNetworkState()
    }

    /**
     * Always returns exactly FIRST_BAY and SECOND_BAY, filling a missing bay with a placeholder
     * and dropping any other key; for example, input holding only FIRST_BAY comes back with
     * SECOND_BAY mapped to the placeholder.
     */
    fun createFragranceDataWithEmptyBay(fragranceData: Map<DiffuserBayType, FragranceInfo>): Map<DiffuserBayType, FragranceInfo> {
        // The color resource is read as text and parsed by Color.parseColor, which throws
        // IllegalArgumentException if that text is not a color it accepts.
        val color = resourceProvider.getString(R.color.schedules_setup_empty_bay_fragrance_color)
        val fragranceColorName = if (FeatureFlags.Remote.isSchedulesVersion2Enabled()) {
            resourceProvider.getString(R.string.schedule_overview_no_fragrance_schedule_name)
        } else {
            resourceProvider.getString(R.string.schedule_setup_bay_fragrance_no_detected)
        }
        val emptyBayFragrance = FragranceInfo(
            name = fragranceColorName,
            brand = "",
            vialCode = "",
            placeholderColor = Color.parseColor(color),
            imageUrl = ""
        )
        return mapOf(
            DiffuserBayType.FIRST_BAY to (fragranceData[DiffuserBayType.FIRST_BAY] ?: emptyBayFragrance),
            DiffuserBayType.SECOND_BAY to (fragranceData[DiffuserBayType.SECOND_BAY] ?: emptyBayFragrance)
        )
    }
    /**
     * Legacy create path: a free slot index is looked up first, then the create request uses it.
     */
    fun createSchedule(
        scheduleSetupEntity: ScheduleSetupEntity,
        overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit,
    ) {
        if (taskManager.isRunning(CALL_TYPE_CREATE_SCHEDULE)) return
        taskManager.launch(CALL_TYPE_CREATE_SCHEDULE) {
            // Runs to completion inside the same coroutine before the request is built, so
            // freeSchedulePosition is final by the next line.
            getFreeScheduleSlotPosition()
            val createScheduleRequest = ISCreateScheduleUseCase.CreateScheduleRequest(
                deviceId = deviceId,
                scheduleIndex = freeSchedulePosition,
                scheduleSetupEntity = scheduleSetupEntity,
            )
            createScheduleUseCase.run(createScheduleRequest).collectLatest(
                CreateScheduleEventHandler(this@ISScheduleSetupViewModel, overviewScheduleUpdateData, scheduleSetupEntity)::handleEvent
            )
        }
    }

    /**
     * Shares the CALL_TYPE_CREATE_SCHEDULE key with createSchedule, so a running create on either
     * path blocks the other. No slot lookup happens here; the request carries only the device and
     * entity.
     */
    fun createScheduleV3(
        scheduleSetupEntity: ScheduleSetupEntity,
        overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit,
    ) {
        if (taskManager.isRunning(CALL_TYPE_CREATE_SCHEDULE)) return
        taskManager.launch(CALL_TYPE_CREATE_SCHEDULE) {
            val request = ISCreateScheduleV3UseCase.CreateScheduleV3Request(
                deviceId = deviceId,
                scheduleSetupEntity = scheduleSetupEntity,
            )
            createScheduleV3UseCase.run(request).collectLatest(
                CreateScheduleV3EventHandler(
                    this@ISScheduleSetupViewModel,
                    overviewScheduleUpdateData,
                    scheduleSetupEntity
                )::handleEvent
            )
        }
    }

    /**
     * Reruns the initial data use case only to fill freeSchedulePosition. timeout fails the flow
     * when no item arrives within 6000 ms, take(2) stops after two items, and catch passes any
     * failure, timeouts included, to FreeScheduleSlotCompletion together with the flag the
     * collector also writes.
     */
    private suspend fun getFreeScheduleSlotPosition() {
        val request = GetInitialScheduleSetupDataUseCase.InitialSetupRequest(deviceId)
        // Shared between the error handler and the collector
        val isFlowEmpty = Ref.BooleanRef()
        getInitialScheduleSetupDataUseCase.run(request)
            .timeout(FREE_SLOT_TIMEOUT.milliseconds)
            .take(2)
            .catch { FreeScheduleSlotCompletion(isFlowEmpty).handleCompletion(this, it) }
            .collect(SetupDataFlowCollector(isFlowEmpty, this))
    }

    /**
     * The callback fires only while the state is ContentState; in any other state the update is
     * dropped.
     */
    private fun handleOverviewScheduleUpdateData(
        overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit,
        scheduleDataUpdateType: OverviewScheduleUpdate,
    ) {
        (_uiState.value as? ScheduleSetupUiState.ContentState)?.scheduleSetupEntity
            ?.let { overviewScheduleUpdateData.invoke(it, scheduleDataUpdateType) }
    }

    /**
     * Picks a message in this order: REST error with info goes to handleRestErrorInfo; REST error
     * without info gives the mapped message, or the no-internet message if the device is offline
     * at this moment; anything else shows the exception's own message.
     */
    fun handleRequestError(e: Throwable, failedMethod: () -> Unit = {}) {
        if (ErrorCodeMapper.isRestError(e)) {
            if (ErrorCodeMapper.hasRestErrorInfo(e, resourceProvider, passEmptyMessage = true)) {
                val restErrorInfo = ErrorCodeMapper.getRestErrorInfo(
                    e,
                    resourceProvider,
                    passEmptyMessage = true
                )
                handleRestErrorInfo(restErrorInfo)
            } else {
                if (NetworkUtility.isOnline()) {
                    handleError(ErrorCodeMapper.getErrorMessage(e, resourceProvider))
                } else {
                    handleError(
                        ErrorCodeMapper.getErrorMessage(
                            NoInternetConnectionException(),
                            resourceProvider
                        )
                    )
                }
            }
        } else {
            handleError(e.message)
        }
        // ContentState keeps its data but stops loading and stores failedMethod as the retry
        // action; ErrorState is left as is; any other state throws out of update to the caller.
        // Because the default failedMethod is non-null, resetErrorState can always clear the error
        // set here.
        _uiState.update {
            when (it) {
                is ScheduleSetupUiState.ContentState -> it.copy(
                    isLoading = false,
                    hasError = true,
                    onRetry = failedMethod
                )

                is ScheduleSetupUiState.ErrorState -> it
                else -> throw IllegalStateException("Screen is in invalid state: $it")
            }
        }
    }

    /**
     * The overview callback is skipped only for ScheduleConflicts. null conflicts mean success and
     * switch to SavedState; any non-null value keeps the screen on ContentState showing those
     * conflicts with the edited flag cleared.
     */
    fun handleSaveScheduleResponse(
        setupConflicts: ScheduleSetupConflicts?,
        overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit,
        scheduleDataUpdateType: OverviewScheduleUpdate,
    ) {
        if (setupConflicts !is ScheduleSetupConflicts.ScheduleConflicts) {
            handleOverviewScheduleUpdateData(overviewScheduleUpdateData, scheduleDataUpdateType)
        }
        if (setupConflicts == null) {
            _uiState.update { ScheduleSetupUiState.SavedState }
        } else {
            (_uiState.value as? ScheduleSetupUiState.ContentState)?.let { contentState ->
                _uiState.update {
                    contentState.copy(
                        isEdited = false,
                        isLoading = false,
                        conflicts = setupConflicts
                    )
                }
            }
        }
    }

    /**
     * Unlike handleSaveScheduleResponse, it ignores any conflicts and always ends in SavedState.
     */
    fun handleSaveUpdateDeleteScheduleV3Response() {
        _uiState.update { ScheduleSetupUiState.SavedState }
    }

    /**
     * With the output of createFragranceDataWithEmptyBay both bays are keys, so bayType comes back
     * unchanged; an empty map makes first() throw NoSuchElementException.
     */
    fun resolvePreselectedBay(bayType: DiffuserBayType, fragranceData: Map<DiffuserBayType, FragranceInfo>): DiffuserBayType {
        return if (fragranceData.containsKey(bayType)) {
            bayType
        } else {
            fragranceData.keys.first()
        }
    }

    /**
     * Example: in create mode with the V2 M2 flag on, the gesture haptics flag on and conflict ids
     * ["a"], no request is sent; with the same flags and no ids, createScheduleV3 runs; with the
     * V2 M2 flag off, createSchedule runs; in update mode updateSchedule runs whatever the flags.
     */
    fun saveSchedule(
        scheduleSetupEntity: ScheduleSetupEntity,
        appFlow: AnalyticsAppFlow,
        overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit,
        scheduleConflictIds: List<String> = emptyList(),
        scheduleDiffuserConflict: List<DiffuserSchedule> = emptyList()
    ) {
        // Only the name is trimmed, and a null name stays null; the analytics event below is
        // logged before any branch, so it is recorded even when a request is later skipped.
        val scheduleSetupEntityWithTrimmedName = scheduleSetupEntity.copy(name = scheduleSetupEntity.name?.trim())
        logEvent(
            SaveScheduleClicked(
                deviceId = deviceId,
                appFlow = appFlow,
                variant = SchedulesVariant.INTUITIVE_V1,

            )
        )
        if (setupType == ScheduleSetupType.CREATE_SCHEDULE) {
            if (FeatureFlags.Remote.isSchedulesVersion2M2Enabled) {
                // This branch never reaches a use case: the overview gets Created with id "0" plus
                // the known conflicts, and the screen moves straight to SavedState.
                if (FeatureFlags.Remote.isGestureHapticsScheduleEnabled && scheduleConflictIds.isNotEmpty()) {
                    overviewScheduleUpdateData.invoke(
                        scheduleSetupEntityWithTrimmedName,
                        OverviewScheduleUpdate.Created("0", scheduleConflictIds, scheduleDiffuserConflict)
                    )
                    handleSaveUpdateDeleteScheduleV3Response()
                } else {
                    createScheduleV3(
                        scheduleSetupEntity = scheduleSetupEntityWithTrimmedName,
                        overviewScheduleUpdateData = overviewScheduleUpdateData
                    )
                }
            } else {
                createSchedule(
                    scheduleSetupEntity = scheduleSetupEntityWithTrimmedName,
                    overviewScheduleUpdateData = overviewScheduleUpdateData
                )
            }
        } else {
            // scheduleDiffuserConflict is not passed on, so only the conflict ids reach the update
            // path.
            updateSchedule(
                scheduleSetupEntity = scheduleSetupEntityWithTrimmedName,
                overviewScheduleUpdateData = overviewScheduleUpdateData,
                scheduleConflictIds = scheduleConflictIds
            )
        }
    }


    /**
     * collectLatest cancels the handler still working on an older network event as soon as a newer
     * one arrives.
     */
    private fun startObservingNetworkState() {
        if (taskManager.isRunning(CALL_TYPE_OBSERVE_NETWORK)) return
        taskManager.launch(CALL_TYPE_OBSERVE_NETWORK) {
            observeNetworkStateUseCase.run(ObserveNetworkStateUseCase.NetworkStateRequest())
                .collectLatest(NetworkStateEventHandler(this@ISScheduleSetupViewModel)::handle)
        }
    }

    /**
     * Guarded by its own key, so an update can run alongside a create; each event goes to
     * handleUpdateScheduleEvent with the same callback, entity and conflict ids.
     */
    fun updateSchedule(
        scheduleSetupEntity: ScheduleSetupEntity,
        overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit,
        scheduleConflictIds: List<String>
    ) {
        if (taskManager.isRunning(CALL_TYPE_UPDATE_SCHEDULE)) return
        taskManager.launch(CALL_TYPE_UPDATE_SCHEDULE) {
            val updateScheduleRequest = ISUpdateScheduleUseCase.UpdateScheduleRequestValues(
                deviceId,
                scheduleSetupEntity,
            )
            updateScheduleUseCase.run(updateScheduleRequest).collectLatest(
                { handleUpdateScheduleEvent(it, overviewScheduleUpdateData, scheduleSetupEntity, scheduleConflictIds) }
            )
        }
    }

    /**
     * The !! throws NullPointerException inside the launched task when the original entity has no
     * scheduleId, which is the case whenever setupType is CREATE_SCHEDULE.
     */
    fun deleteSchedule(overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit) {
        if (taskManager.isRunning(CALL_TYPE_DELETE_SCHEDULE)) return
        taskManager.launch(CALL_TYPE_DELETE_SCHEDULE) {
            val deleteScheduleRequest =
                DeleteScheduleUseCase.Request(deviceId, originalSetupEntity.scheduleId!!)
            deleteScheduleUseCase.run(deleteScheduleRequest)
                .collectLatest(DeleteScheduleEventHandler(this@ISScheduleSetupViewModel, overviewScheduleUpdateData)::handleEvent)
        }
    }

    /**
     * Launched without a key, so each call starts another collection and nothing blocks
     * duplicates; init calls it once.
     */
    fun getInitialData(scheduleSetupEntity: ScheduleSetupEntity) {
        taskManager.launch {
            val initialSetupRequest = GetInitialScheduleSetupDataUseCase.InitialSetupRequest(deviceId)
            getInitialScheduleSetupDataUseCase.run(initialSetupRequest).collectLatest(
                InitialDataEventHandler(this@ISScheduleSetupViewModel, scheduleSetupEntity)::handle
            )
        }
    }

    /**
     * Compares the current entity against the original using equals, so editing a value and then
     * restoring it reads as unchanged; this is separate from the isEdited flag inside
     * ContentState. Any state other than ContentState returns false.
     */
    fun isEdited(): Boolean {
        return _uiState.value.let {
            it is ScheduleSetupUiState.ContentState && originalSetupEntity != it.scheduleSetupEntity
        }
    }

    /**
     * Clears the error only when a retry action is also stored, which handleRequestError always
     * does.
     */
    fun resetErrorState() {
        (_uiState.value as? ScheduleSetupUiState.ContentState)?.let { contentState ->
            if (contentState.hasError && contentState.onRetry != null) {
                _uiState.update {
                    contentState.copy(hasError = false, onRetry = null)
                }
            }
        }
    }

    fun resetUIState() {
        _uiState.update { ScheduleSetupUiState.ResetState }
    }

    /**
     * Outside ContentState any state, including SavedState or ErrorState, is replaced by
     * InitialState.
     */
    fun showLoadingState() {
        _uiState.update {
            if (it is ScheduleSetupUiState.ContentState) it.copy(isLoading = true, hasError = false, onRetry = null)
            else ScheduleSetupUiState.InitialState
        }
    }

    /**
     * The task key includes deviceId, so each device gets one observer; only Value events pass the
     * filter and every other event kind is dropped.
     */
    fun startObservingScheduleDeltas(
        overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit,
    ) {
        val taskId = CALL_TYPE_SCHEDULE_DELTAS + deviceId
        if (taskManager.isRunning(taskId)) return
        taskManager.launch(taskId) {
            observeScheduleDeltasUseCase.run(ObserveScheduleDeltasUseCase.Request(deviceId))
                .filterIsInstance<Value<ObserveScheduleDeltasUseCase.Response>>()
                .map { it.responseValues }
                .collect(
                    ScheduleDeltasCollector(
                        this@ISScheduleSetupViewModel,
                        overviewScheduleUpdateData
                    )
                )
        }
    }

    /**
     * Disposes every task, including the network and delta observers; after this their isRunning
     * guards no longer block a restart.
     */
    fun stopObservation() {
        taskManager.disposeAllGracefully()
    }

    fun updateFragranceIntensity(intensity: FragranceIntensity) {
        updateSetupEntity { old ->
            old.copy(intensity = intensity)
        }
    }

    fun updateLightSettings(lightSettings: DiffuserLightSettings) {
        updateSetupEntity { old ->
            old.copy(lightSettings = lightSettings)
        }
    }

    fun updateName(scheduleName: EmojiString) {
        // Newlines are removed, not replaced, so "Morning\nWalk" becomes "MorningWalk".
        val name = scheduleName.value.replace("\n", "").toEmojiString()
        updateSetupEntity { old ->
            old.copy(name = name)
        }
    }

    /**
     * Unlike updateName, the name is stored as given, newlines included, and only when
     * shouldUpdateName is true.
     */
    fun updateNameGestureSchedule(scheduleName: EmojiString, shouldUpdateName: Boolean) {
        if (shouldUpdateName) {
            updateSetupEntity { old ->
                old.copy(name = scheduleName)
            }
        }
    }

    fun updateScheduleDays(days: List<Int>) {
        updateSetupEntity { old ->
            old.copy(days = days)
        }
    }

    fun updateSelectedBay(bayType: DiffuserBayType) {
        updateSetupEntity { old ->
            old.copy(bayType = bayType)
        }
    }

    /**
     * Replaces the entity without setting isEdited, unlike the private overload that the field
     * setters use.
     */
    fun updateSetupEntity(newScheduleSetupEntity: ScheduleSetupEntity) {
        _uiState.update {
            if (it is ScheduleSetupUiState.ContentState) {
                it.copy(scheduleSetupEntity = newScheduleSetupEntity)
            } else it
        }
    }

    /**
     * Every setter routes through this; outside ContentState the change is dropped, and inside it
     * the edited flag is set to true.
     */
    private fun updateSetupEntity(generator: (ScheduleSetupEntity) -> ScheduleSetupEntity) {
        _uiState.update {
            if (it is ScheduleSetupUiState.ContentState) {
                it.copy(
                    scheduleSetupEntity = generator(it.scheduleSetupEntity),
                    isEdited = true,
                )
            } else it
        }
    }

    fun updateTime(startTime: LocalTime, endTime: LocalTime) {
        updateSetupEntity { old ->
            old.copy(startTime = startTime, endTime = endTime)
        }
    }

    /**
     * Runs locally with no request; in ContentState it always stores a ScheduleConflicts result,
     * even an empty list, and clears the edited and loading flags.
     */
    fun validateForConflictingSchedules(
        allSchedulesList: List<ScheduleItem>,
        scheduleSetupEntity: ScheduleSetupEntity,
    ) {
        val currentSchedule = scheduleSetupEntity.toDiffuserSchedule()
        val otherSchedules = allSchedulesList.toDiffuserSchedules()

        val conflictingSchedules = currentSchedule.findConflictingSchedules(otherSchedules)

        // Both branches produce a List; the conversion exists only to change the collection type.
        val conflictingScheduleList = if (conflictingSchedules.isEmpty()) emptyList()
        else conflictingSchedules.toList()

        (_uiState.value as? ScheduleSetupUiState.ContentState)?.let { contentState ->
            _uiState.update {
                contentState.copy(
                    isEdited = false,
                    isLoading = false,
                    conflicts = ScheduleSetupConflicts.ScheduleConflicts(
                        conflictingScheduleList
                    )
                )
            }
        }
    }

    /**
     * Task keys for taskManager; the delta key gets deviceId appended at use.
     */
    companion object {
        private const val CALL_TYPE_CREATE_SCHEDULE = "com.daldevio.android.call_type.create_schedule"
        private const val CALL_TYPE_DELETE_SCHEDULE = "com.daldevio.android.call_type.delete_schedule"
        private const val CALL_TYPE_UPDATE_SCHEDULE = "com.daldevio.android.call_type.update_schedule"
        private const val CALL_TYPE_OBSERVE_NETWORK = "com.daldevio.android.call_type.observe_network_ISScheduleSetup"
        private const val CALL_TYPE_SCHEDULE_DELTAS = "com.daldevio.android.call_type.observe_schedule_deltas"
        /**
         * 3000 * 2 gives a 6000 ms window for each item of the free slot lookup.
         */
        private const val FREE_SLOT_TIMEOUT: Long = 3000 * 2L
    }
}
