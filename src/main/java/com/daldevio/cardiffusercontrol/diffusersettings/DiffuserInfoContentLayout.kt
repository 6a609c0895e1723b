/*
 * Builds the children of a ConstraintLayout as a composable lambda object whose invoke runs inside
 * the layout's scope. It creates ten references, and each child is bound through a cached
 * constraint object that names the neighbouring reference it is placed against, so the children
 * hang together as a chain from image down to button. During composition it reads the settings
 * data, network and BLE states to pick the status text, the button label, the content description
 * and whether the button is enabled. It records scope.p() before the children are declared and
 * compares it again afterwards, which is what can trigger onHelpersChanged.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.EffectsKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.cache
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.ColorResources_androidKt
import androidx.compose.ui.res.PainterResources_androidKt
import androidx.compose.ui.res.PrimitiveResources_androidKt
import androidx.compose.ui.res.StringResources_androidKt
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EMPTY
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.designsystem.components.ButtonKt
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R.color as ColorRes
import com.daldevio.base.R.dimen as DimenRes
import com.daldevio.base.R.drawable as DrawableRes3
import com.daldevio.base.R.string as GlobalStrings
import com.daldevio.base.R.string as StringIds
import com.daldevio.base.R.string as StringRes2

/**
 * Content of the ConstraintLayout on the Diffuser Info screen: diffuser image and name,
 * hardware and firmware versions, MAC address, firmware status text and the update button.
 */
