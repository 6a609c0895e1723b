/*
 * Drives the schedules overview screen of one diffuser. observeDevice collects device and
 * fragrance data from an injected use case into two state flows: one holds the screen content and
 * one holds overview flags. setScheduleEnabled and updateSchedulesDataHandledByApi change single
 * schedules in that content. The first goes through a save use case whose progress and failure are
 * mirrored into the list; the second applies changes already made elsewhere. The device field is
 * written only by observeDevice, so the toggle, the event builder and bay resolution depend on a
 * device having arrived first. Both long-running jobs are keyed in the task manager, so a second
 * launch is ignored while one runs.
 */
package unnamed

import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import android.app.Application
import android.graphics.Color
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.ScheduleState
import com.daldevio.base.analytics.ScheduleStateChanged
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.toScheduleStateChangedEvent
import com.daldevio.scheduling.intuitiveschedules.overview.ObserveSchedulesOverviewDataUseCase
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate as ScheduleDataUpdateType
import com.daldevio.scheduling.intuitiveschedules.setup.ISUpdateScheduleUseCase
import com.daldevio.scheduling.intuitiveschedules.setup.toDiffuserSchedule
import com.daldevio.scheduling.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.core.component.inject
import timber.log.Timber

/**
 * State is exposed only through read-only StateFlows; every write goes through the private
 * MutableStateFlows below via update.
 */
class SchedulesOverviewViewModel(application: Application) : BaseViewModel(application), Loggable {

    override val fileName: String = "SchedulesOverviewViewModel"
    override val domain: Domain = Domain.SCHEDULING

    private val scheduleUseCase: ObserveSchedulesOverviewDataUseCase by inject()

    private val saveScheduleUseCase: ISUpdateScheduleUseCase by inject()

    /**
     * Starts as InProgress until the first Value or Fail from the observe task replaces it with
     * Content.
     */
    private val _uiState = MutableStateFlow<ContentState>(ContentState.InProgress)
    val uiStateFlow = _uiState.asStateFlow()

    /**
     * Holds flags kept apart from the content: readiness, whether an over-midnight schedule
     * exists, and whether its warning was dismissed.
     */
    private val _overviewState = MutableStateFlow(OverviewState())
    val overviewStateFlow = _overviewState.asStateFlow()

    /**
     * Assigned on each Value from the observe flow; reading it before then throws, hence the
     * isInitialized checks elsewhere.
     */
    private lateinit var device: HomeDiffuser

    /**
     * Connection errors take one of two paths depending on isSilentError: a dialog built from the
     * throwable, or a resolved message. Any other throwable reports its raw message, which may be
     * null.
     */
    private fun showError(throwable: Throwable) {
        if (isConnectionError(throwable)) {
            if (isSilentError(throwable, resourceProvider)) {
                val errorDialogInfo = createErrorDialogInfo(throwable, resourceProvider)
                handleRestErrorInfo(errorDialogInfo)
            } else {
                val errorMessage = getErrorMessage(throwable, resourceProvider)
                handleError(errorMessage)
            }
        } else {
            handleError(throwable.message)
        }
    }

    /**
     * Returns the concatenation only during onboarding with at least one extra item, and null
     * otherwise. Example: active [A], items [B, C] and onboarding true give [A, B, C]; empty items
     * give null.
     */
    fun combineSchedules(
        activeSchedules: List<ScheduleItem>,
        scheduleItems: List<ScheduleItem>?,
        isOnboardingFlow: Boolean
    ): List<ScheduleItem>? {
        return if (!scheduleItems.isNullOrEmpty() && isOnboardingFlow) {
            activeSchedules + scheduleItems
        } else {
            null
        }
    }

