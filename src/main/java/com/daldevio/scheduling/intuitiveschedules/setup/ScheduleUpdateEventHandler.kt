/*
 * Turns each event from a running schedule update into view-model actions. An in-progress event
 * shows loading, and a failure is logged and handed to the shared error handler. A value event
 * goes one of two ways, chosen by remote feature flags read when the event arrives. Under one flag
 * the conflicts in the response are ignored, and the overview callback fires only if a second flag
 * is also on. Otherwise the conflicts, the callback and the update details go to the older save
 * handler.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate

import timber.log.Timber

// Reacts to each event emitted while a schedule update is running; a failure offers a retry of the same update.
internal suspend fun ISScheduleSetupViewModel.handleUpdateScheduleEvent(
    event: UseCaseEvent<ISSaveScheduleBaseUseCase.ConflictsResponse>,
    overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit,
    scheduleSetupEntity: ScheduleSetupEntity,
    scheduleConflictIds: List<String>,
) {
    when (event) {
        is InProgress -> showLoadingState()
        is Value -> {
            val conflicts = event.responseValues.conflicts
            // The first value logged is true exactly when the response carries no conflicts.
            Timber.i(this, "Schedule updated? - ${conflicts == null}. Conflicts $conflicts")

            // Under this flag the response conflicts are never inspected, and the V3 handler
            // decides the outcome.
            if (FeatureFlags.Remote.isSchedulesVersion2M2Enabled) {
                if (FeatureFlags.Remote.isGestureHapticsScheduleEnabled) {
                    // Calling toString on a null schedule id yields the text "null", while the
                    // other branch uses an empty string.
                    overviewScheduleUpdateData(
                        scheduleSetupEntity,
                        OverviewScheduleUpdate.ScheduleUpdateDetails(
                            scheduleSetupEntity.scheduleId.toString(),
                            scheduleConflictIds
                        )
                    )
                }
                handleSaveUpdateDeleteScheduleV3Response()
            } else {
                // This path passes the conflicts on, so the save handler decides between success
                // and conflict handling.
                handleSaveScheduleResponse(
                    conflicts,
                    overviewScheduleUpdateData,
                    OverviewScheduleUpdate.ScheduleUpdateDetails(
                        scheduleSetupEntity.scheduleId ?: "",
                        scheduleConflictIds
                    )
                )
            }
        }

        is Fail -> {
            val throwable = event.throwable
            Timber.e(this, "Update schedule error", throwable)
            // The retry closure captures the same entity, callback and conflict ids, so a retry
            // resends the identical update.
            handleRequestError(throwable) {
                updateSchedule(
                    scheduleSetupEntity,
                    overviewScheduleUpdateData,
                    scheduleConflictIds
                )
            }
        }
    }
}
