package unnamed

/**
 * Represents the current state of the OTA firmware update process.
 */
enum class OtaState {
    IDLE,
    STARTED,
    FINISHING,
    COMPLETE,
    ERROR;

    /**
     * Returns true if an update is actively in progress (STARTED or FINISHING)
     */
    fun isInProgress(): Boolean = this == STARTED || this == FINISHING

    companion object {
        /**
         * Convert OtaStatusData to OtaState
         */
        fun fromOtaStatus(otaStatusData: OtaStatusData?): OtaState {
            // Order matters: an error status wins even while inProgress is set.
            return when {
                otaStatusData == null -> IDLE
                otaStatusData.status == OtaStatus.ERROR -> ERROR
                otaStatusData.inProgress && otaStatusData.progress != null -> {
                    when {
                        // Progress 79 maps to STARTED; 80 or above maps to FINISHING.
                        otaStatusData.progress < 80 -> STARTED
                        else -> FINISHING
                    }
                }
                // A finished status counts only at exactly 100; anything else falls to IDLE.
                otaStatusData.status == OtaStatus.FINISHED && otaStatusData.progress == 100 -> FINISHING
                else -> IDLE
            }
        }
    }
}