    /**
     * Fills missing bays with a placeholder entry built from resources. Two-bay models always get
     * both bays, the excluded model gets only the first bay, and any other keys in the input are
     * dropped. Example: input with only SECOND_BAY on a two-bay model yields a placeholder
     * FIRST_BAY plus the given SECOND_BAY.
     */
    fun buildFragranceMap(
        fragranceData: Map<DiffuserBayType, SchedulesOverviewFragranceData>,
        deviceType: DiffuserModel
    ): Map<DiffuserBayType, SchedulesOverviewFragranceData> {
        // The color is read as a string and passed to Color.parseColor, which throws
        // IllegalArgumentException if the string is not a color it accepts.
        val emptyBayFragranceColor = resourceProvider.getString(R.color.schedules_setup_empty_bay_fragrance_color)
        val defaultValue = SchedulesOverviewFragranceData(
            name = resourceProvider.getString(R.string.schedule_overview_no_fragrance_schedule_name),
            placeholderColor = Color.parseColor(emptyBayFragranceColor),
            fragranceCode = "",
            isEmptyBay = true
        )

        return if (deviceType != DiffuserModel.PURA_MINI) {
            mapOf(
                DiffuserBayType.FIRST_BAY to (fragranceData[DiffuserBayType.FIRST_BAY] ?: defaultValue),
                DiffuserBayType.SECOND_BAY to (fragranceData[DiffuserBayType.SECOND_BAY] ?: defaultValue)
            )
        } else {
            mapOf(
                DiffuserBayType.FIRST_BAY to (fragranceData[DiffuserBayType.FIRST_BAY] ?: defaultValue)
            )
        }
    }

    /**
     * Only sets isReady; nothing in this class reads it.
     */
    fun clearInProgress() {
        _overviewState.update {
            it.copy(isReady = true)
        }
    }

    /**
     * Looks up the fragrance in the bay the schedule targets; an absent bay gives a null
     * fragrance. Requires device to be initialized.
     */
    fun buildScheduleStateChange(
        enabled: Boolean,
        schedule: ScheduleItem
    ): ScheduleStateChanged {
        val homeDiffuser = device
        val fragrances = homeDiffuser.bays[schedule.scheduleEntity.bayType]?.fragrance

        return schedule
            .scheduleEntity
            .toScheduleStateChangedEvent(
                deviceId = homeDiffuser.diffuserId,
                scheduleState = ScheduleState.fromBoolean(enabled),
                scheduleFragrance = fragrances,
                flow = AnalyticsAppFlow.DIFFUSER_LIST
            )
    }

    /**
     * Returns false when no content exists yet, so the first load always proceeds. Only the first
     * and last values of each collection are compared, so their iteration order matters; a match
     * makes observeDevice drop the emission.
     */
    fun hasSameFragranceData(
        websocketFragranceData: Collection<SchedulesOverviewFragranceData>
    ): Boolean {
        val state = _uiState.value as? ContentState.Content ?: return false
        val fragranceData = state.fragranceData
        val contentFragranceData = fragranceData.values

        // With two bays, this compares bay one and bay two. The content has no fragrance data
        // when a save reached the overview before its first load (the flow opened at the templates).
        return websocketFragranceData.firstOrNull() == contentFragranceData.firstOrNull() &&
                websocketFragranceData.lastOrNull() == contentFragranceData.lastOrNull()
    }

    /**
     * Falls back to the other bay when the preselected one has no fragrance or an empty fragrance
     * id, without checking that other bay. Example: an empty SECOND_BAY returns FIRST_BAY. Before
     * any device arrives, FIRST_BAY is returned.
     */
    fun resolveBay(preselectedBay: DiffuserBayType): DiffuserBayType {
        return if (this::device.isInitialized) {
            val fragrance = device.bays[preselectedBay]?.fragrance
            if (fragrance == null || fragrance.id == "") {
                if (preselectedBay == DiffuserBayType.FIRST_BAY) {
                    DiffuserBayType.SECOND_BAY
                } else {
                    DiffuserBayType.FIRST_BAY
                }
            } else {
                preselectedBay
            }
        } else {
            DiffuserBayType.FIRST_BAY
        }
    }

