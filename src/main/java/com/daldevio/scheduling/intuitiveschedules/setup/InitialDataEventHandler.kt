/*
 * Turns each event from the initial schedule setup data use case into view model state. Progress
 * events are ignored. A value event stores the fragrance data and free slot position, prepares the
 * setup entity and publishes a content state. A failure event publishes an error state. The
 * handler writes straight to fields of the shared view model, so the order matters: fragranceData
 * is stored first because bay resolution and the displayed list read it back from the view model.
 * hasInitialDataLoaded is set only after the content state is published, and the network state
 * handler checks it before reloading.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import com.daldevio.base.entities.NoInternetConnectionException
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.network.NetworkUtility
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.toEmojiString
import com.daldevio.scheduling.common.entity.ScheduleSetupType
import kotlinx.coroutines.flow.update
import timber.log.Timber
import com.daldevio.scheduling.R

internal class InitialDataEventHandler(
    private val viewModel: ISScheduleSetupViewModel,
    private val scheduleSetupEntity: ScheduleSetupEntity
) {
    /**
     * Returns on InProgress without touching any state, so the current UI state is left as it is.
     */
    suspend fun handle(event: UseCaseEvent<GetInitialScheduleSetupDataUseCase.InitialSetupResponse>) {
        when (event) {
            is InProgress -> return
            is Value -> {
                val response = event.responseValues

                Timber.i(
                    loggable = viewModel,
                    message = "Initial schedule setup data received",
                )

                // Store the fragrance data for later use in the content state
                viewModel.fragranceData = response.fragranceData

                // Only creating a schedule needs a free slot, a default name and a preselected
                // bay; every other setup type uses the passed entity unchanged.
                val updatedScheduleSetupEntity = if (viewModel.setupType == ScheduleSetupType.CREATE_SCHEDULE) {
                    val freeScheduleId = response.freeSlotIndex
                    // A missing free slot index is stored as -1: null becomes -1, and an index of
                    // 3 stays 3.
                    viewModel.freeSchedulePosition = freeScheduleId ?: -1
                    if (viewModel.freeSchedulePosition == -1) {
                        // With no free slot and this flag off, the limit error is shown and the
                        // handler returns before any content state or hasInitialDataLoaded is set;
                        // with the flag on, setup continues with position -1.
                        if (!FeatureFlags.Remote.isSchedulesVersion2M2Enabled) {
                            viewModel._uiState.update {
                                ScheduleSetupUiState.ErrorState(
                                    error = SchedulesLimitReachedException(response.allSchedulesCount)
                                )
                            }
                            return
                        }
                    }

                    // A null, empty or whitespace-only name is replaced by the default name
                    // formatted with the available schedule number; a non-blank name is kept.
                    val newScheduleName = if (scheduleSetupEntity.name?.value.isNullOrBlank()) {
                        viewModel.resourceProvider.getString(
                            R.string.schedule_default_name, response.availableScheduleNumber
                        ).toEmojiString().also {
                            Timber.i(loggable = viewModel, message = "New schedule name created - $it")
                        }
                    } else {
                        scheduleSetupEntity.name
                    }
                    // When the view model resolves no bay and returns null, the passed bay type is
                    // kept.
                    val preselectedBay = if (FeatureFlags.Remote.isEmptyBayInSchedulesEnabled) {
                        // With EmptyBay: preselect exactly what was passed in.
                        scheduleSetupEntity.bayType
                    } else {
                        // Otherwise let the view model resolve which bay to preselect.
                        viewModel.resolvePreselectedBay(scheduleSetupEntity.bayType, viewModel.fragranceData)
                            ?: scheduleSetupEntity.bayType
                    }

                    scheduleSetupEntity.copy(
                        bayType = preselectedBay,
                        name = newScheduleName
                    )
                } else {
                    scheduleSetupEntity
                }

                // Build the fragrance data to display -- when EmptyBay is enabled, it includes
                // the empty bay entry.
                val fragranceDataForDisplay = if (FeatureFlags.Remote.isEmptyBayInSchedulesEnabled) {
                    viewModel.createFragranceDataWithEmptyBay(viewModel.fragranceData)
                } else {
                    viewModel.fragranceData
                }

                // The two positional false arguments fill the content state's third and fourth
                // parameters in declaration order, and update replaces any previous state
                // outright.
                viewModel._uiState.update {
                    ScheduleSetupUiState.ContentState(
                        fragranceData = fragranceDataForDisplay,
                        scheduleSetupEntity = updatedScheduleSetupEntity,
                        false,
                        false,
                        deviceType = response.deviceType
                    )
                }
                viewModel.hasInitialDataLoaded = true
            }

            is Fail -> {
                Timber.e(loggable = viewModel, message = "Get initial schedule setup data error", t = event.throwable)
                viewModel._uiState.update {
                    ScheduleSetupUiState.ErrorState(
                        error = if (NetworkUtility.isOnline()) {
                            event.throwable
                        } else {
                            NoInternetConnectionException()
                        }
                    )
                }
                viewModel.handleRequestError(event.throwable)
            }
        }
    }
}
