package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.homeonboarding.homesetup.updateinfo.common.DiffuserOtaUpdateUiState
import com.daldevio.base.R

/**
 * The firmware check of the set-up: checking (spinner), then up to date, an update (with its progress) or no answer; in
 * those the set-up can go on. The close action asks to leave the set-up.
 */
@Composable
fun DiffuserUpdateScreen(
    uiState: DiffuserOtaUpdateUiState,
    compatibleDevice: DiffuserModel,
    onContinueClicked: () -> Unit,
    onExitClicked: () -> Unit,
) {
    val (header, body) = when (uiState) {
        DiffuserOtaUpdateUiState.UpToDate -> R.string.diffuser_up_to_date_title to R.string.diffuser_up_to_date_body
        DiffuserOtaUpdateUiState.UpdateAvailable, is DiffuserOtaUpdateUiState.UpdateInProgress ->
            R.string.diffuser_update_notification_title to R.string.diffuser_update_notification_description
        DiffuserOtaUpdateUiState.Unknown, DiffuserOtaUpdateUiState.Failed ->
            R.string.diffuser_update_unable_to_check_title to R.string.diffuser_update_unable_to_check_body
        else -> R.string.diffuser_update_check_title to R.string.diffuser_update_check_body
    }
    OneCoreVisualOnboardingScreenTemplate(
        onBackButtonClicked = null,
        illustrationContent = {
            Image(painterResource(diffuserFrontImage(compatibleDevice)), contentDescription = null, contentScale = ContentScale.Fit)
        },
        headerText = stringResource(header),
        bodyText = if (uiState is DiffuserOtaUpdateUiState.UpdateInProgress) {
            "${stringResource(body)} ${stringResource(R.string.firmware_update_in_progress)} ${uiState.percent}%"
        } else {
            stringResource(body)
        },
        primaryActionButtonContent = {
            when (uiState) {
                DiffuserOtaUpdateUiState.Idle, DiffuserOtaUpdateUiState.Checking, DiffuserOtaUpdateUiState.Completed ->
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { SelectDeviceProgressSpinner() }
                else -> FilledButton(onClick = onContinueClicked, modifier = Modifier.fillMaxWidth()) {
                    ButtonText(stringResource(R.string.global_continue))
                }
            }
        },
        onCloseClick = onExitClicked,
    )
}
