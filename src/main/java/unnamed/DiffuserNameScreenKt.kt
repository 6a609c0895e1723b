/*
 * Builds the screen for renaming a car diffuser. DiffuserNameScreen hands off to
 * DeviceNameContent, which collects the controller's flows into state, turns network changes into
 * a status banner and reacts to a Boolean response in the screen state. On success it stores the
 * new name and goes back; on failure it opens an error dialog. It passes plain values and
 * callbacks to the stateless DiffuserNameScreenContent, and on every global layout pass of the
 * hosting view it asks the BringIntoViewRequester to bring its content into view.
 */
package unnamed

import android.view.ViewTreeObserver
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Thin entry point that passes both arguments unchanged to DeviceNameContent.
 */
@Composable
fun DiffuserNameScreen(
    onBackButtonClicked: () -> Unit,
    carDiffuserController: CarDiffuserController,
) {
    DeviceNameContent(onBackButtonClicked, carDiffuserController)
}

@Composable
fun DeviceNameContent(
    onBackButtonClicked: () -> Unit,
    carDiffuserController: CarDiffuserController,
) {
    val carControlFlow = LocalCarControlFlow.current
    // The model is read from the composition local on each recomposition and later picks the
    // diffuser image.
    val diffuserModel = carControlFlow.getDiffuserType()

    // apply lets the controller's flows and its isDeviceConnected and getMacAddress members be
    // used unqualified in the block below.
    carDiffuserController.apply {
        val diffuserDetails = diffuserDetailsFlow.collectAsStateWithLifecycle()
        val screenState = screenStateFlow.collectAsStateWithLifecycle()
        val carStatus = carStatusFlow.collectAsStateWithLifecycle()
        val connectivityState = connectivityStateFlow.collectAsStateWithLifecycle()

        // Each controller function is wrapped in rememberUpdatedState so that effects launched
        // earlier call the latest function reference rather than the one captured at launch.
        val updateCarDiffuserNameState = rememberUpdatedState(carDiffuserController::updateCarDiffuserName)
        val updateDiffuserDetailsDataState = rememberUpdatedState(carDiffuserController::updateDiffuserDetailsData)
        val updateGenericScreenStateState = rememberUpdatedState(carDiffuserController::updateGenericScreenState)
        val executeSetDiffuserNameCommandState =
            rememberUpdatedState(carDiffuserController::executeSetDiffuserNameCommand)

        val networkConnectionState = rememberNetworkStateHolder()
        val currentNetworkState = networkConnectionState.value
        // Reading the network value outside the remember makes it a key, so the derived state is
        // rebuilt whenever the network state changes; it is true only for Online.
        val isConnectedState = remember(currentNetworkState) {
            derivedStateOf {
                networkConnectionState.value == NetworkConnectionState.Online
            }
        }

        val bringIntoViewRequester = remember { BringIntoViewRequester() }
        val coroutineScope = rememberCoroutineScope()
        val localView = LocalView.current

        // Starting at INITIAL lets the first connectivity result be told apart from later ones.
        val status = remember {
            mutableStateOf(DiffuserStatusType.INITIAL)
        }

        // initialName follows the latest details on every recomposition, while nameTextState is
        // seeded once, so later flow updates never overwrite what the user typed.
        val initialName = diffuserDetails.value.name
        val nameTextState = remember {
            mutableStateOf(diffuserDetails.value.name)
        }
        val showErrorDialog = remember {
            mutableStateOf(false)
        }

        // If the first result is online, the banner stays hidden with no online flash. Offline
        // shows the offline banner. A later return to online shows the online banner: offline,
        // then online, gives SHOW_OFFLINE_STATUS, then SHOW_ONLINE_STATUS, then HIDE_STATUS.
        LaunchedEffect(isConnectedState.value) {
            if (isConnectedState.value) {
                if (status.value == DiffuserStatusType.INITIAL) {
                    status.value = DiffuserStatusType.HIDE_STATUS
                } else {
                    status.value = DiffuserStatusType.SHOW_ONLINE_STATUS
                    // The online banner is hidden again after three seconds, unless going offline
                    // restarts this effect first.
                    delay(3000)
                    status.value = DiffuserStatusType.HIDE_STATUS
                }
            } else {
                status.value = DiffuserStatusType.SHOW_OFFLINE_STATUS
            }
        }

        // Only a Response whose payload is a Boolean is handled; other states and payload types
        // are ignored.
        LaunchedEffect(screenState.value) {
            if (screenState.value is BLECarDiffuserScreenState.Response<*>) {
                val response = (screenState.value as BLECarDiffuserScreenState.Response<*>).response
                if (response is Boolean) {
                    if (response) {
                        // The typed name has already been trimmed by the save callback, so the
                        // stored details get the trimmed value.
                        val updatedDetails = diffuserDetails.value.copy(name = nameTextState.value)
                        // The screen state is reset to Initial before leaving, so the consumed
                        // Response is no longer held in the controller.
                        updateGenericScreenStateState.value.invoke(BLECarDiffuserScreenState.Initial)
                        updateDiffuserDetailsDataState.value.invoke(updatedDetails)
                        onBackButtonClicked()
                    } else {
                        showErrorDialog.value = true
                    }
                }
            }
        }

        // The listener is keyed on the hosting view and removed in onDispose, so it does not
        // outlive this composition. Each layout pass launches a new bringIntoView call.
        DisposableEffect(localView) {
            val callback: () -> Unit = {
                coroutineScope.launch {
                    bringIntoViewRequester.bringIntoView()
                }
            }
            val layoutListener = ViewTreeObserver.OnGlobalLayoutListener(callback)
            localView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            onDispose {
                localView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            }
        }

        // The loader replaces the form only while a command is in progress and the car is not
        // DISCONNECTED. If the car is disconnected, the form shows even during Progress.
        if (screenState.value is BLECarDiffuserScreenState.Progress &&
            carStatus.value != BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED
        ) {
            LoadingIndicator(Modifier.fillMaxWidth())
        } else {
            // Only PURA_CAR_PRO gets its own artwork; every other model uses the default image.
            val diffuserImage = if (diffuserModel == DiffuserModel.PURA_CAR_PRO) {
                DrawableResources.ic_diffuser_pura_car_pro
            } else {
                DrawableResources.ic_diffuser_pura_car_new
            }

            // Only leading whitespace is removed while typing, so a space between words can still
            // be entered; the full trim happens on save.
            val diffuserNameChangeCallback = { text: String ->
                nameTextState.value = text.trimStart()
            }

            // For example, "  Car  " is saved as "Car". The BLE command is sent only when the
            // device is connected, and the cast relies on connectivityState being Connected
            // whenever isDeviceConnected() is true. The name is stored against the normalized MAC
            // address whether or not the device is connected.
            val diffuserNameUpdateCallback = {
                nameTextState.value = nameTextState.value.trim()
                if (isDeviceConnected()) {
                    executeSetDiffuserNameCommandState.value.invoke(
                        connectivityState.value as BLEDeviceConnectivityState.Connected,
                        nameTextState.value
                    )
                }
                updateCarDiffuserNameState.value.invoke(getMacAddress().normalize(), nameTextState.value)
            }

            // Only closes the dialog; the typed name stays in place.
            val errorDialogDismiss = {
                showErrorDialog.value = false
            }

            DiffuserNameScreenContent(
                diffuserStatusType = status.value,
                backButtonClick = onBackButtonClicked,
                diffuserImage = diffuserImage,
                diffuserName = nameTextState.value,
                updateDiffuserName = diffuserNameChangeCallback,
                isConnected = isConnectedState.value,
                initialName = initialName,
                saveDiffuserName = diffuserNameUpdateCallback,
                showErrorDialog = showErrorDialog.value,
                dismissErrorDialog = errorDialogDismiss,
                diffuserModel = diffuserModel
            )
        }
    }
}


