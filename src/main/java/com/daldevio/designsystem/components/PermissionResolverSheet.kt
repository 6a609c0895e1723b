package com.daldevio.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.base.analytics.toPermissionScreenEvent
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.utility.openAppSystemSettings
import com.daldevio.designsystem.components.bottomsheet.BottomSheetDragIndicator
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import kotlinx.coroutines.launch
import com.daldevio.base.R
import androidx.lifecycle.compose.LocalLifecycleOwner as LocalAnalytics
import com.daldevio.base.analytics.toPermissionScreenEvent

/**
 * Used for displaying permission prompt our to enable permission settings. After the permission is requested, there are 2 possibilities:
 * 1) Permission is granted -> nothing is shown, onPermissionsGranted lambda is called to continue to the next step of onboarding
 * 2) Permission is not granted -> if [displayInfoSheetOnPermissionDenied] is true, bottom sheet showing information that permission has to be enabled in settings is displayed, otherwise onLeaveCurrentFlow lambda is immediately called
 * The bottom sheet is also displayed when the permission is disabled in settings.
 *
 * @param permissionType is [com.daldevio.base.entities.PermissionType] enum used to control which permission should be ensured
 * @param onPermissionsGranted lambda to execute after the permission has been granted
 * @param onPermissionsDenied lambda for the denied result; it is not invoked by this component
 * @param onLeaveCurrentFlow lambda used to execute some actions when permissions are not granted, e.g. when user clicks the "other option" button or simply dismisses the bottom sheet
 * @param permissionsInfoSheetData Data for bottom sheet that should be shows when permission is not granted
 * @param displayInfoSheetOnPermissionDenied Determines whether the bottom sheet should be displayed after the permission is denied and initial permission dialog displayed. Otherwise, [onLeaveCurrentFlow] function is executed immediately.
 * */

@Composable
fun PermissionResolverSheet(
    permissionType: PermissionType,
    onPermissionsGranted: () -> Unit,
    onPermissionsDenied: () -> Unit,
    onLeaveCurrentFlow: () -> Unit,
    permissionsInfoSheetData: PermissionSheetData,
    displayInfoSheetOnPermissionDenied: Boolean = true
) {
    val permissionState = rememberPuraPermissionState(permissionType)
    val displayPermissionsRequiredInfoSheet = remember { mutableStateOf(false) } //indicates whether the bottom sheet should be displayed, it will be initially false, after the permission has been requested, we will set it depending on the permission status

    // Both sub-branches are keyed on state that recomposes, so the UI moves between them as the
    // permission status and the info-sheet flag change.
    if (!permissionState.isPermissionGranted()) {

        //case where permission is not granted & its state can be requested, we will try to launch
        if (permissionState.shouldShowRationale && !displayPermissionsRequiredInfoSheet.value) {

            //trying to request permissions in case no previous actions were triggered
            LaunchedEffect(Unit) {
                permissionState.launchPermissionRequest {
                    when (it) {
                        PermissionStatusEnum.GRANTED -> {}
                        else -> {
                            if(displayInfoSheetOnPermissionDenied){
                                // Setting the flag makes the request branch condition false, so
                                // the next composition moves to the sheet branch and the
                                // LaunchedEffect above leaves composition. It is not launched
                                // again while the flag stays true.
                                displayPermissionsRequiredInfoSheet.value = true
                            }
                            else{
                                onLeaveCurrentFlow()
                            }
                        }
                    }
                }
            }
        } else {
            //in case the permission is disabled in settings or the info sheet was requested, we will display the bottom sheet
            if (displayPermissionsRequiredInfoSheet.value || permissionState.permissionStatus == PermissionStatusEnum.DISABLED) {
                // The sheet starts Hidden so the show call below animates it in. It is remembered
                // only while this branch stays in composition.
                val bottomSheetState = rememberModalBottomSheetStateWrapper(
                    initialValue = ModalBottomSheetValue.Hidden,
                    skipHalfExpanded = true
                )
                val coroutineScope = rememberCoroutineScope()

                // The flag is reset right away rather than after the hide animation. Once it is
                // false, the sheet stays composed only while the status is DISABLED. If the
                // rationale still applies, the request branch re-enters composition and starts a
                // new request. The trailing Unit is needed because an assignment is not an
                // expression.
                val hideBottomSheet = {
                    coroutineScope.launch { bottomSheetState.hide() }
                    displayPermissionsRequiredInfoSheet.value = false
                    Unit
                }

                // Unit discards the Job returned by launch, so the lambda is typed () -> Unit like
                // hideBottomSheet.
                val showBottomSheet = {
                    coroutineScope.launch { bottomSheetState.show() }
                    Unit
                }

                // Keyed on Unit, so the sheet is shown once each time this branch enters
                // composition, not on every recomposition.
                LaunchedEffect(Unit) {
                    showBottomSheet()
                }

                // Only the sheet is used, so the content slot is empty. Dismissing hides the sheet
                // before calling onLeaveCurrentFlow. The secondary button calls onLeaveCurrentFlow
                // without hiding the sheet.
                ModalBottomSheetLayout(
                    sheetContent = {
                        AnalyticsScreenLog(
                            screenEvent = permissionType.toPermissionScreenEvent(),
                            lifecycleOwner = LocalAnalytics.current
                        )
                        PermissionDisabledSheetTemplate(
                            header = permissionsInfoSheetData.header,
                            body = permissionsInfoSheetData.body,
                            onLeaveCurrentFlow = onLeaveCurrentFlow,
                            secondaryButtonText = permissionsInfoSheetData.secondaryButtonText,
                            topPartImageComponent = permissionsInfoSheetData.topPartImageComponent,
                            topPartBackground = permissionsInfoSheetData.topPartBackground,
                            dragIndicatorColor = permissionsInfoSheetData.dragIndicatorColor
                        )
                    },
                    sheetState = bottomSheetState,
                    onDismiss = {
                        hideBottomSheet()
                        onLeaveCurrentFlow()
                    }
                ) {
                }
            }
        }
    }
    else{
        // Keyed on Unit, so onPermissionsGranted runs once each time the granted state enters
        // composition, not on every recomposition.
        LaunchedEffect(Unit){
            onPermissionsGranted()
            // Clearing the flag means that if the permission is later lost, the request path is
            // tried again before the sheet is shown.
            displayPermissionsRequiredInfoSheet.value = false
        }
    }
}

