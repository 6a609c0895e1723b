/*
 * Shows a dialog asking whether to leave the car setup carousel, with buttons to continue or exit.
 */
package unnamed

import androidx.compose.runtime.Composable
import com.daldevio.base.R

@Composable
fun ExitCarSetupAlertDialog(
    onContinueSetupClicked: () -> Unit,
    onExitSetupClicked: () -> Unit,
) {
    val title = StringResources3.getString(R.string.dialog_car_onboarding_carousel_exit_title)
    val message = StringResources3.getString(R.string.dialog_car_onboarding_carousel_exit_message)
    val primaryButtonLabel =
        StringResources3.getString(R.string.dialog_car_onboarding_carousel_exit_continue_setup_btn_label)
    // Continuing is the primary action and exiting is the secondary one.
    val primaryButtonConfig = ButtonConfig(
        label = primaryButtonLabel,
        callback = onContinueSetupClicked
    )
    val secondaryButtonLabel =
        StringResources3.getString(R.string.dialog_car_onboarding_carousel_exit_confirm_exit_btn_label)
    val secondaryButtonConfig = ButtonConfig(
        label = secondaryButtonLabel,
        callback = onExitSetupClicked
    )

    // There is no icon or description. Because onClose reuses the continue callback, dismissing
    // the cancelable dialog keeps the user in setup. Only the secondary button exits.
    CustomDialogWithIcon(
        text = title,
        message = message,
        icon = null,
        description = null,
        primaryButtonConfig = primaryButtonConfig,
        secondaryButtonConfig = secondaryButtonConfig,
        onClose = onContinueSetupClicked,
        cancelable = true
    )
}