    fun setScheduleEnabled(schedule: ScheduleItem, enabled: Boolean) {
        // While an update runs, further toggles are dropped, not queued.
        if (taskManager.isRunning(Tasks.UPDATE_SCHEDULE)) return
        // The event and the request both read the lateinit device, so taps are ignored until a
        // device has arrived from observeDevice.
        if (!this::device.isInitialized) return
        // The analytics event is logged before the request, so it is sent even if the save later
        // fails.
        logEvent(buildScheduleStateChange(enabled, schedule))

        Timber.d(this, "Update schedule state")

        // Copies every field of the schedule entity into a new builder, changing only
        // disabledUntil.
        taskManager.launch(Tasks.UPDATE_SCHEDULE) {
            // 0 keeps the schedule active, -1 disables it
            val disabledUntil = if (enabled) 0L else -1L
            val updatedSchedule = ScheduleSetupEntity.Builder(
                bayType = schedule.scheduleEntity.bayType,
                scheduleName = schedule.scheduleEntity.scheduleName,
                days = schedule.scheduleEntity.days,
                startTime = schedule.scheduleEntity.startTime.asLocalTime(),
                endTime = schedule.scheduleEntity.endTime.asLocalTime(),
                lightSettings = schedule.scheduleEntity.lightSettings,
                fragranceIntensity = schedule.scheduleEntity.fragranceIntensity,
                disabledUntil = disabledUntil,
                scheduleId = schedule.scheduleEntity.scheduleId
            )
                .build()

            val request = ISUpdateScheduleUseCase.UpdateScheduleRequestValues(
                deviceId = device.diffuserId,
                scheduleSetupEntity = updatedSchedule
            )

            // InProgress shows loading on the row and keeps the old disabledUntil; Value commits
            // the new one; Fail restores the old one, clears loading and reports the error.
            saveScheduleUseCase.run(request)
                .collectLatest { taskResult ->
                    when (taskResult) {
                        is InProgress -> {
                            updateScheduleState(schedule, schedule.scheduleEntity.disabledUntil, true)
                        }
                        is Value -> {
                            updateScheduleState(schedule, disabledUntil, false)
                        }
                        is Fail -> {
                            updateScheduleState(schedule, schedule.scheduleEntity.disabledUntil, false)
                            Timber.w(this, "Error while updating schedule toggle state", taskResult.throwable)
                            showError(taskResult.throwable)
                        }
                    }
                }
        }
    }

    /**
     * Further calls while the observation runs are ignored, so a changed deviceId or onboarding
     * flag has no effect until that task ends.
     */
    fun observeDevice(deviceId: String, isOnboardingFlow: Boolean) {
        if (taskManager.isRunning(Tasks.OBSERVE_HOME_DIFFUSER)) return

        taskManager.launch(Tasks.OBSERVE_HOME_DIFFUSER) {
            val request = ObserveSchedulesOverviewDataUseCase.Request(deviceId)

            scheduleUseCase.run(request)
                .collectLatest { taskResult ->
                    when (taskResult) {
                        is InProgress -> { }
                        is Value -> {
                            val response = taskResult.responseValues

                            // Set before the equality check below, so the field tracks the latest
                            // device even when the UI update is skipped.
                            device = response.device
                            val schedules = response.device
                                .scheduling
                                .activeSchedules
                                .values
                                .toList()

                            // With the flag on, missing bays get placeholders; with it off, the
                            // raw map is used and may lack bays.
                            val fragranceData = if (FeatureFlags.Remote.isEmptyBayInSchedulesEnabled) {
                                buildFragranceMap(response.fragranceData, response.device.diffuserModel)
                            } else {
                                response.fragranceData
                            }

                            // An emission whose fragrance data matches the current content is
                            // dropped whole, including changes to schedules, the limit, the name,
                            // the timezone and the overnight flag.
                            if (hasSameFragranceData(fragranceData.values)) return@collectLatest

                            val state = _uiState.value as? ContentState.Content
                            // Merges the device's active schedules with the list already shown,
                            // when content exists.
                            val newSchedules = ScheduleListUtils.merge(schedules, state?.allSchedules)
                            val currentSchedules = state?.allSchedules

                            // The merged list replaces the shown one only during onboarding when a
                            // non-empty list is already shown; otherwise the copy below keeps the
                            // current list.
                            val allSchedules = newSchedules.takeIf { isOnboardingFlow && !currentSchedules.isNullOrEmpty() }

                            val isSchedulesLimitReached = response.device.scheduling.isSchedulesLimitReached
                            val timezoneId = device.scheduling.timezone.id
                            val deviceName = response.device.diffuserName.name.value
                            val deviceType = response.device.diffuserModel

                            // state was read before this update. When it exists, the lambda
                            // ignores oldState and copies that snapshot. When it is null, a fresh
                            // Content merges the schedules with oldState's list if oldState has
                            // meanwhile become Content.
                            _uiState.update { oldState ->
                                if (state != null) {
                                    state.copy(
                                        fragranceData = fragranceData,
                                        allSchedules = allSchedules ?: state.allSchedules,
                                        isSchedulesLimitReached = isSchedulesLimitReached,
                                        timezoneId = timezoneId,
                                        deviceName = deviceName,
                                        deviceType = deviceType,
                                    )
                                } else {
                                    ContentState.Content(
                                        fragranceData = fragranceData,
                                        allSchedules = ScheduleListUtils.merge(schedules, (oldState as? ContentState.Content)?.allSchedules),
                                        isSchedulesLimitReached = isSchedulesLimitReached,
                                        timezoneId = timezoneId,
                                        deviceName = deviceName,
                                        deviceType = deviceType
                                    )
                                }
                            }

                            // Computed from the device's active schedules, not from the list
                            // shown.
                            val hasOvernight = schedules.any(DiffuserSchedule::isOverMidnight)
                            _overviewState.update { it.copy(hasOvernight = hasOvernight) }
                        }
                        is Fail -> {
                            Timber.w(this, "Error while loading schedules", taskResult.throwable)

                            // On failure the list is cleared but the other content fields are
                            // kept; from InProgress a default Content is created, so the screen
                            // leaves its loading state.
                            _uiState.update { ui ->
                                if (ui is ContentState.Content) {
                                    ui.copy(allSchedules = emptyList())
                                } else {
                                    ContentState.Content()
                                }
                            }

                            showError(taskResult.throwable)
                        }
                    }
                }
        }
    }