/**
 * The second preview uses a 1.4 font scale to check how the header, body and buttons wrap.
 */
@Preview(showBackground = true)
@Preview(fontScale = 1.4F, showBackground = true)
@Composable
fun SheetPreview() {
    PuraTheme {
        PermissionDisabledSheetTemplate(
            header = "Your Privacy Matters",
            body = AnnotatedString("To get started, please allow the app to access your device’s Bluetooth and Location."),
            secondaryButtonText = "Other Option",
            onLeaveCurrentFlow = {},
            topPartBackground = PuraTheme.colors.background,
            topPartImageComponent = {}
        )
    }
}

/**
 * This overload fixes the primary button to opening the app's system settings and the secondary
 * button to onLeaveCurrentFlow.
 */
@Composable
fun PermissionDisabledSheetTemplate(
    header: String,
    body: AnnotatedString,
    secondaryButtonText: String,
    onLeaveCurrentFlow: () -> Unit, //lambda used when both flows are not available but user continues
    topPartBackground: Color,
    dragIndicatorColor: Color = Color.Black.copy(alpha = 0.6f),
    topPartImageComponent: @Composable () -> Unit
) {
    // The context is read during composition because the button action runs later, outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current
    // stringResource is composable, so the label is resolved here and not inside the button
    // action.
    val openSettingsText = stringResource(R.string.device_setup_open_settings)
    PermissionDisabledSheetTemplate(
        header = header,
        body = body,
        backgroundColor = topPartBackground,
        dragIndicatorColor = dragIndicatorColor,
        primaryButtonDetails = ButtonDetails(
            text = openSettingsText,
            action = {
                context.openAppSystemSettings()
            }
        ),
        secondaryButtonDetails = ButtonDetails(
            text = secondaryButtonText,
            action = onLeaveCurrentFlow,
        ),
        topPartImageComponent = topPartImageComponent
    )
}

@Composable
fun PermissionDisabledSheetTemplate(
    header: String,
    body: AnnotatedString,
    backgroundColor: Color,
    primaryButtonDetails: ButtonDetails,
    secondaryButtonDetails: ButtonDetails,
    dragIndicatorColor: Color = Color.Black.copy(alpha = 0.6f),
    topPartImageComponent: @Composable () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(backgroundColor),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // top part: drag indicator drawn over the image component
        Box(contentAlignment = Alignment.TopCenter) {
            BottomSheetDragIndicator(
                Modifier.padding(top = PuraTheme.globalDimens.bottomSheetDragIndicatorTopSpaceHeight),
                dragIndicatorColor
            )
            Column(modifier = Modifier.padding(top = PuraTheme.globalDimens.padding32)) {
                topPartImageComponent()
            }
        }
        // Background is applied before padding, so the theme background also covers the padded
        // area around the text and buttons.
        Column(
            modifier = Modifier
                .background(PuraTheme.colors.background)
                .padding(horizontal = PuraTheme.globalDimens.padding32)
                .padding(vertical = PuraTheme.globalDimens.paddingLarge)
        ) {
            Text(
                text = header,
                modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingSmall),
                style = PuraTheme.typography.bodyXLarge
            )
            Text(
                text = body,
                modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingLarge),
                style = PuraTheme.typography.body
            )
            // The button text and suffix are joined with no separator, so any spacing has to come
            // from the suffix resource. For example, "Open settings" + suffix gives "Open
            // settings" immediately followed by the suffix text.
            val primaryButtonDescription = primaryButtonDetails.text + stringResource(R.string.cd_global_button_suffix)
            FilledButton(
                onClick = primaryButtonDetails.action,
                modifier = Modifier.semantics { contentDescription = primaryButtonDescription },
                horizontalPadding = PuraTheme.globalDimens.paddingNone
            ) {
                ButtonText(primaryButtonDetails.text)
            }
            Spacer(
                modifier = Modifier
                    .height(PuraTheme.globalDimens.paddingSmall)
                    .fillMaxWidth()
            )
            // Same concatenation rule as the primary button description.
            val secondaryButtonDescription = secondaryButtonDetails.text + stringResource(R.string.cd_global_button_suffix)
            TextButton(
                onClick = secondaryButtonDetails.action,
                modifier = Modifier
                    .semantics { contentDescription = secondaryButtonDescription }
                    .padding(bottom = PuraTheme.globalDimens.paddingSmall)
            ) {
                UnderlinedButtonTextNew(secondaryButtonDetails.text)
            }
        }
    }
}