/**
 * Stateless layout: it holds no state of its own, and every value and action comes from its
 * parameters.
 */
@Composable
private fun DiffuserNameScreenContent(
    diffuserStatusType: DiffuserStatusType,
    backButtonClick: () -> Unit,
    diffuserImage: Int,
    diffuserName: String,
    updateDiffuserName: (String) -> Unit,
    isConnected: Boolean,
    initialName: String,
    saveDiffuserName: () -> Unit,
    showErrorDialog: Boolean,
    dismissErrorDialog: () -> Unit,
    diffuserModel: DiffuserModel,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors.background),
    ) {
        // The banner reflects the status computed from network changes in DeviceNameContent.
        NetworkStatusBar(diffuserStatusType)

        TopNavigationBar(
            onBackClick = backButtonClick,
            title = stringResource(com.daldevio.base.R.string.diffuser_name_label),
            titleStyle = AppTheme.typography.heading.copy(fontWeight = FontWeight.Normal),
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
        ) {
            Spacer(modifier = Modifier.weight(1f))

            Image(
                painter = painterResource(diffuserImage),
                contentDescription = "",
                modifier = Modifier
                    .alpha(0.8f)
                    .aspectRatio(0.86f)
                    .padding(horizontal = AppTheme.dimensions.horizontalPadding),
                contentScale = ContentScale.Fit
            )

            Spacer(modifier = Modifier.weight(1f))

            DiffuserNameTextField(
                name = diffuserName,
                updateDiffuserName = updateDiffuserName,
                diffuserModel = diffuserModel,
                modifier = Modifier.padding(horizontal = AppTheme.dimensions.horizontalPadding)
            )

            val saveContentDescription = stringResource(
                R.string.cd_global_btn_save
            )
            FilledRoundedButton(
                onClick = saveDiffuserName,
                modifier = Modifier
                    .padding(
                        top = dimensionResource(DimenResources.padding_normal),
                        bottom = dimensionResource(DimenResources.padding_80)
                    )
                    .padding(horizontal = AppTheme.dimensions.horizontalPadding)
                    .semantics {
                        // The accessibility label is the same string as the visible button text.
                        contentDescription = saveContentDescription
                    },
                height = AppTheme.dimensions.buttonHeight,
                enabled = diffuserName.isNotBlank() && isConnected && initialName != diffuserName
            ) {
                Text(text = stringResource(R.string.cd_global_btn_save))
            }
        }
        if (showErrorDialog) {
            // The dialog has only a confirm button, and onDismiss does nothing, so the dialog
            // stays open until OK calls dismissErrorDialog.
            CustomDialogWithIcon(
                title = stringResource(StringResources3.car_diffuser_update_name_error_title),
                description = stringResource(StringResources3.car_diffuser_update_name_error_description),
                icon = null,
                iconDescription = null,
                confirmButton = ButtonConfig(
                    buttonText = stringResource(com.daldevio.base.R.string.global_okay),
                    onButtonClicked = dismissErrorDialog,
                ),
                dismissButton = null,
                onDismiss = { },
            )
        }
    }
}