    fun dismissOverMidnightWarning() {
        _overviewState.update { it.copy(isDismissed = true) }
    }

    /**
     * Delegates to taskManager.disposeAll, which covers the tasks launched under both keys below.
     */
    fun disposeTasks() {
        taskManager.disposeAll()
    }

    /**
     * Matches rows by scheduleId and changes only loading and disabledUntil of each match. If the
     * state is not Content, or no id matches, nothing changes.
     */
    fun updateScheduleState(
        schedule: ScheduleItem,
        disabledUntilValue: Long,
        isLoading: Boolean
    ) {
        _uiState.update { old ->
            if (old is ContentState.Content) {
                val scheduleStateUpdate = old.allSchedules.map { scheduleItem ->
                    if (scheduleItem.scheduleEntity.scheduleId == schedule.scheduleEntity.scheduleId) {
                        scheduleItem.copy(
                            isLoading = isLoading,
                            scheduleEntity = scheduleItem.scheduleEntity.copy(disabledUntil = disabledUntilValue)
                        )
                    } else {
                        scheduleItem
                    }
                }

                old.copy(allSchedules = scheduleStateUpdate)
            } else {
                old
            }
        }
    }

    /**
     * Applies a create, edit or delete made elsewhere to the shown list without reloading; the id
     * comes from the update type, not from the entity.
     */
    fun updateSchedulesDataHandledByApi(
        scheduleSetupEntity: ScheduleSetupEntity,
        scheduleDataUpdateType: ScheduleDataUpdateType
    ) {
        val state = _uiState.value as? ContentState.Content
        // Without content, the list starts empty, so an edit or delete has nothing to match, while
        // a create yields a one-item list.
        val allSchedules = state?.allSchedules?.toMutableList() ?: mutableListOf()
        val schedule = ScheduleItem(
            scheduleEntity = scheduleSetupEntity
                .toDiffuserSchedule()
                .copy(scheduleId = scheduleDataUpdateType.scheduleId)
        )
        val index = allSchedules.indexOfFirst { it.scheduleEntity.scheduleId == schedule.scheduleEntity.scheduleId }

        // Created appends even if the id is already present, so a repeated create gives two rows
        // with one id; edit and delete act only on the first match.
        when (scheduleDataUpdateType) {
            is ScheduleDataUpdateType.Created -> allSchedules.add(schedule)
            is ScheduleDataUpdateType.ScheduleUpdateDetails -> {
                if (index != -1 && index < allSchedules.size) {
                    allSchedules[index] = schedule
                }
            }
            is ScheduleDataUpdateType.Deleted -> {
                if (index != -1 && index < allSchedules.size) {
                    allSchedules.removeAt(index)
                }
            }
        }

        // Writes back from the snapshot taken above, so changes made to the flow between that read
        // and this update are replaced.
        _uiState.update { old ->
            if (state != null) {
                state.copy(allSchedules = allSchedules)
            } else {
                ContentState.Content(allSchedules = allSchedules)
            }
        }
    }

    /**
     * Keys for taskManager; a key marks its task as running, so isRunning can gate relaunches.
     */
    private companion object Tasks {
        const val OBSERVE_HOME_DIFFUSER = "com.daldevio.android.call_type.observe_home_diffuser"
        const val UPDATE_SCHEDULE = "com.daldevio.android.call_type.update_schedule"
    }
}
