package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EmojiString
import com.daldevio.datasources.entity.DiffuserUpdateStatus
import com.daldevio.datasources.entity.diffuser.DefaultController
import com.daldevio.datasources.entity.diffuser.DiffuserController
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.entity.diffuser.DiffuserScheduling
import com.daldevio.datasources.entity.diffuser.DiffuserTimer
import com.daldevio.datasources.entity.diffuser.ScheduleController

/**
 * Implemented by the state classes this screen renders.
 */
interface FragranceControlScreenUiState {

    /**
     * The defaults stand for a screen before any device data is applied: isInitialized is false,
     * no bay is active, no timer and an idle update.
     */
    data class FragranceControlUiData(
        val isInitialized: Boolean = false,

        val isOnline: Boolean = true,

        // Alias for the device
        val name: EmojiString = EmojiString(""),

        // Content displayed in the active controller area
        val activeController: DiffuserController = DefaultController(
            DiffuserBayType.NONE
        ),

        // Holds all the saved user schedules
        val schedules: DiffuserScheduling = DiffuserScheduling(),

        val activeBay : DiffuserBayType = DiffuserBayType.NONE,

        // Indicates the state of the onboard timer
        val timer: DiffuserTimer? = null,

        // Currently active diffuser update status
        val updateStatus: DiffuserUpdateStatus = DiffuserUpdateStatus.IDLE,

        // Current model
        val model: DiffuserModel = DiffuserModel.PURA_3

    ): FragranceControlScreenUiState {

        // A bay is diffusing whenever the diffuser reports an active bay
        val isDiffusing: Boolean
            get() = activeBay != DiffuserBayType.NONE

        // Controls take commands only once the diffuser is loaded and no firmware update runs
        val isControlEnabled: Boolean
            get() = isInitialized && !updateStatus.isInProgress

        /**
         * @return The active controller's schedule if it matches the given [DiffuserBayType]
         */
        fun scheduleFor(type: DiffuserBayType?): DiffuserSchedule? {
            // Yields null unless the active controller is a ScheduleController whose scheduleId is
            // found in activeSchedules and whose schedule sits on the requested bay. A schedule
            // saved for another bay never leaks into this one.
            return (activeController as? ScheduleController)?.let { sc ->
                schedules.activeSchedules[sc.scheduleId]?.let { schedule ->
                    if (schedule.bayType == type) schedule
                    else null
                }
            }
        }

        // Falls back to the next schedule for the bay when none is active
        fun scheduleOrNext(bayType: DiffuserBayType)
            = scheduleFor(bayType) ?: schedules.getNextSchedule(bayType)
    }
}
