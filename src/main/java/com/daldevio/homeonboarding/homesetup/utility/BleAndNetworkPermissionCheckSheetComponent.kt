/*
 * Decides which prerequisite screen to show during home setup, based on network connectivity,
 * location, Bluetooth and a permission-granted flag, and calls onAllConditionsSuccessful once the
 * view model reports everything allowed and enabled. Otherwise exactly one branch is composed,
 * checked in order: a location dialog on pre-Android 12 devices with location off, a permission
 * resolver when Bluetooth is on and the network is online, a no-internet sheet when offline, and
 * otherwise a lifecycle-driven Bluetooth enable prompt. The view model supplies the live checks
 * and the location-settings state, and the resolvers feed back through a local permission flag.
 */
package com.daldevio.homeonboarding.homesetup.utility

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.designsystem.components.BluetoothPermissionResolverWithBottomSheet
import com.daldevio.designsystem.components.BluetoothTurnedOffSheet
import com.daldevio.designsystem.components.CustomDialogWithIcon
import com.daldevio.designsystem.components.LocationPermissionResolverWithNewFlow
import com.daldevio.designsystem.components.NoInternetConnectionSheet
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.observerNetworkConnectivityState
import com.daldevio.base.R

/**
 * Callers supply two callbacks: onAllConditionsSuccessful fires when every check passes, and
 * onConfirmationClick fires after most user actions that leave the app or confirm a sheet.
 * cancelButtonDetails gives the text and action for every secondary or cancel button and denial
 * path.
 */
