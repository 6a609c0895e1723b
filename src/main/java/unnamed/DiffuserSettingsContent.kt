/*
 * Lays out a diffuser info screen inside one constraint layout scope: a top bar with a back
 * action, an image picked by DiffuserModel, the device name, hardware, firmware and MAC
 * label/value rows, an update status line and one action button. Values come from
 * diffuserDetailsState, bluetoothState, connectivityState and controller, and are read again on
 * each composition. Most elements use a constraint object built from the ref placed before them,
 * which chains the column from the title down to the button. The layout revision is read before
 * reset() and checked again at the end, and onLayoutChanged runs only if it changed.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.daldevio.base.utility.EMPTY
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState

internal class DiffuserSettingsContent(
    private val constraintScope: ConstraintLayoutScope,
    private val onLayoutChanged: () -> Unit,
    private val diffuserModel: DiffuserModel,
    private val screenState: State<ScreenState>,
    private val bottomSheetState: State<BottomSheetState?>,
    private val commandState: State<CommandDataWrapper?>,
    private val onClose: () -> Unit,
    private val controller: CarDiffuserController,
    private val diffuserDetailsState: State<BlePuraDeviceDetails?>,
    private val onUpdateClick: () -> Unit,
    private val onDisconnect: () -> Unit,
    private val bluetoothState: State<Boolean>,
    private val connectivityState: State<BLEDeviceConnectivityState?>
) {
    @Composable
    operator fun invoke() {
        // Everything below runs with constraintScope as the receiver, so createRefs, the
        // guidelines and every constrainAs call belong to that single layout.
        with(constraintScope) {
            // The revision is captured before reset() and before any child is composed, so the
            // comparison at the end can tell whether composing the children changed it.
            val revision = getRevision()
            reset()
            // There are eleven refs, one per constrained element, and each is used once with
            // constrainAs below. macLabel and macValue are declared early, but they are placed
            // after the firmware rows in the chain.
            val (
                topBar,
                image,
                title,
                macLabel,
                macValue,
                hardwareLabel,
                hardwareValue,
                firmwareLabel,
                firmwareValue,
                updateRow,
                button,
            ) = createRefs()

            // The 0.06f start and top guidelines anchor both the update row and the button. The
            // 0.32f pair is used only by the image constraint.
            val startGuide = createGuidelineFromStart(0.06f)
            val topGuide = createGuidelineFromTop(0.06f)
            val startGuide32 = createGuidelineFromStart(0.32f)
            val topGuide32 = createGuidelineFromTop(0.32f)

            // Only PURA_CAR_PRO has its own drawable, and every other DiffuserModel value falls
            // through to the new car image.
            val imageId = if (diffuserModel == DiffuserModel.PURA_CAR_PRO) IconDrawableIds.ic_diffuser_pura_car_pro
                else IconDrawableIds.ic_diffuser_pura_car_new
            val imageDescription = StringResources3.d(MiniStrings.cd_global_device_setup_dialog_dual_diffuser_image)

            // Keyed on the three states and onClose, so TopNavigationBar gets the same
            // ScreenStateResetAction instance across recompositions until one of those keys
            // changes.
            val onBackClick = remember(screenState, bottomSheetState, commandState, onClose) {
                ScreenStateResetAction(onClose, screenState, bottomSheetState, commandState)
            }

            TopNavigationBar(
                modifier = Modifier.constrainAs(topBar) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    width = Dimension.fillToConstraints
                },
                onBackClick = onBackClick,
                title = StringResources3.d(R.string.car_diffuser_settings_diffuser_info),
                titleTextStyle = AppTheme.c().primary.copy(fontWeight = FontFamily.b.g())
            )

            // The image constraint receives both 0.32f guidelines plus the topBar and title refs.
            // The padding is added after constrainAs, so it applies inside the constrained bounds.
            val image32Constraint = DualAnchorConstrainer(topGuide32, startGuide32, topBar, title)
            val imageModifier = Modifier.constrainAs(image, image32Constraint)
                .padding(
                    top = DimenResources.a(DimenResIds.padding_48),
                    bottom = DimenResources.a(DimenResIds.padding_42)
                )
            ImageComposable(
                icon = IconResources.c(imageId),
                contentDescription = imageDescription,
                modifier = imageModifier,
                contentScale = ContentScale.d()
            )

            // From here on, each constraint object is built from the ref placed just before it:
            // image, title, hardwareLabel, hardwareValue, firmwareLabel, firmwareValue, macLabel,
            // then macValue. Reordering the rows means changing which ref each constraint
            // receives.
            val titleConstraint = TitleConstraint(image)
            val titleModifier = Modifier.constrainAs(title, titleConstraint)
                .padding(bottom = DimenResources.a(DimenResIds.padding_32))
            Text(
                modifier = titleModifier,
                text = diffuserDetailsState.readDiffuserDetails().name(),
                style = AppTheme.c().body
            )

            val hardwareTextConstraint = HardwareLabelConstraint(title)
            val hardwareModifier = Modifier.constrainAs(hardwareLabel, hardwareTextConstraint)
                .padding(bottom = DimenResources.a(DimenResIds.padding_small))
            Text(
                modifier = hardwareModifier,
                text = StringResources3.d(R.string.car_diffuser_settings_diffuser_info_hardware_version_label),
                style = AppTheme.c().secondary
            )

            val hardwareValueConstraint = HardwareValueConstraint(hardwareLabel)
            val hardwareValueModifier = Modifier.constrainAs(hardwareValue, hardwareValueConstraint)
                .padding(bottom = DimenResources.a(DimenResIds.padding_32))
            Text(
                modifier = hardwareValueModifier,
                text = diffuserDetailsState.readDiffuserDetails().hardwareVersion(),
                style = AppTheme.c().secondary
            )

            val firmwareTextConstraint = FirmwareLabelConstraint(hardwareValue)
            val firmwareModifier = Modifier.constrainAs(firmwareLabel, firmwareTextConstraint)
                .padding(bottom = DimenResources.a(DimenResIds.padding_small))
            Text(
                modifier = firmwareModifier,
                text = StringResources3.d(R.string.car_diffuser_settings_diffuser_info_firmware_version_label),
                style = AppTheme.c().secondary
            )

            val firmwareValueConstraint = FirmwareValueConstraint(firmwareLabel)
            val firmwareValueModifier = Modifier.constrainAs(firmwareValue, firmwareValueConstraint)
                .padding(bottom = DimenResources.a(DimenResIds.padding_32))
            Text(
                modifier = firmwareValueModifier,
                text = diffuserDetailsState.readDiffuserDetails().firmwareVersion(),
                style = AppTheme.c().secondary
            )

            val macTextConstraint = MacLabelConstraint(firmwareValue)
            val macModifier = Modifier.constrainAs(macLabel, macTextConstraint)
                .padding(bottom = DimenResources.a(DimenResIds.padding_small))
            Text(
                modifier = macModifier,
                text = StringResources3.d(R.string.car_diffuser_settings_diffuser_info_mad_address_label),
                style = AppTheme.c().secondary
            )

            val macValueConstraint = MacValueConstraint(macLabel)
            val macValueModifier = Modifier.constrainAs(macValue, macValueConstraint)
                .padding(bottom = DimenResources.a(DimenResIds.padding_42))
            // Unlike the other values, the MAC address is read from controller rather than from
            // diffuserDetailsState.
            Text(
                modifier = macValueModifier,
                text = controller.getMacAddress(),
                style = AppTheme.c().secondary
            )

            // Text appears only when isUpToDate() is exactly false. Both true and null give
            // String.EMPTY, which leaves the row empty but still constrained, so the button below
            // keeps its updateRow anchor.
            val updateTextValue =
                if (diffuserDetailsState.readDiffuserDetails().isUpToDate() == false)
                    StringResources3.d(R.string.car_diffuser_firmware_update_up_to_date)
                else String.EMPTY

            // The update row is anchored to macValue and to both 0.06f guidelines. Its horizontal
            // padding comes from the theme's buttonHeight() value.
            val updateRowConstraint = UpdateTextConstraint(topGuide, macValue, startGuide)
            val updateTextModifier = Modifier.constrainAs(updateRow, updateRowConstraint)
                .padding(horizontal = AppTheme.b().buttonHeight())
                .padding(bottom = DimenResources.a(DimenResIds.padding_32))

            Text(
                modifier = updateTextModifier,
                text = updateTextValue,
                textAlign = FontWeightDefaults.h(FontWeightDefaults.b.a()),
                style = AppTheme.c().caption.copy(
                    color = ColorResolver.a(
                        resourceId = ColorIds.car_fw_diffuser_has_been_updated_text_color
                    )
                )
            )

            // buttonText feeds only ButtonTextModifier. The visible label comes from the
            // buttonLabel resource id instead.
            val buttonText = StringResources3.d(MiniStrings.cd_global_btn_update)

            // isUpToDate() == false shows "return to settings", anything else shows "update"
            val buttonLabel =
                if (diffuserDetailsState.readDiffuserDetails().isUpToDate() == false)
                    R.string.car_diffuser_settings_diffuser_info_return_to_settings_button
                else com.daldevio.base.R.string.global_update

            // Enabled for "return to settings", or for "update" only while Bluetooth is on and the device is connected
            val diffuserUpdateButtonStatus =
                diffuserDetailsState.readDiffuserDetails().isUpToDate() == false ||
                    bluetoothState.readBluetoothEnabled() &&
                    connectivityState.readConnectivityStateAgain() is BLEDeviceConnectivityState.Connected.Default &&
                    diffuserDetailsState.readDiffuserDetails().isUpToDate() == true

            // In diffuserUpdateButtonStatus, && binds tighter than ||. Example: if isUpToDate() is
            // null, the first test is false and the last is false, so the button is disabled
            // whatever Bluetooth and connectivity say, and the label falls to global_update. If it
            // is false, the button is enabled at once. ButtonConstraint takes updateRow, so the
            // button follows the update text row.
            val buttonConstraint = ButtonConstraint(topGuide, startGuide, updateRow)
            val buttonModifier = Modifier.constrainAs(button, buttonConstraint)
                .padding(bottom = AppTheme.b().bottomSpacing())
            // buttonText is the only key, so ButtonTextModifier is rebuilt only when that resolved
            // string changes.
            val buttonTextModifier = remember(buttonText) { ButtonTextModifier(buttonText) }
            val combinedButtonModifier = buttonModifier.d(mergeConfig = false, buttonTextModifier)

            // Keyed on the details state and both callbacks. ConditionalInvoker receives the State
            // object itself rather than a value read now.
            val onButtonClick = remember(diffuserDetailsState, onUpdateClick, onDisconnect) {
                ConditionalInvoker(onUpdateClick, onDisconnect, diffuserDetailsState)
            }

            FilledButton(
                onClick = onButtonClick,
                modifier = combinedButtonModifier,
                elevation = BannerColor.l(0),
                enabled = diffuserUpdateButtonStatus,
                label = FilledButtonLabel(buttonLabel),
            )

            // Fires only when the revision differs from the one read at the start, so a
            // recomposition that leaves the layout revision unchanged does not call
            // onLayoutChanged.
            if (getRevision() != revision) {
                onLayoutChanged()
            }
        }
    }
}
