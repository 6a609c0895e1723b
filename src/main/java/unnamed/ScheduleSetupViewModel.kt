/*
 * Drives a screen for creating or editing one diffuser schedule, holding the draft schedule inside
 * a single state flow. On construction it picks create or update mode from the passed entity's
 * schedule id, fetches fragrance and slot data, and publishes a loaded state. Until that load
 * succeeds, the edit methods leave the state unchanged. The update methods rewrite the draft
 * inside the loaded state and mark it dirty. Saving and deleting run use cases whose InProgress,
 * Fail and Value events set loading, report errors, or publish a saved or conflict state, and
 * results reach the caller through the overviewScheduleUpdateData callback.
 */
package unnamed

import android.app.Application
import android.graphics.Color
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.SaveScheduleClicked
import com.daldevio.base.analytics.ScheduleDeleted
import com.daldevio.base.analytics.ScheduleSetupEvent
import com.daldevio.base.analytics.SchedulesVariant
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.entities.NoInternetConnectionException
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.toColorHex
import com.daldevio.base.utility.toEmojiString
import com.daldevio.scheduling.common.usecase.DeleteScheduleUseCase
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupConflicts
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import com.daldevio.scheduling.intuitiveschedules.setup.SchedulesLimitReachedException
import java.time.DayOfWeek
import java.time.LocalTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.core.component.inject
import unnamed.ScheduleSetupState.ScheduleEmptyState
import unnamed.ScheduleSetupState.ScheduleErrorState
import unnamed.ScheduleSetupState.ScheduleLoadedState
import unnamed.ScheduleSetupState.ScheduleSavedState

/**
 * deviceId goes into every use case request and analytics event. originalSetupEntity is never
 * replaced: it decides the mode, supplies the id for deletion, and is the baseline for
 * hasPendingChanges.
 */