class DiffuserInfoContentLayout(
    val contentTracker: MutableState<Any?>,
    val scope: ConstraintLayoutScope,
    val onHelpersChanged: () -> Unit,
    val diffuserType: DiffuserModel,
    val contentPadding: PaddingValues,
    val carDiffuserController: CarDiffuserController,
    val diffuserSettingsDataState: State<DiffuserSettingsData?>,
    val onNavigateBack: () -> Unit,
    val startUpdate: () -> Unit,
    val isConnectedToNetworkState: State<Boolean>,
    val diffuserConnectionStateState: State<BLEDeviceConnectivityState>,
) : (Composer, Int) -> Unit {
    /**
     * Body of the layout content. The changed bitmask and composer.skipping decide whether the
     * whole body runs or is skipped as one group, so every child below is emitted only when the
     * content is not skipped.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // When the low two bits of changed equal 0b10 and the composer reports it may skip,
        // control goes straight to skipToGroupEnd in the else branch. In every other case, such as
        // 0b00 or 0b01, or when skipping is false, the children are composed again.
        if ((changed and 0b11) != 0b10 || !composer.skipping) {
            if (isTraceInProgress()) {
                // Trace start is only emitted while a trace is recording, and it is paired with
                // traceEventEnd after the scope block so the event spans the whole body.
                traceEventStart(
                    1200550679,
                    changed,
                    -1,
                    "androidx.constraintlayout.compose.ConstraintLayout.<anonymous> (ConstraintLayout.kt:459)"
                )
            }
            // The write to contentTracker happens on every pass through the body, before any child
            // is declared.
            contentTracker.value = Unit
            // Captured before any reference or constraint is created so the comparison after
            // endReplaceGroup can tell whether declaring the children changed this value.
            val helpersHashCode = scope.p()
            scope.q()
            with(scope) {
                // Opens the replace group that wraps every child; it must stay balanced with the
                // endReplaceGroup after the button, or the slot table would be left unbalanced.
                composer.startReplaceGroup(-326595964)
                // The destructuring order must match the names used below. Each reference is bound
                // exactly once via constrainAs, and later constraint objects take earlier or later
                // references as anchors, for example title from imageRef and the hardware label
                // from titleNameRef.
                val (
                    imageRef, titleNameRef, macAddressLabelRef, macAddressValueRef,
                    hardwareVersionLabelRef, hardwareVersionValueRef,
                    firmwareVersionLabelRef, firmwareVersionValueRef,
                    statusTextRef, buttonRef,
                ) = createRefs()
                // Two pairs of anchors come from the scope. The pair made with 0.32 is used only
                // by the image constraints, and the pair made with 0.06 only by the status text
                // and the button.
                val topGuideline = f(0.06f)
                val startGuideline = h(0.06f)
                val topGuidelineStart = f(0.32f)
                val startGuidelineStart = h(0.32f)
                // Only DiffuserModel.PURA_CAR_PRO gets its own drawable; every other model falls
                // through to the lights-off car drawable.
                val diffuserImage = if (diffuserType == DiffuserModel.PURA_CAR_PRO) {
                    DrawableRes3.ic_diffuser_pura_car_pro
                } else {
                    DrawableRes3.ic_diffuser_pura_car_lights_off
                }
                // The image description is the same string resource for every model, independent
                // of which drawable was chosen above.
                val diffuserImageDescription = StringResources_androidKt.stringResource(
                    StringIds.cd_global_device_setup_dialog_dual_diffuser_image,
                    composer,
                    0
                )
                // Adds the inset from contentPadding to the padding_36 dimension. For example, a
                // top inset of 56.dp with padding_36 resolving to 36.dp gives 92.dp above the
                // image.
                val imageTopPadding = contentPadding.calculateTopPadding() +
                        PrimitiveResources_androidKt.dimensionResource(DimenRes.padding_36, composer, 0)

                // Constraint blocks are remembered and only rebuilt when their anchors change.
                val imageConstraints = composer.cache(
                    composer.changed(startGuidelineStart) or composer.changed(topGuidelineStart) or
                            composer.changed(titleNameRef)
                ) {
                    // Any one of the three keys changing rebuilds this object, because the changed
                    // results are combined with or, so each key must be evaluated and no check
                    // short-circuits.
                    ImageConstraints(startGuidelineStart, topGuidelineStart, titleNameRef)
                }
                // Padding is applied after constrainAs, so it sits inside the constrained area:
                // the image keeps its anchors and its drawn content moves down by imageTopPadding
                // and up from the bottom by padding_40.
                val imageModifier = Modifier.constrainAs(imageRef, imageConstraints).padding(
                    top = imageTopPadding,
                    bottom = PrimitiveResources_androidKt.dimensionResource(DimenRes.padding_40, composer, 0)
                )
                // FillWidth scales the painter to the width the constraints give it, so the image
                // height follows its aspect ratio.
                ImageKt.Image(
                    PainterResources_androidKt.painterResource(diffuserImage, composer, 0),
                    diffuserImageDescription,
                    imageModifier,
                    null,
                    ContentScale.FillWidth,
                    0.0f,
                    null,
                    composer,
                    24576,
                    104
                )

                // The title is placed from imageRef while the image constraints take titleNameRef,
                // so the two objects reference each other.
                val titleNameConstraints = composer.cache(composer.changed(imageRef)) {
                    FullWidthConstraints(imageRef)
                }
                // The diffuser name is read from the settings data through readSettingsData at
                // composition time, as are the hardware and firmware values below.
                TextKt.Text_Nvy7gAk(
                    readSettingsData(diffuserSettingsDataState).getDiffuserName(),
                    Modifier.constrainAs(titleNameRef, titleNameConstraints).padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = PrimitiveResources_androidKt.dimensionResource(DimenRes.padding_28, composer, 0)
                    ),
                    0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    PuraTheme.getTypography(
                        composer = composer,
                        stable = PuraTheme.stable
                    ).getBodySemiBold(),
                    composer,
                    0,
                    0,
                    131068
                )

                // Each label below gets padding_small under it and each value gets padding_28,
                // except the MAC address value, which gets padding_36, so labels sit close to
                // their values and pairs are spaced apart.
                val hardwareVersionLabelConstraints = composer.cache(composer.changed(titleNameRef)) {
                    DescriptionConstraints(titleNameRef)
                }
                TextKt.Text_Nvy7gAk(
                    StringResources_androidKt.stringResource(
                        StringRes2.car_diffuser_settings_diffuser_info_hardware_version_label,
                        composer,
                        0
                    ),
                    Modifier.constrainAs(hardwareVersionLabelRef, hardwareVersionLabelConstraints).padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = PrimitiveResources_androidKt.dimensionResource(DimenRes.padding_small, composer, 0)
                    ),
                    0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    PuraTheme.getTypography(
                        composer = composer,
                        stable = PuraTheme.stable
                    ).getBody(),
                    composer,
                    0,
                    0,
                    131068
                )

                // Each value is placed from its own label reference and each following label from
                // the previous value, so a change to one reference rebuilds only the next
                // constraint object.
                val hardwareVersionValueConstraints = composer.cache(composer.changed(hardwareVersionLabelRef)) {
                    HardwareLabelConstraints(hardwareVersionLabelRef)
                }
                TextKt.Text_Nvy7gAk(
                    readSettingsData(diffuserSettingsDataState).getHw(),
                    Modifier.constrainAs(hardwareVersionValueRef, hardwareVersionValueConstraints).padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = PrimitiveResources_androidKt.dimensionResource(DimenRes.padding_28, composer, 0)
                    ),
                    0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    PuraTheme.getTypography(
                        composer = composer,
                        stable = PuraTheme.stable
                    ).getBody(),
                    composer,
                    0,
                    0,
                    131068
                )

                val firmwareVersionLabelConstraints = composer.cache(composer.changed(hardwareVersionValueRef)) {
                    HardwareValueConstraints(hardwareVersionValueRef)
                }
                TextKt.Text_Nvy7gAk(
                    StringResources_androidKt.stringResource(
                        StringRes2.car_diffuser_settings_diffuser_info_firmware_version_label,
                        composer,
                        0
                    ),
                    Modifier.constrainAs(firmwareVersionLabelRef, firmwareVersionLabelConstraints).padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = PrimitiveResources_androidKt.dimensionResource(DimenRes.padding_small, composer, 0)
                    ),
                    0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    PuraTheme.getTypography(
                        composer = composer,
                        stable = PuraTheme.stable
                    ).getBody(),
                    composer,
                    0,
                    0,
                    131068
                )

                val firmwareVersionValueConstraints = composer.cache(composer.changed(firmwareVersionLabelRef)) {
                    FirmwareLabelConstraints(firmwareVersionLabelRef)
                }
                TextKt.Text_Nvy7gAk(
                    readSettingsData(diffuserSettingsDataState).getFw(),
                    Modifier.constrainAs(firmwareVersionValueRef, firmwareVersionValueConstraints).padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = PrimitiveResources_androidKt.dimensionResource(DimenRes.padding_28, composer, 0)
                    ),
                    0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    PuraTheme.getTypography(
                        composer = composer,
                        stable = PuraTheme.stable
                    ).getBody(),
                    composer,
                    0,
                    0,
                    131068
                )

                // The MAC address label hangs from the firmware value, which places the MAC pair
                // after the firmware pair rather than in the order the references were created.
                val macAddressLabelConstraints = composer.cache(composer.changed(firmwareVersionValueRef)) {
                    FirmwareValueConstraints(firmwareVersionValueRef)
                }
                TextKt.Text_Nvy7gAk(
                    StringResources_androidKt.stringResource(
                        StringRes2.car_diffuser_settings_diffuser_info_mad_address_label,
                        composer,
                        0
                    ),
                    Modifier.constrainAs(macAddressLabelRef, macAddressLabelConstraints).padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = PrimitiveResources_androidKt.dimensionResource(DimenRes.padding_small, composer, 0)
                    ),
                    0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    PuraTheme.getTypography(
                        composer = composer,
                        stable = PuraTheme.stable
                    ).getBody(),
                    composer,
                    0,
                    0,
                    131068
                )

                val macAddressValueConstraints = composer.cache(composer.changed(macAddressLabelRef)) {
                    MacLabelConstraints(macAddressLabelRef)
                }
                // Unlike the other values, the MAC address comes from carDiffuserController and
                // not from the settings data state.
                TextKt.Text_Nvy7gAk(
                    carDiffuserController.diffuserMACAddress,
                    Modifier.constrainAs(macAddressValueRef, macAddressValueConstraints).padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = PrimitiveResources_androidKt.dimensionResource(DimenRes.padding_36, composer, 0)
                    ),
                    0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    PuraTheme.getTypography(
                        composer = composer,
                        stable = PuraTheme.stable
                    ).getBody(),
                    composer,
                    0,
                    0,
                    131068
                )

                // Comparing with == false means only an explicit false shows the up-to-date text;
                // true and null both give an empty status string.
                val statusText = if (readSettingsData(diffuserSettingsDataState).getNeedsFwUpdate() == false) {
                    // Each branch opens its own replace group with a distinct key, so switching
                    // between the two results does not reuse the other branch's slots.
                    composer.startReplaceGroup(-316195589)
                    val upToDate = StringResources_androidKt.stringResource(
                        StringRes2.car_diffuser_firmware_update_up_to_date,
                        composer,
                        0
                    )
                    composer.endReplaceGroup()
                    upToDate
                } else {
                    // The empty group keeps the group structure symmetric with the other branch
                    // even though nothing is composed here.
                    composer.startReplaceGroup(-316027724)
                    composer.endReplaceGroup()
                    String.EMPTY
                }
                val statusTextConstraints = composer.cache(
                    composer.changed(startGuideline) or composer.changed(macAddressValueRef) or
                            composer.changed(topGuideline)
                ) {
                    // The status text is anchored to the 0.06 pair and to the MAC address value
                    // above it.
                    StatusTextConstraints(startGuideline, macAddressValueRef, topGuideline)
                }
                // Centered text with padding64 on both sides and padding_32 below. Its colour
                // comes from a colour resource copied onto the small body style, replacing the
                // style's own colour.
                TextKt.Text_Nvy7gAk(
                    statusText,
                    Modifier.constrainAs(statusTextRef, statusTextConstraints).padding(
                        horizontal = PuraTheme.getGlobalDimens(
                            composer = composer,
                            stable = PuraTheme.stable
                        ).getPadding64()
                    ).padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = PrimitiveResources_androidKt.dimensionResource(DimenRes.padding_32, composer, 0)
                    ),
                    0L, null, 0L, null, null, null, 0L, null,
                    TextAlign.Center,
                    0L, 0, false, 0, 0, null,
                    PuraTheme.getTypography(
                        composer = composer,
                        stable = PuraTheme.stable
                    ).getBodySmall().copy(
                        color = ColorResources_androidKt.colorResource(
                            ColorRes.car_fw_diffuser_has_been_updated_text_color,
                            composer,
                            0
                        )
                    ),
                    composer,
                    0,
                    0,
                    130044
                )

                // Resolved text for the content description: the return-to-settings text when no
                // update is needed, and cd_global_btn_update for true or null.
                val updateButtonText = StringResources_androidKt.stringResource(
                    if (readSettingsData(diffuserSettingsDataState).getNeedsFwUpdate() == false) {
                        StringRes2.car_diffuser_settings_diffuser_info_return_to_settings_button
                    } else {
                        StringIds.cd_global_btn_update
                    },
                    composer,
                    0
                )
                // The visible label uses a different resource from the description in the update
                // case (global_update), while both use the return-to-settings text when
                // needsFwUpdate is false.
                val buttonTextId = if (readSettingsData(diffuserSettingsDataState).getNeedsFwUpdate() == false) {
                    StringRes2.car_diffuser_settings_diffuser_info_return_to_settings_button
                } else {
                    GlobalStrings.global_update
                }
                // The button is enabled when no update is needed. Otherwise it needs a network
                // connection, a BLE state that is exactly Connected.Default and needsFwUpdate
                // true. For example, needsFwUpdate null gives a disabled button, and true with the
                // network on but BLE in any other state also gives a disabled button.
                val isButtonEnabled = readSettingsData(diffuserSettingsDataState).getNeedsFwUpdate() == false ||
                        (readIsConnected(isConnectedToNetworkState) &&
                                readConnectionState(diffuserConnectionStateState) is
                                        BLEDeviceConnectivityState.Connected.Default &&
                                readSettingsData(diffuserSettingsDataState).getNeedsFwUpdate() == true)
                val buttonConstraints = composer.cache(
                    composer.changed(startGuideline) or composer.changed(topGuideline) or
                            composer.changed(statusTextRef)
                ) {
                    // The button is anchored to the 0.06 pair and to the status text reference.
                    ButtonConstraints(startGuideline, topGuideline, statusTextRef)
                }
                val buttonModifier = Modifier.constrainAs(buttonRef, buttonConstraints).padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = PuraTheme.getGlobalDimens(
                        composer = composer,
                        stable = PuraTheme.stable
                    ).getPadding32()
                )
                // The description is the return-to-settings text for that label and the
                // cd_global_btn_update text otherwise, and it is rebuilt only when that text changes.
                val contentDescriptionSetter = composer.cache(composer.changed(updateButtonText)) {
                    ContentDescriptionSetter(updateButtonText)
                }
                // mergeDescendants is false, so the description setter applies to this node
                // without merging the label's own semantics into it.
                val semanticsButtonModifier = buttonModifier.semantics(
                    mergeDescendants = false,
                    properties = contentDescriptionSetter
                )
                // The cache is keyed on the State object and the two callbacks, not on the value
                // the State holds, so a new settings value alone does not rebuild
                // FirmwareUpdateCheck.
                val firmwareUpdateCheck = composer.cache(
                    composer.changed(diffuserSettingsDataState) or composer.changed(onNavigateBack) or
                            composer.changed(startUpdate)
                ) {
                    FirmwareUpdateCheck(
                        onNavigateBack = onNavigateBack,
                        startUpdate = startUpdate,
                        diffuserSettingsDataState = diffuserSettingsDataState
                    )
                }
                // The click object, the semantics modifier and isButtonEnabled go to FilledButton.
                // The label is a remembered composable lambda built from buttonTextId, so the
                // visible text follows the same needsFwUpdate rule as the description.
                ButtonKt.FilledButton_7vwJh_E(
                    firmwareUpdateCheck,
                    semanticsButtonModifier,
                    null,
                    0.dp,
                    isButtonEnabled,
                    null,
                    null,
                    null,
                    false,
                    ComposableLambdaKt.rememberComposableLambda(
                        -421172304,
                        true,
                        FilledButtonLabel(textId = buttonTextId),
                        composer,
                        54
                    ),
                    composer,
                    805309440,
                    484
                )
                // Closes the group opened before createRefs. It must come before the helpers
                // comparison so that comparison runs outside the group.
                composer.endReplaceGroup()
                // If declaring the children changed scope.p() from the value captured at the
                // start, onHelpersChanged is scheduled as a SideEffect, which runs only after this
                // composition is applied.
                if (this@with.p() != helpersHashCode) {
                    EffectsKt.SideEffect(onHelpersChanged, composer, 6)
                }
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // The skip branch emits nothing and leaves the previously composed children in place.
            composer.skipToGroupEnd()
        }
    }
}
