/*
 * Names the one problem a diffuser screen should show. Its resolver checks connection, firmware,
 * fragrance and online state in a fixed priority, or returns no status.
 */
package unnamed

enum class DiffuserStatus {
    OUT_FRAGRANCE,
    LOW_FRAGRANCE,
    UNKNOWN_FRAGRANCE,
    INVALID_FRAGRANCE,
    DIFFUSER_OFFLINE,
    FIRMWARE_UPDATE_IN_PROGRESS,
    RECONNECTING_TO_DIFFUSER,
    CONNECTION_TIMED_OUT;

    companion object {
        fun resolveStatus(
            diffuserState: BaseDiffuserState,
            rbfrInfo: BayFragranceInfo?,
            connectionState: ConnectionState,
        ): DiffuserStatus? {
            // First match wins: connection failure, connecting, firmware update, invalid
            // fragrance, offline, out, low, unknown. An offline diffuser that is also out of
            // fragrance reports DIFFUSER_OFFLINE. A null rbfrInfo skips every fragrance check.
            return when  {
                connectionState == ConnectionState.TIMED_OUT || connectionState == ConnectionState.FAILED ->
                    DiffuserStatus.CONNECTION_TIMED_OUT
                connectionState == ConnectionState.RECONNECTING || connectionState == ConnectionState.CONNECTING ->
                    DiffuserStatus.RECONNECTING_TO_DIFFUSER
                diffuserState.getUpdateStatus().isInProgress() ->
                    DiffuserStatus.FIRMWARE_UPDATE_IN_PROGRESS
                rbfrInfo?.isInvalid() == true ->
                    DiffuserStatus.INVALID_FRAGRANCE
                diffuserState.isOnline() == false ->
                    DiffuserStatus.DIFFUSER_OFFLINE
                rbfrInfo?.isOut() == true ->
                    DiffuserStatus.OUT_FRAGRANCE
                rbfrInfo?.isLow() == true ->
                    DiffuserStatus.LOW_FRAGRANCE
                rbfrInfo?.getBay()?.isUnknownFragrance() == true ->
                    DiffuserStatus.UNKNOWN_FRAGRANCE
                else -> null
            }
        }
    }

}