class ScheduleSetupViewModel(
    application: Application,
    val deviceId: String,
    private val originalSetupEntity: ScheduleSetupEntity
) : BaseViewModel(application), Loggable {

    override val domain: Domain = Domain.SCHEDULING

    override val fileName: String = "ISScheduleSetupViewModel"

    /**
     * Assigned only when the load succeeds, and it holds the raw fetched map without empty-bay
     * placeholders. deleteSchedule and buildSetupEvent read it, so reaching them before a
     * successful load throws UninitializedPropertyAccessException.
     */
    private lateinit var fragranceData: Map<DiffuserBayType, FragranceData>
    /**
     * -1 means no count is known. It is set only in create mode, from the fetched remainingSlots,
     * where null also becomes -1. It is then passed to the create use case and to the Created
     * update type.
     */
    private var remainingSlots = -1
    /**
     * Decided once in init and read by saveSchedule, loadSetup and buildSetupEvent; outside code
     * can read it but not change it.
     */
    var setupMode = SetupMode.CREATE_SCHEDULE
        private set

    private val fetchSetupDataUseCase by inject<FetchSetupDataUseCase>()

    private val deleteScheduleUseCase by inject<DeleteScheduleUseCase>()

    private val createScheduleUseCase by inject<SaveScheduleSetupUseCase>()

    private val updateScheduleUseCase by inject<ScheduleSetupUseCase>()

    /**
     * Starts as ScheduleEmptyState and moves to loaded, error or saved. Every method here writes
     * through this flow, while observers only get the read-only stateFlow view.
     */
    private val uiState = MutableStateFlow<ScheduleSetupState>(
        ScheduleEmptyState
    )
    val stateFlow = uiState.asStateFlow()

    init {
        // A null schedule id means the entity has not been stored yet, so saving creates; any id
        // means saving updates that schedule.
        setupMode = if (originalSetupEntity.scheduleId == null) {
            SetupMode.CREATE_SCHEDULE
        } else {
            SetupMode.UPDATE_SCHEDULE
        }

        // Runs after setupMode is set, because loadSetup branches on the mode when it builds the
        // loaded state.
        loadSetup(originalSetupEntity)
    }

    /**
     * Makes sure both bays have an entry. For example, a map holding only FIRST_BAY returns
     * FIRST_BAY unchanged plus a placeholder for SECOND_BAY. Keys other than the two bays are
     * dropped.
     */
    private fun withEmptyBayFragrance(map: Map<DiffuserBayType, FragranceData>): Map<DiffuserBayType, FragranceData> {
        val emptyBayColor =
            resourceProvider.getString(ColorResIds.schedules_setup_empty_bay_fragrance_color)
        val emptyStateName =
            resourceProvider.getString(StringResIds.schedule_setup_bay_fragrance_no_detected)

        // A placeholder with the "not detected" label, empty strings for the other text fields and
        // the configured color. Color.parseColor throws IllegalArgumentException if the resource
        // string is not a parsable color.
        val emptyBayState =
            FragranceData(
                emptyStateName,
                "",
                "",
                Color.parseColor(emptyBayColor),
                ""
            )

        return mapOf(
            DiffuserBayType.FIRST_BAY to (map[DiffuserBayType.FIRST_BAY] ?: emptyBayState),
            DiffuserBayType.SECOND_BAY to (map[DiffuserBayType.SECOND_BAY] ?: emptyBayState)
        )
    }

    fun updateScheduleName(scheduleName: EmojiString) {
        // Strips line breaks so the name stays on one line. For example, "Morning\nmist" becomes
        // "Morningmist"; trimming the ends is left to saveSchedule.
        val name = scheduleName.value.replace("\n", "").toEmojiString()
        updateEntity {
            copy(name = name)
        }
    }

    fun updateDays(days: List<DayOfWeek>) {
        updateEntity {
            // Days are stored as indices in the order given, and duplicates in the list are kept
            // as they are.
            copy(days = days.map { it.dayOfWeekToIndex() })
        }
    }

    fun updateTimeRange(startTime: LocalTime, endTime: LocalTime) {
        updateEntity {
            copy(startTime = startTime, endTime = endTime)
        }
    }

    fun updateBayType(bayType: DiffuserBayType) {
        updateEntity {
            copy(bayType = bayType)
        }
    }

    fun updateIntensity(intensity: FragranceIntensity) {
        updateEntity {
            copy(intensity = intensity)
        }
    }

    fun updateLightSettings(lightSettings: LightSettings) {
        updateEntity {
            copy(lightSettings = lightSettings)
        }
    }

    /**
     * Logs the save tap first, then sends the given entity, not the one held in state, to the
     * create or update path chosen by setupMode.
     */
    fun saveSchedule(
        scheduleSetupEntity: ScheduleSetupEntity,
        appFlow: AnalyticsAppFlow,
        overviewScheduleUpdateData: (ScheduleSetupEntity, ScheduleDataUpdateType) -> Unit
    ) {
        // Only the name is trimmed, so " Evening " is saved as "Evening"; a null name stays null.
        val entity = scheduleSetupEntity.copy(name = scheduleSetupEntity.name?.trim())
        logAnalyticsEvent(
            SaveScheduleClicked(
                deviceId = deviceId,
                appFlow = appFlow,
                scheduleVariant = SchedulesVariant.INTUITIVE_V1
            )
        )

        if (setupMode == SetupMode.CREATE_SCHEDULE) {
            createSchedule(entity, appFlow, overviewScheduleUpdateData)
        } else {
            updateSchedule(entity, appFlow, overviewScheduleUpdateData)
        }
    }

    fun deleteSchedule(
        appFlow: AnalyticsAppFlow,
        overviewScheduleUpdateData: (ScheduleSetupEntity, ScheduleDataUpdateType) -> Unit
    ) {
        // Ignores the call while a delete under the same call type is still running, so repeated
        // taps start only one request.
        if (taskManager.isRunning("com.daldevio.android.call_type.delete_schedule")) {
            return
        }

        val callType = "com.daldevio.android.call_type.delete_schedule"
        taskManager.launch(callType) {
            // The request needs originalSetupEntity.scheduleId; in create mode it is null and the
            // !! throws NullPointerException.
            deleteScheduleUseCase.run(
                DeleteScheduleUseCase.Request(
                    deviceId,
                    originalSetupEntity.scheduleId!!
                )
            ).collectLatest { event ->
                when (event) {
                    is InProgress -> {
                        setLoading()
                    }

                    is Fail -> {
                        Logger.e(this, "Delete schedule error", event.throwable)
                        // handleError clears the loading flag, so the user can retry from the
                        // loaded screen.
                        handleError(event.throwable)
                    }

                    is Value -> {
                        Logger.i(this, "Schedule ${originalSetupEntity.scheduleId} removed.")

                        // Analytics describe the bay of the schedule as first loaded, not any
                        // edited bay. If that bay has no fetched fragrance, name and vial code are
                        // sent as empty strings.
                        val deletedSchedule = originalSetupEntity
                        val type = deletedSchedule.bayType
                        val data = fragranceData[type]
                        logAnalyticsEvent(
                            ScheduleDeleted(
                                deviceId = deviceId,
                                fragranceName = data?.name ?: "",
                                vialCode = data?.vialCode ?: "",
                                bayType = type.toAnalyticsEvent(),
                                scheduleVariant = SchedulesVariant.INTUITIVE_V1,
                                appFlow = appFlow
                            )
                        )
                        // The callback gets the schedule currently held in state together with the
                        // deleted id. It is skipped if the state is no longer loaded.
                        applyScheduleUpdateData(
                            overviewScheduleUpdateData,
                            ScheduleDataUpdateType.Deleted(originalSetupEntity.scheduleId)
                        )
                        uiState.value = ScheduleSavedState
                    }
                }
            }
        }
    }

    /**
     * Collects the setup data request and turns its events into the first visible state.
     * InProgress events are ignored, so the state stays empty until a result arrives.
     */
    private fun loadSetup(entity: ScheduleSetupEntity) {
        taskManager.launch {
            fetchSetupDataUseCase.run(FetchSetupDataUseCase.FetchSetupDataRequest(deviceId))
                .collectLatest { event ->
                    when (event) {
                        is InProgress -> Unit
                        is Fail -> {
                            Logger.e(this, "Get initial schedule setup data error", event.throwable)

                            // When the device is offline, the original error is replaced by
                            // NoInternetConnectionException, so the error state can tell a
                            // connectivity problem apart from other failures.
                            uiState.value =
                                ScheduleErrorState(if (NetworkUtility.isOnline()) event.throwable else NoInternetConnectionException())
                        }

                        is Value -> {
                            Logger.i(this, "Initial schedule setup data received")

                            // Stored before any early return, so later analytics can look up
                            // fragrance names even in create mode.
                            fragranceData = event.responseValues.fragranceData

                            if (setupMode == SetupMode.CREATE_SCHEDULE) {
                                // A missing slot count is mapped to -1, which leads into the limit
                                // branch below.
                                remainingSlots =
                                    event.responseValues.remainingSlots ?: -1

                                // No free slot is left for a new schedule
                                if (remainingSlots == -1) {
                                    // Publishes the limit error carrying maxSchedules and stops
                                    // here, so no loaded state is ever produced for this create
                                    // attempt.
                                    uiState.value = ScheduleErrorState(
                                        SchedulesLimitReachedException(
                                            event.responseValues.maxSchedules
                                        )
                                    )
                                    return@collectLatest
                                }
                            }

                            val scheduleName = entity.name?.value
                            // Only a new schedule with a null or blank name gets a generated
                            // default built from defaultNameNumber. Edited schedules keep their
                            // stored name, even a blank one.
                            val name = if (setupMode == SetupMode.CREATE_SCHEDULE) {
                                if (scheduleName.isNullOrBlank()) {
                                    resourceProvider.getString(
                                        ScheduleStringResIds.schedule_default_name,
                                        event.responseValues.defaultNameNumber
                                    ).toEmojiString().also { newlyCreatedName ->
                                        Logger.i(this, "New schedule name created - $newlyCreatedName")
                                    }
                                } else {
                                    entity.name
                                }
                            } else {
                                entity.name
                            }

                            val scheduleSetupEntity = if (setupMode == SetupMode.CREATE_SCHEDULE) {
                                // With the empty-bay flag on, the requested bay is kept even if it
                                // has no fragrance. With the flag off, chooseBayType moves the
                                // selection to a bay that has one.
                                val defaultBayType = if (FeatureFlags.Remote.isEmptyBayInSchedulesEnabled()) {
                                    entity.bayType
                                } else {
                                    chooseBayType(entity.bayType, fragranceData)
                                }
                                entity.copy(
                                    bayType = defaultBayType ?: entity.bayType,
                                    name = name
                                )
                            } else {
                                entity
                            }

                            // The UI map gets placeholders only when empty bays are allowed.
                            // fragranceData itself stays raw, so lookups for an empty bay still
                            // return null.
                            val extendedFragranceData = if (FeatureFlags.Remote.isEmptyBayInSchedulesEnabled()) {
                                withEmptyBayFragrance(fragranceData)
                            } else {
                                fragranceData
                            }

                            // isDirty starts false even in create mode, where name and bay may
                            // already differ from the original entity.
                            uiState.value = ScheduleLoadedState(
                                extendedFragranceData,
                                scheduleSetupEntity,
                                isDirty = false,
                                isLoading = false,
                                scheduleLimit = event.responseValues.scheduleLimit
                            )
                        }
                    }
                }
        }
    }

    /**
     * Same guard-and-collect pattern as creation, but it sends the edited entity under the
     * existing schedule id.
     */
    private fun updateSchedule(
        entity: ScheduleSetupEntity,
        appFlow: AnalyticsAppFlow,
        overviewScheduleUpdateData: (ScheduleSetupEntity, ScheduleDataUpdateType) -> Unit
    ) {
        if (taskManager.isRunning("com.daldevio.android.call_type.update_schedule")) {
            return
        }

        val callType = "com.daldevio.android.call_type.update_schedule"
        taskManager.launch(callType) {
            updateScheduleUseCase.run(
                ScheduleSetupUseCase.ScheduleSetupRequestValues(
                    deviceId,
                    entity
                )
            )
                .collectLatest { event ->
                    when (event) {
                        is InProgress -> {
                            setLoading()
                        }

                        is Fail -> {
                            Logger.e(this, "Update schedule error", event.throwable)
                            handleError(event.throwable)
                        }

                        is Value -> {
                            val response = event.responseValues
                            val conflicts =
                                response.conflicts
                            // A null conflicts value counts as a successful update.
                            Logger.i(this, "Schedule updated? - ${conflicts == null}. Conflicts $conflicts")
                            logAnalyticsEvent(buildSetupEvent(entity, appFlow))

                            // Falls back to an empty id string if the entity has no schedule id.
                            applySetupConflicts(
                                conflicts,
                                overviewScheduleUpdateData,
                                ScheduleDataUpdateType.Updated(entity.scheduleId ?: "")
                            )
                        }
                    }
                }
        }
    }

    /**
     * isUpdate follows setupMode rather than the entity. Name and vial code come from the raw
     * fragranceData, so a placeholder bay is reported with empty strings.
     */
    private fun buildSetupEvent(
        scheduleSetupEntity: ScheduleSetupEntity,
        appFlow: AnalyticsAppFlow
    ): ScheduleSetupEvent {
        val type = scheduleSetupEntity.bayType
        val data = fragranceData[type]
        return ScheduleSetupEvent(
            isUpdate = setupMode == SetupMode.UPDATE_SCHEDULE,
            scheduleName = scheduleSetupEntity.name?.value ?: "",
            days = scheduleSetupEntity.days.enumNamesOf(),
            startTime = TimeFormatter.format(scheduleSetupEntity.startTime),
            endTime = TimeFormatter.format(scheduleSetupEntity.endTime),
            isLightEnabled = scheduleSetupEntity.lightSettings.isEnabled,
            lightColor = scheduleSetupEntity.lightSettings.color.toColorHex(),
            name = data?.name ?: "",
            vialCode = data?.vialCode ?: "",
            intensity = scheduleSetupEntity.intensity.toDefaultIntensityNum(),
            deviceId = deviceId,
            bayType = scheduleSetupEntity.bayType.toAnalyticsEvent(),
            appFlow = appFlow,
            scheduleVariant = SchedulesVariant.INTUITIVE_V1
        )
    }

    /**
     * Sets the loading flag without touching the draft. If nothing is loaded yet, the state is
     * reset to ScheduleEmptyState instead.
     */
    fun setLoading() {
        uiState.update {
            if (it is ScheduleLoadedState) {
                it.copy(isLoading = true)
            } else {
                ScheduleEmptyState
            }
        }
    }

    /**
     * Applies generator to the draft and marks it dirty, but only in a loaded state. For example,
     * updateIntensity before the load finishes changes nothing, and the later load does not replay
     * it.
     */
    private fun updateEntity(generator: ScheduleSetupEntity.() -> ScheduleSetupEntity) {
        uiState.update {
            if (it is ScheduleLoadedState) {
                it.copy(
                    schedule = it.schedule.generator(),
                    isDirty = true
                )
            } else {
                it
            }
        }
    }

    /**
     * Compares the current draft with the constructor entity rather than reading isDirty. A
     * create-mode default name or bay change therefore already counts as a pending change.
     */
    fun hasPendingChanges(): Boolean {
        val value = uiState.value
        return value is ScheduleLoadedState && originalSetupEntity != value.schedule
    }

    /**
     * Keeps the requested bay if it has fragrance data, otherwise takes the map's first key. For
     * example, SECOND_BAY with only FIRST_BAY present returns FIRST_BAY. An empty map makes
     * first() throw NoSuchElementException.
     */
    private fun chooseBayType(
        bayType: DiffuserBayType,
        fragranceData: Map<DiffuserBayType, FragranceData>
    ): DiffuserBayType {
        return if (fragranceData.containsKey(bayType)) {
            bayType
        } else {
            fragranceData.keys.first()
        }
    }

    /**
     * Connection errors that RestErrorMapper marks as silent get a dialog with an internet
     * message. Other connection errors get a mapped message, and non-connection errors pass their
     * own message to postOrGenericError.
     */
    private fun handleError(e: Throwable) {
        if (RestErrorMapper.isConnectionError(e)) {
            if (RestErrorMapper.isSilentError(e, resourceProvider, displays = true)) {
                postRestErrorDialog(
                    RestErrorMapper.createErrorDialogInfo(
                        exception = e,
                        resourceProvider = resourceProvider,
                        withInternetMessage = true
                    )
                )
            } else {
                postOrGenericError(
                    RestErrorMapper.getErrorMessage(
                        e,
                        resourceProvider
                    )
                )
            }
        } else {
            postOrGenericError(e.message)
        }

        // Callers reach this only after an operation started from a loaded screen. If the state is
        // anything else, this throws IllegalStateException inside the update.
        uiState.update {
            if (it is ScheduleLoadedState) {
                it.copy(isLoading = false)
            } else {
                throw IllegalStateException("Screen is in invalid state")
            }
        }
    }

    /**
     * There are three cases. Null means the caller is notified and the state becomes saved. A
     * non-null value other than ScheduleConflicts also notifies the caller, but the screen stays
     * loaded and shows it. ScheduleConflicts skips the callback and shows the conflicts; every
     * non-null case clears the dirty and loading flags.
     */
    private fun applySetupConflicts(
        setupConflicts: ScheduleSetupConflicts?,
        overviewScheduleUpdateData: (ScheduleSetupEntity, ScheduleDataUpdateType) -> Unit,
        scheduleDataUpdateType: ScheduleDataUpdateType
    ) {
        if (setupConflicts !is ScheduleSetupConflicts.ScheduleConflicts) {
            applyScheduleUpdateData(overviewScheduleUpdateData, scheduleDataUpdateType)
        }

        if (setupConflicts == null) {
            uiState.value = ScheduleSavedState
        } else {
            val value = uiState.value
            if (value is ScheduleLoadedState) {
                uiState.value = value.copy(
                    isDirty = false,
                    isLoading = false,
                    conflicts = setupConflicts,
                )
            }
        }
    }

    /**
     * The callback is fed from the current loaded state, not from the entity just saved. Trimming
     * and other changes made in saveSchedule are therefore not reflected in what the caller
     * receives.
     */
    private fun applyScheduleUpdateData(
        overviewScheduleUpdateData: (ScheduleSetupEntity, ScheduleDataUpdateType) -> Unit,
        scheduleDataUpdateType: ScheduleDataUpdateType
    ) {
        val value = uiState.value
        val schedule = if (value is ScheduleLoadedState) {
            value.schedule
        } else {
            null
        }
        if (schedule != null) {
            overviewScheduleUpdateData(schedule, scheduleDataUpdateType)
        }
    }

    /**
     * Guarded like deletion so only one create request runs at a time. The request carries the
     * slot count captured during loading.
     */
    private fun createSchedule(
        scheduleSetupEntity: ScheduleSetupEntity,
        appFlow: AnalyticsAppFlow,
        overviewScheduleUpdateData: (ScheduleSetupEntity, ScheduleDataUpdateType) -> Unit
    ) {
        if (taskManager.isRunning("com.daldevio.android.call_type.create_schedule")) {
            return
        }

        val callType = "com.daldevio.android.call_type.create_schedule"
        taskManager.launch(callType) {
            createScheduleUseCase.run(
                SaveScheduleSetupUseCase.SaveRequestValues(
                    deviceId,
                    remainingSlots,
                    scheduleSetupEntity
                )
            )
                .collectLatest { event ->
                    when (event) {
                        is InProgress -> {
                            setLoading()
                        }

                        is Fail -> {
                            Logger.e(this, "Create schedule error", event.throwable)
                            handleError(event.throwable)
                        }

                        is Value -> {
                            val response = event.responseValues
                            val conflicts = response.conflicts
                            Logger.i(this, "Schedule created? - ${conflicts == null}. Conflicts $conflicts")
                            // Logged for every Value event, including ones with conflicts, so
                            // analytics record an attempt rather than a confirmed save.
                            logAnalyticsEvent(buildSetupEvent(scheduleSetupEntity, appFlow))

                            // The Created update type carries remainingSlots as text; for example,
                            // 3 becomes "3".
                            applySetupConflicts(
                                conflicts,
                                overviewScheduleUpdateData,
                                ScheduleDataUpdateType.Created(remainingSlots.toString())
                            )
                        }
                    }
                }
        }
    }
}
