/*
 * Turns a tapped status banner into a response: the firmware-update banner runs its own callback,
 * three other banner types become a screen action passed to onAction, and the remaining two do
 * nothing. Instances can be passed directly wherever a function of the banner type is expected.
 */
package unnamed

class AlertActionDispatcher(
    private val onFirmwareUpdate: () -> Unit,
    private val onAction: (action: DiffuserScreenAction) -> Unit
) : (DiffuserControlStatusBannersType) -> Unit {
    override fun invoke(alertType: DiffuserControlStatusBannersType) {
        when (alertType) {
            DiffuserControlStatusBannersType.FIRMWARE_UPDATE_AVAILABLE -> onFirmwareUpdate()
            // Tapping the battery-low or no-internet banner has no effect.
            DiffuserControlStatusBannersType.BATTERY_LOW,
            DiffuserControlStatusBannersType.NO_INTERNET_CONNECTION -> {
                /* NO-OP */
            }

            DiffuserControlStatusBannersType.UNKNOWN_FRAGRANCE ->
                onAction(DiffuserScreenAction.UNKNOWN_FRAGRANCE_HELP)

            DiffuserControlStatusBannersType.FRAGRANCE_LOW ->
                onAction(DiffuserScreenAction.REMOVE_SWAP_FRAGRANCE)

            DiffuserControlStatusBannersType.CONNECTION_TIPS ->
                onAction(DiffuserScreenAction.CONNECTION_TIPS)
        }
    }
}