@Composable
fun BleAndNetworkPermissionCheckSheetComponent(
    onAllConditionsSuccessful: () -> Unit,
    onConfirmationClick: () -> Unit,
    cancelButtonDetails: ButtonDetails,
    shouldFetchButtonText: Boolean = true,
    model: BluetoothAndNetworkCheckViewModel = viewModel()
) {

    // The result callback is empty, so the new location state is only seen when the settings check
    // runs again on a later recomposition.
    val locationsettingLauncher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.StartIntentSenderForResult()) {

        }
    // These are lambdas so that each call asks the model at that moment instead of reusing a value
    // read earlier.
    val checkLocationEnable = { model.isLocationEnabled() }


    val checkBluetoothEnable = { model.isBluetoothEnabled() }
    val networkStateRef = observerNetworkConnectivityState()
    // The derived value is recreated whenever the observed connectivity state changes, and it is
    // true only for the Online state.
    val isNetWorkOnline = remember(networkStateRef.value) { derivedStateOf { networkStateRef.value == NetworkConnectionState.Online } }
    // Only the permission resolver callbacks set this to true, and nothing here resets it; it is
    // lost if this composable leaves composition.
    val isLocationPermissionCheckSuccess = remember { mutableStateOf(false) }

   fun runLocationSettings() = model.checkLocationSettings()

 // SideEffect runs after every successful recomposition, so the location settings check runs again
 // each time, and its outcome arrives through locationSettingsState.
 SideEffect {
     runLocationSettings()
 }


    // The model combines the current online state and permission flag; the keys force a new
    // derived state whenever either changes.
    val isEverythingAllowedAndEnabled =
        remember(isNetWorkOnline.value, checkBluetoothEnable, isLocationPermissionCheckSuccess.value, checkLocationEnable) {
            derivedStateOf { model.isEverythingAllowedAndEnabled(isNetWorkOnline.value, isLocationPermissionCheckSuccess.value) }
        }


    if (isEverythingAllowedAndEnabled.value) {
        // Keyed on Unit, the success callback runs once while this branch stays composed, and
        // again only if the branch leaves and re-enters composition.
        LaunchedEffect(Unit) {
            onAllConditionsSuccessful()
        }
    }
    else{


        // self-managed according to the Build version
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S && checkLocationEnable().not()) {

            // Used only in the Failure case below, to open the system location source settings
            // screen.
            val bluetoothsettingLauncher =
                rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) {

                }

            // Until the model posts a value, the state is Initial, and confirming the dialog then
            // does nothing.
            val locationSettingState=
                model.locationSettingsState.observeAsState(LocationSettingsState.Initial)
           val onLocationDialogConfirm ={
               when(locationSettingState.value){
                   is LocationSettingsState.ResolutionRequired-> {
                     // ResolutionRequired launches the resolution before notifying the caller, while
                     // Failure notifies the caller first.
                     val result=  (locationSettingState.value as LocationSettingsState.ResolutionRequired).exception
                       // The resolvable exception carries a PendingIntent whose intent sender
                       // shows the system prompt to turn on location.
                       val intentSenderRequest =
                           IntentSenderRequest.Builder(result.resolution.intentSender).build()
                       locationsettingLauncher.launch(intentSenderRequest)
                       onConfirmationClick()
                   }
                    is LocationSettingsState.Failure->{
                        onConfirmationClick()
                        val intent= Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        bluetoothsettingLauncher.launch(intent)

                    }
                   else ->Unit
               }

            }
            // The cancel button reuses the caller's details, so declining location follows the
            // same path as other cancellations.
            CustomDialogWithIcon(
                stringResource(id = R.string.dialog_allow_location_permission_title),
                stringResource(id = R.string.dialog_allow_location_permission_body),
                R.drawable.ic_location,
                null,
                ButtonDetails(
                    text = stringResource(id = R.string.global_yes),
                    action = onLocationDialogConfirm
                ),
                cancelButtonDetails,
                {
                }
            )
        }
        else if (checkBluetoothEnable() && isNetWorkOnline.value ) {
            // On Android 12 and later, the Bluetooth permission sheet is used; older versions go
            // through the location permission flow. Both set the local flag when permissions are
            // granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                BluetoothPermissionResolverWithBottomSheet(
                    onPermissionsGranted = {
                        isLocationPermissionCheckSuccess.value = true
                    },
                    onPermissionsDenied = cancelButtonDetails.action,
                    secondaryButtonText = cancelButtonDetails.text
                )
            else {
                LocationPermissionResolverWithNewFlow(
                    onPermissionsGranted = {
                        isLocationPermissionCheckSuccess.value = true
                    },
                    onPermissionsDenied = cancelButtonDetails.action,
                )

            }
        }
        else if (isNetWorkOnline.value.not()) {
                // Both confirming and dismissing the sheet call onConfirmationClick.
                NoInternetConnectionSheet(
                    title = stringResource(R.string.dialog_enable_wifi_title),
                    body = stringResource(R.string.dialog_diffuser_setup_no_internet_body),
                    iconRes = R.drawable.ic_wifi_outlined,
                    onConfirmationClicked = onConfirmationClick,
                    onDismiss = onConfirmationClick,
                    cancelButtonDetails = cancelButtonDetails
                )
        }

        else {
            // Reached when online with Bluetooth off; on pre-Android 12 devices location must also
            // be enabled to get here.
            val lifecycleOwner = LocalLifecycleOwner.current
            // Register the lifecycle event listener to list for appResume and show Dialog only once
            val isBluetoothPromptShown = remember { mutableStateOf(false) }

            // This flag controls the Bluetooth-turned-off sheet below.
            val shouldShowLocationDialog = remember { mutableStateOf(false) }
            val launcher = rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) {
            }
            // Adding the observer to an already resumed lifecycle delivers ON_RESUME right away.
            // For example, the first resume launches the enable request; if the user declines and
            // returns, Bluetooth is still off, so the sheet is shown; if it is on,
            // onConfirmationClick runs.
            DisposableEffect(lifecycleOwner) {
                val observer = LifecycleEventObserver { _, event: Lifecycle.Event ->
                    if (event == Lifecycle.Event.ON_RESUME) {
                        if (isBluetoothPromptShown.value.not()) {
                            isBluetoothPromptShown.value = true
                            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                            launcher.launch(intent)
                        } else if (checkBluetoothEnable().not()) {
                            shouldShowLocationDialog.value = true
                        } else {
                            onConfirmationClick()
                        }
                    }
                }

                lifecycleOwner.lifecycle.addObserver(observer)

                // Removing the observer when the owner changes or the branch leaves composition
                // stops old observers from launching prompts.
                onDispose {
                    lifecycleOwner.lifecycle.removeObserver(observer)
                }
            }

            if (shouldShowLocationDialog.value) {
                // Tapping enable hides the sheet and asks again; the next ON_RESUME checks
                // Bluetooth once more.
                BluetoothTurnedOffSheet(
                    onEnableBluetoothClick = {
                        shouldShowLocationDialog.value = false
                        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        launcher.launch(intent)
                    },
                    onDismiss = cancelButtonDetails.action,
                    secondaryButtonText = cancelButtonDetails.text
                )
            }
        }
    }
}
