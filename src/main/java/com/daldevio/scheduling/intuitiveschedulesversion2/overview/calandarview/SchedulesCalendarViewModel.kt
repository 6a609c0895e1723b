/*
 * Holds the calendar screen's state in a single CalendarUiState flow and turns calendar edits into
 * schedule update, create and delete calls. Most public setters copy one field into that state.
 * checkUpdateScheduleFlow is the entry point for an edit and stores the conflicting schedules in
 * two private lists. updateMultiScheduleBlock, updateSingleScheduleBlock,
 * onUpdateScheduleSingleBlock and getScheduleEvent read those lists, so they depend on
 * checkUpdateScheduleFlow having filled them first, and resetUiState clears them. Network results
 * and staged local changes both go to the caller through the overviewScheduleUpdateData callback.
 * Per-device scroll positions are kept in Preferences, with ScheduleScrollBus checked first when
 * reading.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import com.daldevio.base.entities.DeviceScheduleScroll
import com.daldevio.base.entities.NoInternetConnectionException
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.toEmojiString
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.utility.DeviceScheduleDaysEnum
import com.daldevio.scheduling.common.usecase.DeleteScheduleUseCase
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem
import com.daldevio.scheduling.intuitiveschedules.setup.ISCreateScheduleV3UseCase
import com.daldevio.scheduling.intuitiveschedules.setup.ISUpdateScheduleUseCase
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import timber.log.Timber
import unnamed.CalendarEventUiInfo
import unnamed.CalendarScheduleEvent
import unnamed.CalendarUiState
import unnamed.ScheduleScrollBus
import unnamed.ScheduleSetupItemChange
import unnamed.ErrorCodeMapper.getErrorMessage
import unnamed.ErrorCodeMapper.getRestErrorInfo
import unnamed.ErrorCodeMapper.hasRestErrorInfo
import unnamed.ErrorCodeMapper.isRestError
import com.daldevio.scheduling.intuitiveschedules.setup.toScheduleSetupEntity
import com.daldevio.scheduling.intuitiveschedules.setup.toScheduleSetupEntityWithId
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

/**
 * Created through Koin. The screen calls the setters, so every field of uiState can also change
 * from outside this class.
 */
