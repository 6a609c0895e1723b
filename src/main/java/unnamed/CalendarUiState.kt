package unnamed

import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.utility.DeviceScheduleDaysEnum
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity

/**
 * State of the version-2 schedules calendar: the listed schedules, the block being edited or
 * dragged, what an undo restores, and which sheets or snackbar show.
 */
data class CalendarUiState(
    val allSchedules: List<ScheduleItem> = emptyList(),
    val calendarEventUiInfo: CalendarEventUiInfo? = null,
    val eventEditModeUiInfo: CalendarEventUiInfo? = null,
    val calendarEventEditModeMultiBlocks: CalendarEventUiInfo? = null,
    val calendarDayEventClick: DeviceScheduleDaysEnum? = null,
    val eventScheduleToCompare: DiffuserSchedule? = null,
    val eventScheduleToUndo: ScheduleSetupEntity? = null,
    val existingEventScheduleToUndo: ScheduleSetupEntity? = null,
    val listConflictsScheduleToUndo: List<DiffuserSchedule> = emptyList(),
    val scheduleSetupEntityToUpdate: ScheduleSetupEntity? = null,
    val scheduleToRemove: ScheduleSetupEntity? = null,
    val scheduleEntity: DiffuserSchedule? = null,
    val selectedSchedule: ScheduleItem? = null,
    val unSavedScheduleSetup: ScheduleSetupItemChange? = null,
    val isDraggingEvent: Boolean = false,
    val isEditMode: Boolean = false,
    val isChangeSingleBlock: Boolean = false,
    val showSnackbar: Boolean = false,
    val showBottomSheetLimitSchedule: Boolean = false,
    val showOnLongPressBottomSheetLimitSchedule: Boolean = false,
    val showBottomSheetMultiBlocksSchedules: Boolean = false,
)
