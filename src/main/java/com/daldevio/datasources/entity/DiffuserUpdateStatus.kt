package com.daldevio.datasources.entity

import com.daldevio.datasources.entity.diffuser.OtaStatusData
import com.daldevio.datasources.entity.diffuser.OtaStatusEnum

/**
 * Represents the current status of a diffuser firmware update.
 */
enum class DiffuserUpdateStatus {
    /** No update state - idle or not applicable */
    IDLE,

    /** Update has started */
    STARTED,

    /** Update is finishing up */
    FINISHING,

    /** Update completed successfully */
    COMPLETE,

    /** Update encountered an error */
    ERROR;

    /**
     * Whether an update is currently in progress.
     */
    val isInProgress: Boolean
        get() = this == STARTED || this == FINISHING

    companion object {
        /**
         * Converts OtaStatusData to a DiffuserUpdateStatus.
         *
         * - Error status → Error
         * - OTA in progress with progress < 80% → Started
         * - OTA in progress with progress >= 80% → Finishing
         * - Finished status with 100% progress → Finishing
         * - Anything else → Idle
         *
         * @param otaStatusData The latest OTA status data from the diffuser, or null if no update in progress
         * @return The corresponding DiffuserUpdateStatus
         */
        fun fromOtaStatusData(otaStatusData: OtaStatusData?): DiffuserUpdateStatus {
            if (otaStatusData == null) return IDLE

            // Check for error state
            if (otaStatusData.status == OtaStatusEnum.ERROR) {
                // This check runs first, so an error status wins over any progress value.
                return ERROR
            }

            // Check progress and init status
            val progress = otaStatusData.progress
            // Progress counts only while the update is in progress. For example, 79 gives STARTED
            // and 80 gives FINISHING. A null progress falls through to the FINISHED check.
            if (otaStatusData.isOtaInProgress && progress != null) {
                return when {
                    progress < 80 -> STARTED
                    else -> FINISHING
                }
            }

            // A finished status at 100% progress is still reported as finishing
            if (otaStatusData.status == OtaStatusEnum.FINISHED && otaStatusData.progress == 100) {
                // Only this exact case stays FINISHING. This function never returns COMPLETE.
                return FINISHING
            }

            // Default to IDLE if no clear status
            return IDLE
        }
    }
}
