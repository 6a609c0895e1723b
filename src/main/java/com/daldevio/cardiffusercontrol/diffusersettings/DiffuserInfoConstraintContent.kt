/*
 * Builds the diffuser info screen inside a ConstraintLayoutScope: a diffuser image, the name,
 * label and value pairs for hardware version, firmware version and MAC address, a firmware status
 * line and one button. Each element is constrained to the one before it, so the chain runs image,
 * name, hardware, firmware, MAC, status, button. The function first writes contentTracker, which
 * DiffuserInfoMeasurePolicy reads, so every recomposition also invalidates measurement. Texts, the
 * button's enabled state and its click handler come from diffuserSettingsState and the two
 * connection states. After composition, a SideEffect passes scope, start, end and channel on to
 * ConstraintLayoutSideEffect.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EMPTY
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.theme.PuraTheme

import kotlinx.coroutines.channels.Channel

import com.daldevio.base.R.string as CarDiffuserStrings
import com.daldevio.base.R.color as Colors
import com.daldevio.base.R.string as ContentDescriptionStrings
import com.daldevio.base.R.dimen as Dimens
import com.daldevio.base.R.drawable as Drawables
import com.daldevio.base.R.string as GlobalStrings

@Suppress("LocalVariableName")
@Composable
fun DiffuserInfoConstraintContent(
    contentTracker: MutableState<Unit>, compositionSource: Ref<CompositionSource>,
    scope: ConstraintLayoutScope,
    channel: Channel<*>,
    start: MutableState<*>,
    end: MutableState<*>,
    localCarControlFlowDiffuserType: DiffuserModel,
    contentPadding: PaddingValues,
    carDiffuserController: CarDiffuserController,
    diffuserSettingsState: State<CarDiffuserSettingsUiState>,
    onNavigateBack: () -> Unit,
    startUpdate: () -> Unit,
    isConnectedState: State<Boolean>,
    connectionState: State<BLEDeviceConnectivityState>
) {
    // Writing the tracker invalidates whatever reads it, such as the measure policy.
    contentTracker.value = Unit
    // Only an Unknown source is replaced; a source already set to any other value is kept.
    if (compositionSource.value == CompositionSource.Unknown) {
        compositionSource.value = CompositionSource.Content
    }
    scope.q()
    with(scope) {
        // Ten references, one for each composable below, and each is bound exactly once through
        // constrainAs. The destructuring order differs from the placement chain, so what matters
        // is that each name stays paired with its own constrainAs call.
        val (diffuser, diffuser_name_text, mad_address_label_text, mad_address_text, hw_version_label_text, hw_version_text, fw_version_label_text, fw_version_text, fw_status_text, button) = createRefs()
        // The guides form two pairs with equal arguments: guide01 and guide04 take 0.06f and go to
        // the status text and the button, while guide02 and guide03 take 0.32f and go to the
        // image.
        val guide01 = f(0.06f)
        val guide04 = h(0.06f)
        val guide03 = f(0.32f)
        val guide02 = h(0.32f)
        // The top padding adds the caller's contentPadding top to padding_36, so the image starts
        // below whatever that padding reserves; padding_40 below it separates it from the name.
        Image(
            modifier = Modifier
                .constrainAs(diffuser, TitleConstraints(guide02, guide03, diffuser_name_text))
                .padding(
                    top = contentPadding.calculateTopPadding() + dimensionResource(id = Dimens.padding_36),
                    bottom = dimensionResource(
                        id = Dimens.padding_40
                    )
                ),
            painter = painterResource(
                id = when (localCarControlFlowDiffuserType) {
                    // Only PURA_CAR_PRO has its own drawable; every other DiffuserModel value
                    // falls back to the lights-off image.
                    DiffuserModel.PURA_CAR_PRO -> Drawables.ic_diffuser_pura_car_pro
                    else -> Drawables.ic_diffuser_pura_car_lights_off
                }
            ),
            contentDescription = stringResource(id = ContentDescriptionStrings.cd_global_device_setup_dialog_dual_diffuser_image),
            contentScale = ContentScale.FillWidth,
        )
        // Reading diffuserSettingsState.value during composition subscribes this content to that
        // state, so a new name, hw or fw value recomposes these texts.
        Text(
            modifier = Modifier
                .constrainAs(
                    ref = diffuser_name_text,
                    constrainBlock = FullWidthConstraints(diffuser)
                )
                .padding(bottom = dimensionResource(id = Dimens.padding_28)),
            text = diffuserSettingsState.value.diffuserName,
            style = PuraTheme.typography.bodySemiBold
        )
        // Each label gets padding_small below it and each value gets padding_28 (padding_36 for
        // the MAC value), so a label sits close to its value and the groups are spaced apart.
        Text(
            modifier = Modifier
                .constrainAs(
                    ref = hw_version_label_text,
                    constrainBlock = HardwareVersionConstraints(diffuser_name_text)
                )
                .padding(bottom = dimensionResource(id = Dimens.padding_small)),
            text = stringResource(
                CarDiffuserStrings.car_diffuser_settings_diffuser_info_hardware_version_label
            ),
            style = PuraTheme.typography.body
        )
        Text(
            modifier = Modifier
                .constrainAs(
                    ref = hw_version_text,
                    constrainBlock = HardwareVersionValueConstraints(hw_version_label_text)
                )
                .padding(bottom = dimensionResource(id = Dimens.padding_28)),
            text = diffuserSettingsState.value.hw,
            style = PuraTheme.typography.body
        )
        Text(
            modifier = Modifier
                .constrainAs(
                    ref = fw_version_label_text,
                    constrainBlock = FirmwareVersionLabelConstraints(hw_version_text)
                )
                .padding(bottom = dimensionResource(id = Dimens.padding_small)),
            text = stringResource(
                CarDiffuserStrings.car_diffuser_settings_diffuser_info_firmware_version_label
            ),
            style = PuraTheme.typography.body
        )
        Text(
            modifier = Modifier
                .constrainAs(
                    ref = fw_version_text,
                    constrainBlock = FirmwareVersionValueConstraints(fw_version_label_text)
                )
                .padding(bottom = dimensionResource(id = Dimens.padding_28)),
            text = diffuserSettingsState.value.fw,
            style = PuraTheme.typography.body
        )
        Text(
            modifier = Modifier
                .constrainAs(
                    ref = mad_address_label_text,
                    constrainBlock = MacAddressLabelConstraints(fw_version_text)
                )
                .padding(bottom = dimensionResource(id = Dimens.padding_small)),
            text = stringResource(
                CarDiffuserStrings.car_diffuser_settings_diffuser_info_mad_address_label
            ),
            style = PuraTheme.typography.body
        )
        // The MAC address comes from the controller rather than from diffuserSettingsState.
        Text(
            modifier = Modifier
                .constrainAs(
                    ref = mad_address_text,
                    constrainBlock = MacAddressValueConstraints(mad_address_label_text)
                )
                .padding(bottom = dimensionResource(id = Dimens.padding_36)),
            text = carDiffuserController.diffuserMACAddress,
            style = PuraTheme.typography.body
        )

        // The status text is always composed, even when its text is empty, so fw_status_text keeps
        // its place in the chain and the button constrained to it stays put. The up-to-date
        // message appears only when needsFwUpdate == false.
        Text(
            modifier = Modifier
                .constrainAs(
                    ref = fw_status_text,
                    constrainBlock = ButtonConstraints(guide04, mad_address_text, guide01)
                )
                .padding(horizontal = PuraTheme.globalDimens.padding64)
                .padding(bottom = dimensionResource(id = Dimens.padding_32)),
            text =
                if (diffuserSettingsState.value.needsFwUpdate == false) {
                    stringResource(
                        CarDiffuserStrings.car_diffuser_firmware_update_up_to_date
                    )
                } else {
                    String.EMPTY
                },
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.bodySmall.copy(
                color =
                    colorResource(
                        Colors.car_fw_diffuser_has_been_updated_text_color
                    )
            )
        )
        // The content description follows the button label: the update label, or "return to
        // settings" when no update is needed.
        val updateText = if (diffuserSettingsState.value.needsFwUpdate == false) {
            stringResource(id = CarDiffuserStrings.car_diffuser_settings_diffuser_info_return_to_settings_button)
        } else {
            stringResource(id = ContentDescriptionStrings.cd_global_btn_update)
        }
        // The visible label uses global_update in the update case, while updateText above uses
        // cd_global_btn_update; both branch on the same needsFwUpdate test.
        val buttonTextId =
            if (diffuserSettingsState.value.needsFwUpdate == false) {
                CarDiffuserStrings.car_diffuser_settings_diffuser_info_return_to_settings_button
            } else {
                GlobalStrings.global_update
            }
        // The button is always enabled when needsFwUpdate == false. When it is true,
        // isConnectedState must also be true and connectionState must be exactly
        // Connected.Default. For example, an update is needed and isConnectedState is true, but
        // the connection is in any other state: the button is disabled. A needsFwUpdate that is
        // neither false nor true fails both branches.
        FilledButton(
            modifier = Modifier
                .constrainAs(
                    button, DescriptionConstraints(guide04, guide01, fw_status_text)
                )
                .padding(bottom = PuraTheme.globalDimens.padding32)
                .semantics {
                    // Sets the accessibility description to updateText, so it follows the same
                    // condition as the visible label.
                    this.contentDescription = updateText
                },
            enabled = diffuserSettingsState.value.needsFwUpdate == false ||
                    (isConnectedState.value && connectionState.value is BLEDeviceConnectivityState.Connected.Default && diffuserSettingsState.value.needsFwUpdate == true),
            horizontalPadding = 0.dp,
            onClick = remember(diffuserSettingsState, onNavigateBack, startUpdate) {
                // remember is keyed on the state object and both callbacks, so the click handler
                // is rebuilt only when one of those references changes, not on every
                // recomposition.
                FirmwareUpdateCheck(
                    onNavigateBack, startUpdate, diffuserSettingsState
                )
            },
            content = {
                Text(
                    text = stringResource(buttonTextId),
                    color = PuraTheme.colors.onPrimaryClickFirst
                )
            })
        // SideEffect runs after each composition that is applied, so ConstraintLayoutSideEffect
        // receives scope, start, end and channel only once the constraints above are part of the
        // applied composition.
        SideEffect(effect = ConstraintLayoutSideEffect(scope, start, end, channel))
    }
}