@KoinViewModel
class SchedulesCalendarViewModel(
    application: Application,
) : BaseViewModel(application), Loggable {

    /**
     * Gives the Loggable logging extensions their tag, because every Timber call below passes this
     * view model as its first argument.
     */
    override val domain: Domain = Domain.SCHEDULING
    override val fileName: String = "SchedulesCalendarViewModel"

    /**
     * These use cases and Preferences come from Koin's inject(), which resolves them lazily the
     * first time each property is used.
     */
    private val deleteScheduleUseCase: DeleteScheduleUseCase by inject()
    private val updateScheduleUseCase: ISUpdateScheduleUseCase by inject()
    private val createScheduleV3UseCase: ISCreateScheduleV3UseCase by inject()
    private val preferences: Preferences by inject()

    /**
     * Only this class writes _uiState. Observers get uiState, the read-only view, and each update
     * replaces the state with a copy.
     */
    private val _uiState = MutableStateFlow(CalendarUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * Ids of the conflicting schedules. mapNotNull skips schedules with a null scheduleId, so this
     * list can be shorter than scheduleConflict.
     */
    private var scheduleConflictIds = mutableStateOf<List<String>>(emptyList())
    /**
     * The conflicting schedules of the current edit. getScheduleEvent may narrow this list, and
     * resetUiState empties it.
     */
    private var scheduleConflict = mutableStateOf<List<DiffuserSchedule>>(emptyList())

    fun updateAllSchedules(allSchedules: List<ScheduleItem>) {
        _uiState.update { 
            it.copy(allSchedules = allSchedules)
        }
    }

    fun updateUiState(calendarEventUiInfo: CalendarEventUiInfo?) {
        _uiState.update {
            it.copy(calendarEventUiInfo = calendarEventUiInfo)
        }
    }

    fun updateEventScheduleToUndo(eventScheduleToUndo: ScheduleSetupEntity?){
        _uiState.update { it.copy(eventScheduleToUndo = eventScheduleToUndo) }
    }

    fun updateExistingEventScheduleToUndo(existingEventScheduleToUndo: ScheduleSetupEntity?){
        _uiState.update { it.copy(existingEventScheduleToUndo = existingEventScheduleToUndo) }
    }

    fun updateDraggingEvent(isDraggingEvent: Boolean) {
        _uiState.update { it.copy(isDraggingEvent = isDraggingEvent) }
    }

    fun updateEventEditModeUiInfo(calendarEventUiInfo: CalendarEventUiInfo?) {
        _uiState.update { it.copy(eventEditModeUiInfo = calendarEventUiInfo) }
    }

    fun updateEventEditModeMultiBlocks(calendarEventEditModeMultiBlocks: CalendarEventUiInfo?) {
        // A value is stored only when the schedule covers more than one day. For example, days [0,
        // 2] is stored, while days [3] or a null argument is ignored and the previous value stays
        // as it was.
        if ((calendarEventEditModeMultiBlocks?.scheduleItem?.scheduleEntity?.days?.size ?: 0) > 1) {
            _uiState.update { it.copy(calendarEventEditModeMultiBlocks = calendarEventEditModeMultiBlocks) }
        }
    }

    fun updateShowBottomSheetLimitSchedule(shouldShowBottomSheetLimitSchedule: Boolean) {
        _uiState.update { it.copy(showBottomSheetLimitSchedule = shouldShowBottomSheetLimitSchedule) }
    }

    fun updateShowOnLongPressBottomSheetLimitSchedule(shouldShowOnLongPressBottomSheetLimitSchedule: Boolean) {
        _uiState.update { it.copy(showOnLongPressBottomSheetLimitSchedule = shouldShowOnLongPressBottomSheetLimitSchedule) }
    }

    fun updateEditMode(isEnableEditMode: Boolean) {
        _uiState.update { it.copy(isEditMode = isEnableEditMode) }
    }

    fun updateSelectedSchedule(selectedSchedule: ScheduleItem?){
        _uiState.update { it.copy(selectedSchedule = selectedSchedule) }
    }

    fun updateUnSavedScheduleSetup(unSavedScheduleSetup: ScheduleSetupItemChange?){
        _uiState.update { it.copy(unSavedScheduleSetup = unSavedScheduleSetup) }
    }

    fun updateShowSnackbar(shouldShowSnackbar: Boolean){
        _uiState.update { it.copy(showSnackbar = shouldShowSnackbar) }
    }

    fun updateShowBottomSheetMultiBlocksSchedules(shouldShowBottomSheetMultiBlocksSchedules: Boolean) {
        _uiState.update { it.copy(showBottomSheetMultiBlocksSchedules = shouldShowBottomSheetMultiBlocksSchedules) }
    }

    /**
     * Handles a multi-day edit that changes all its days together. Without conflicts it sends a
     * real update and resets the state. With conflicts it makes no network call: it reports the
     * change and its conflict ids through the callback, stages undo data and leaves edit mode.
     */
    fun updateMultiScheduleBlock(overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit, deviceId: String) {
        val calendarEventEditModeMultiBlocks = _uiState.value.calendarEventEditModeMultiBlocks
        val scheduleSetupEntity = calendarEventEditModeMultiBlocks?.scheduleItem?.scheduleEntity?.toScheduleSetupEntity()

        // If the list is empty but the entity is null, updatedSchedule does nothing, yet
        // resetUiState still clears the state.
        if (scheduleConflict.value.isEmpty()){
            updatedSchedule(scheduleSetupEntity, deviceId, overviewScheduleUpdateData)
            resetUiState()
        } else if (scheduleSetupEntity != null) {
            // A null scheduleId is reported as an empty string.
            overviewScheduleUpdateData(scheduleSetupEntity, OverviewScheduleUpdate.ScheduleUpdateDetails(scheduleSetupEntity.scheduleId ?: "", scheduleConflictIds.value))
            updateListScheduleToUndo(scheduleConflict.value, scheduleSetupEntity)
            updateScheduleSetupEntityToUpdate(scheduleSetupEntity)
            updateUnSavedScheduleSetup(null)
            updateEventEditModeUiInfo(null)
            updateEditMode(false)
        }
    }

    fun updateListScheduleToUndo(
        listConflictsScheduleToUndo: List<DiffuserSchedule>,
        eventScheduleToUndo: ScheduleSetupEntity?
    ) {
        _uiState.update { it.copy(eventScheduleToUndo = eventScheduleToUndo, listConflictsScheduleToUndo = listConflictsScheduleToUndo) }
    }

    fun updateChangeSingleBlock(isChangeSingleBlock: Boolean) {
        _uiState.update { it.copy(isChangeSingleBlock = isChangeSingleBlock) }
    }

    fun updateScheduleEntity(scheduleEntity: DiffuserSchedule?) {
        _uiState.update { it.copy(scheduleEntity = scheduleEntity) }
    }

    fun updateScheduleToRemove(scheduleToRemove: ScheduleSetupEntity?) {
        _uiState.update { it.copy(scheduleToRemove = scheduleToRemove) }
    }

    /**
     * Splits a multi-day schedule around the clicked day. Example: days [0, 2, 4] with ordinal 2
     * clicked gives daysToKeep [2] and daysToRemove [0, 4]. The setup entity is built from
     * eventScheduleToCompare and given daysToRemove.
     */
    private fun getScheduleEvent(diffuserSchedule: DiffuserSchedule?) : CalendarScheduleEvent?{
        // If no day was clicked, day ordinal 0 is used.
        val currentDay = _uiState.value.calendarDayEventClick?.ordinal ?: 0
        val daysToKeep = listOf(currentDay)
        val daysToRemove = diffuserSchedule?.days?.filter { it != currentDay }

        val schedule = _uiState.value.eventScheduleToCompare
        // Returns null when either eventScheduleToCompare or the argument is null. In that case
        // the conflict list is left as it is.
        return if (schedule != null && diffuserSchedule != null) {
            // Side effect: it keeps only the conflicts for which isOverlapping(it, currentDay) is
            // true, so later reads of scheduleConflict see only clashes on the clicked day.
            scheduleConflict.value = scheduleConflict.value.filter {
                diffuserSchedule.isOverlapping(it, currentDay)
            }

            CalendarScheduleEvent(
                scheduleSetupEntity = schedule.toScheduleSetupEntity(daysToRemove),
                dayIndices = daysToKeep,
                dayText = (diffuserSchedule.scheduleName?.value + " 2").toEmojiString()
            )
        } else null
    }

    /**
     * Changes one day of a multi-day schedule by cutting that day out into a new schedule. This
     * runs in viewModelScope, so the callbacks run after this call has returned.
     */
    fun updateSingleScheduleBlock(overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit, deviceId: String) {
        viewModelScope.launch {
            val numberSchedules = _uiState.value.allSchedules.size
            // Limit of schedules reached
            if (numberSchedules >= 10) {
                updateShowBottomSheetLimitSchedule(true)
            } else {
                val calendarEventEditModeMultiBlocks =
                    _uiState.value.calendarEventEditModeMultiBlocks
                val schedule = calendarEventEditModeMultiBlocks?.scheduleItem?.scheduleEntity
                val scheduleEvent = getScheduleEvent(schedule)

                // If getScheduleEvent returned null, nothing is sent and the state is not reset.
                scheduleEvent?.let {
                    // Conflicts on the clicked day: the split is only staged. The stored
                    // scheduleEntity and isChangeSingleBlock let onUpdateScheduleSingleBlock
                    // finish it later.
                    if (scheduleConflict.value.isNotEmpty()) {
                        updateScheduleEntity(schedule)
                        updateChangeSingleBlock(true)
                        overviewScheduleUpdateData(
                            scheduleEvent.scheduleSetupEntity,
                            OverviewScheduleUpdate.ScheduleUpdateDetails(
                                scheduleEvent.scheduleSetupEntity?.scheduleId ?: "",
                                scheduleConflictIds.value
                            )
                        )
                        // schedule cannot be null here, because getScheduleEvent returns non-null
                        // only for a non-null argument. The single-day block gets the placeholder
                        // id "0".
                        val scheduleToRemove =
                            schedule?.toScheduleSetupEntityWithId(
                                scheduleEvent.dayIndices,
                                scheduleEvent.dayText,
                                "0"
                            ) ?: return@launch

                        // Reports the cut-out block as created with id "0". This matches the
                        // fallback id that createSchedule uses.
                        overviewScheduleUpdateData(scheduleToRemove, OverviewScheduleUpdate.Created("0"))
                        updateListScheduleToUndo(scheduleConflict.value, schedule.toScheduleSetupEntity())
                        updateScheduleToRemove(scheduleToRemove)
                        updateUnSavedScheduleSetup(null)
                        updateEventEditModeUiInfo(null)
                        updateEditMode(false)
                    } else {
                        // No conflicts: first shrink the original to the remaining days, then
                        // create the single-day block.
                        updatedSchedule(
                            scheduleEvent.scheduleSetupEntity,
                            deviceId,
                            overviewScheduleUpdateData
                        )
                        // A fixed 80 ms pause between starting the update and starting the create.
                        delay(80.milliseconds)
                        val scheduleEntity =
                            schedule?.toScheduleSetupEntity(
                                scheduleEvent.dayIndices,
                                scheduleEvent.dayText
                            )
                        createSchedule(
                            scheduleSetupEntity = scheduleEntity,
                            overviewScheduleUpdateData,
                            deviceId
                        )
                        resetUiState()
                    }
                }
            }
        }
    }

    /**
     * Finishes a split that updateSingleScheduleBlock staged. It uses the scheduleEntity stored
     * there and recomputes the event, which narrows scheduleConflict again. Unlike the direct
     * path, there is no delay and no resetUiState.
     */
    fun onUpdateScheduleSingleBlock(deviceId: String, overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit) {
        val schedule = _uiState.value.scheduleEntity
        val scheduleEvent = getScheduleEvent(schedule)

        // If the event is null, the entity passed in is null and updatedSchedule sends nothing.
        updatedSchedule(
            scheduleEvent?.scheduleSetupEntity,
            deviceId,
            overviewScheduleUpdateData
        )
        createSchedule(
            scheduleSetupEntity = schedule?.toScheduleSetupEntity(
                scheduleEvent?.dayIndices,
                scheduleEvent?.dayText
            ),
            overviewScheduleUpdateData,
            deviceId
        )
    }

    /**
     * Local only: the schedule is reported as deleted and kept for undo, and the snackbar is
     * shown. The server delete is done separately by deleteSchedule.
     */
    fun onDeleteSchedule(originalSetupEntity: ScheduleSetupEntity, overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit) {
        overviewScheduleUpdateData(originalSetupEntity, OverviewScheduleUpdate.Deleted(originalSetupEntity.scheduleId ?: ""))
        updateEventScheduleToUndo(originalSetupEntity)
        updateEditMode(false)
        updateEventEditModeUiInfo(null)
        updateShowSnackbar(true)
        updateSelectedSchedule(null)
        updateUnSavedScheduleSetup(null)
    }

    fun updateScheduleSetupEntityToUpdate(scheduleSetupEntity: ScheduleSetupEntity?) {
        _uiState.update { it.copy(scheduleSetupEntityToUpdate = scheduleSetupEntity) }
    }

    fun updateEventScheduleToCompare(eventScheduleToCompare: DiffuserSchedule?) {
        _uiState.update { it.copy(eventScheduleToCompare = eventScheduleToCompare) }
    }

    fun updateCalendarDayEventClick(calendarDayEventClick: DeviceScheduleDaysEnum?) {
        _uiState.update { it.copy(calendarDayEventClick = calendarDayEventClick) }
    }

    /**
     * Entry point after an edit. If the edit matches the original, nothing changed and the state
     * is reset. Otherwise the conflicts are stored, and the next step depends on the number of
     * days and on whether there are conflicts.
     */
    fun checkUpdateScheduleFlow(scheduleConflicts: List<DiffuserSchedule>?, scheduleSetupEntity: ScheduleSetupEntity, overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit, deviceId: String) {
        val schedule = _uiState.value.eventScheduleToCompare
        val scheduleToCompare = if (schedule != null){
            schedule.toScheduleSetupEntity()
        } else null

        // Compared with ==. A null eventScheduleToCompare never matches, because
        // scheduleSetupEntity is non-null.
        if (scheduleSetupEntity == scheduleToCompare){
            resetUiState()
        } else {
            scheduleConflict.value = scheduleConflicts ?: emptyList()
            scheduleConflictIds.value = scheduleConflicts?.mapNotNull { schedule -> schedule.scheduleId }
                ?: emptyList()

            // For multi-day edits the decision is left to the user through the sheet, which leads
            // to updateMultiScheduleBlock or updateSingleScheduleBlock.
            if (scheduleSetupEntity.days.size > 1) {
                updateShowBottomSheetMultiBlocksSchedules(true)
            } else {
                if (scheduleConflicts.isNullOrEmpty()) {
                    updatedSchedule(scheduleSetupEntity, deviceId, overviewScheduleUpdateData)
                    resetUiState()
                } else {
                    // Single day with conflicts: nothing is sent. For example, conflicts [A, B]
                    // give ScheduleUpdateDetails(id, [A.id, B.id], [A, B]), and the edit is staged
                    // as scheduleSetupEntityToUpdate with the conflicts kept for undo.
                    overviewScheduleUpdateData(
                        scheduleSetupEntity,
                        OverviewScheduleUpdate.ScheduleUpdateDetails(
                            scheduleSetupEntity.scheduleId ?: "",
                            scheduleConflictIds.value,
                            scheduleConflict.value
                        )
                    )
                    updateScheduleSetupEntityToUpdate(scheduleSetupEntity)
                    updateListScheduleToUndo(scheduleConflicts, scheduleSetupEntity)
                    updateUnSavedScheduleSetup(null)
                    updateEventEditModeUiInfo(null)
                    updateEditMode(false)
                }
            }
        }
    }

    /**
     * Sends the update through taskManager.executeSafely. If the entity is null, nothing is sent.
     * InProgress is ignored, Fail is logged and passed to handleRequestError, and only Value calls
     * the callback.
     */
    fun updatedSchedule(scheduleSetupEntity: ScheduleSetupEntity? , deviceId: String, overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit) {
        scheduleSetupEntity?.let {
            taskManager.executeSafely(
                "com.daldevio.android.call_type.update_schedule",
                block = {
                    val updateScheduleRequestValues =
                        ISUpdateScheduleUseCase.UpdateScheduleRequestValues(deviceId, scheduleSetupEntity)
                    updateScheduleUseCase.run(updateScheduleRequestValues).collectLatest {
                        when (it) {
                            is Fail -> {
                                Timber.e(
                                    this@SchedulesCalendarViewModel,
                                    message = "Update schedule error",
                                    t = it.throwable
                                )
                                handleRequestError(it.throwable)
                            }
                            is InProgress -> {} // no-op
                            is Value -> {
                                val scheduleId = scheduleSetupEntity.scheduleId ?: ""
                                Timber.i(
                                    this@SchedulesCalendarViewModel,
                                    message = "Schedule updated",
                                    functionName = "updateSchedule",
                                    args = *arrayOf(mapOf("schedule_id" to scheduleId))
                                )
                                // scheduleConflictIds is read when the Value arrives, so it holds
                                // whatever the state has at that time. That can be an empty list
                                // after resetUiState.
                                overviewScheduleUpdateData(scheduleSetupEntity, OverviewScheduleUpdate.ScheduleUpdateDetails(scheduleId, scheduleConflictIds.value))
                            }
                        }
                    }
                })
        }
    }

    /**
     * The null check is inside the block, so executeSafely is still called for a null entity, but
     * no request is made.
     */
    fun createSchedule(scheduleSetupEntity: ScheduleSetupEntity?, overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit, deviceId: String) {
        taskManager.executeSafely(
            "com.daldevio.android.call_type.create_schedule",
            block = {
                scheduleSetupEntity?.let {
                    val request = ISCreateScheduleV3UseCase.CreateScheduleV3Request(
                        deviceId = deviceId,
                        scheduleSetupEntity = it
                    )
                    createScheduleV3UseCase.run(request).collectLatest { response ->
                        when(response) {
                            is Fail -> {
                                Timber.e(
                                    this@SchedulesCalendarViewModel,
                                    message = "Create schedule error",
                                    t = response.throwable
                                )
                                handleRequestError(response.throwable)
                            }
                            is InProgress -> {} // no-op
                            is Value -> {
                                // Uses the id the server returns, or "0" if it is null. The
                                // callback gets the entity that was sent, not the server's
                                // schedule.
                                val scheduleId = response.responseValues.diffuserSchedule.scheduleId ?: "0"
                                Timber.i(
                                    this@SchedulesCalendarViewModel,
                                    message = "Schedule created",
                                    functionName = "createSchedule",
                                    args = *arrayOf(mapOf("schedule_id" to scheduleId))
                                )
                                overviewScheduleUpdateData(it, OverviewScheduleUpdate.Created(scheduleId))
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Saves one device's scroll position into the list kept in preferences. A null input returns
     * without writing anything.
     */
    fun setDeviceSchedulesScrollPosition(deviceScheduleScroll: DeviceScheduleScroll?){
        viewModelScope.launch {
            val deviceSchedules = mutableListOf<DeviceScheduleScroll>()
            val deviceSchedulesScrollPosition = preferences.deviceSchedulesScrollPosition ?: emptyList()

            when {
                deviceScheduleScroll == null -> return@launch

                // Known device: its entry is replaced in place and the order is kept. For example,
                // stored [(A,10f),(B,5f)] with input (B,7f) becomes [(A,10f),(B,7f)].
                // isDeviceEnterSchedule reads preferences again.
                deviceSchedulesScrollPosition.isNotEmpty() && isDeviceEnterSchedule(deviceScheduleScroll.deviceId) -> {
                    deviceSchedules.addAll(deviceSchedulesScrollPosition.map {
                        if (it.deviceId == deviceScheduleScroll.deviceId) {
                            it.copy(scrollPosition = deviceScheduleScroll.scrollPosition)
                        } else it
                    })
                }

                // Unknown device with stored entries: the new entry goes first. For example, input
                // (C,3f) gives [(C,3f),(A,10f),(B,5f)].
                deviceSchedulesScrollPosition.isNotEmpty() -> {
                    deviceSchedules.add(
                        DeviceScheduleScroll(
                            deviceId = deviceScheduleScroll.deviceId,
                            scrollPosition = deviceScheduleScroll.scrollPosition
                        )
                    )
                    deviceSchedules.addAll(deviceSchedulesScrollPosition)
                }

                else -> {
                    deviceSchedules.add(
                        DeviceScheduleScroll(
                            deviceId = deviceScheduleScroll.deviceId,
                            scrollPosition = deviceScheduleScroll.scrollPosition
                        )
                    )
                }
            }

            preferences.deviceSchedulesScrollPosition = deviceSchedules
        }
    }

    /**
     * Uses the in-memory ScheduleScrollBus value when it belongs to this device. Otherwise it uses
     * the stored preference. It returns 0f when neither has an entry.
     */
    fun getScrollPosition(deviceId: String): Float {
        return if (ScheduleScrollBus.getCurrentScroll() != null && deviceId == ScheduleScrollBus.getCurrentScroll()?.deviceId)
            ScheduleScrollBus.getCurrentScroll()?.scrollPosition ?: 0f
        else {
            val deviceSchedulesScrollPosition = preferences.deviceSchedulesScrollPosition
            if (deviceSchedulesScrollPosition != null) {
                deviceSchedulesScrollPosition.firstOrNull { deviceScheduleScroll ->
                    deviceScheduleScroll.deviceId == deviceId
                }?.scrollPosition ?: 0f
            } else 0f
        }
    }

    /**
     * False when nothing is stored or no entry has this device id.
     */
    fun isDeviceEnterSchedule(deviceId: String) : Boolean {
        return preferences.deviceSchedulesScrollPosition?.any { it.deviceId == deviceId } ?: false
    }

    /**
     * Makes no network call. It only reports each entity as created with its existing id, or an
     * empty string if the id is null.
     */
    fun createSchedules(scheduleSetupEntities: List<ScheduleSetupEntity>, overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit) {
        viewModelScope.launch {
            scheduleSetupEntities.forEach { scheduleSetupEntity ->
                val scheduleId = scheduleSetupEntity.scheduleId ?: ""
                overviewScheduleUpdateData(scheduleSetupEntity, OverviewScheduleUpdate.Created(scheduleId))
            }
        }
    }

    /**
     * Server delete. A null entity still sends a request with an empty id, but the callback runs
     * only on success and only for a non-null entity.
     */
    fun deleteSchedule(deviceId: String, originalSetupEntity: ScheduleSetupEntity?, overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit) {
        taskManager.executeSafely(
            callType = "com.daldevio.android.call_type.delete_schedule",
            block = {
                val scheduleId = originalSetupEntity?.scheduleId ?: ""
                val request = DeleteScheduleUseCase.Request(deviceId, scheduleId)
                deleteScheduleUseCase.run(request).collectLatest { response ->
                    when(response) {
                        is Fail -> {
                            Timber.e(
                                this@SchedulesCalendarViewModel,
                                message = "Delete schedule error",
                                t = response.throwable
                            )
                            handleRequestError(response.throwable)
                        }
                        is InProgress -> {} // no-op
                        is Value -> {
                            Timber.i(
                                this@SchedulesCalendarViewModel,
                                message = "Schedule removed.",
                                functionName = "deleteSchedule",
                                args = *arrayOf(mapOf("schedule_id" to scheduleId))
                            )
                            if (originalSetupEntity != null) {
                                overviewScheduleUpdateData(originalSetupEntity, OverviewScheduleUpdate.Deleted(originalSetupEntity.scheduleId ?: ""))
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * A REST error with error info goes to the info handler. A REST error without it gets a mapped
     * message, or the no-internet message when offline. Any other error passes on its raw message,
     * which may be null.
     */
    private fun handleRequestError(e: Throwable) {
        if (isRestError(e)) {
            if (hasRestErrorInfo(e, resourceProvider, true)) {
                handleRestErrorInfo(getRestErrorInfo(e, resourceProvider, true))
            } else {
                if (NetworkUtility.isOnline()) {
                    handleError(getErrorMessage(e, resourceProvider))
                } else {
                    handleError(
                        getErrorMessage(
                            NoInternetConnectionException(),
                            resourceProvider
                        )
                    )
                }
            }
        } else {
            handleError(e.message)
        }
    }

    fun isInternetConnectionAvailable() = NetworkUtility.isOnline()

    /**
     * Shows the no-internet message in the info sheet instead of the usual error path.
     */
    fun displayNoInternetConnectionSheet() {
        handleErrorWithInfoSheet(NoInternetConnectionException().message)
    }

    /**
     * Replaces the whole state with defaults and keeps only allSchedules. This clears edit mode,
     * selections, undo data and sheet flags, as well as both conflict lists.
     */
    fun resetUiState() {
        _uiState.update { CalendarUiState(allSchedules = _uiState.value.allSchedules) }
        scheduleConflict.value = emptyList()
        scheduleConflictIds.value = emptyList()
    }
}
