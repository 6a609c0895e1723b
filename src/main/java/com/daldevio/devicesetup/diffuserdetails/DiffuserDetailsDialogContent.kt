/*
 * Builds the body of a details dialog for one diffuser. It shows a close button at the top end, a
 * row with a model-specific icon and the device name, three label and value pairs (MAC address,
 * hardware version, firmware version), and a copy button. Every piece is placed with
 * ConstraintLayout refs, with each element's top or bottom linked to its neighbour down to the
 * parent bottom. Missing values show a shared unknown string. The function holds no state and
 * hands both clicks to the caller's callbacks.
 */
package com.daldevio.devicesetup.diffuserdetails

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.DeviceDetailsEntity
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R.string as ContentDescriptionStrings
import com.daldevio.base.R.drawable as DeviceDrawables
import com.daldevio.base.R.string as DeviceInfoStrings
import unnamed.DiffuserDetailsComposables
import com.daldevio.base.R.dimen as DiffuserDetailsDimens
import com.daldevio.base.R.drawable as DiffuserDrawables
import com.daldevio.base.R.dimen as PaddingDimens

@Composable
fun DiffuserDetailsDialogContent(
    diffuserDetails: DeviceDetailsEntity,
    onCopyClick: () -> Unit,
    onCloseClick: () -> Unit,
) {
    // The paddings are resolved once here so the constraint lambdas below can reuse them without
    // calling composable lookups inside those blocks.
    val smallPadding = dimensionResource(PaddingDimens.padding_small)
    val smallPlusPadding = dimensionResource(PaddingDimens.padding_small_plus)
    val normalPadding = dimensionResource(PaddingDimens.padding_normal)
    val largePadding = dimensionResource(PaddingDimens.padding_large)
    val extraLargePadding = dimensionResource(PaddingDimens.padding_xlarge)

    // This one fallback string is used for a null name, a null MAC, and a null or unset hardware
    // or firmware version.
    val unknownText = stringResource(DeviceInfoStrings.global_unknown)

    // The top padding is zero so the close button sits flush with the dialog's top edge, while the
    // icon gets its top gap from a constraint margin instead.
    ConstraintLayout(modifier = Modifier.padding(
        start = largePadding, end = smallPadding, top = 0.dp, bottom = smallPlusPadding
    )) {
        // Each of these refs is bound by exactly one constrainAs or chain, so adding a new element
        // to the layout means adding a ref here too.
        val (
            closeButtonRef,
            diffuserIconRef,
            nameRef,
            macTitleRef,
            macValueRef,
            hwVerTitleRef,
            hwVerValueRef,
            fwVerTitleRef,
            fwVerValueRef,
            copyButtonRef) = createRefs()

        // The close button is pinned to the top end, and the name row uses its start as a
        // right-hand limit.
        IconButton(onClick = onCloseClick,
            modifier = Modifier.constrainAs(closeButtonRef) {
                end.linkTo(parent.end)
                top.linkTo(parent.top)
            },
            content = DiffuserDetailsComposables.closeButtonContent)

        // Icon and name form one row that ends before the close button
        val nameChainRef = createHorizontalChain(diffuserIconRef, nameRef, chainStyle = ChainStyle.Packed)

        // The packed chain keeps the icon and name together as a group, placed between the parent
        // start and a normalPadding gap before the close button.
        constrain(nameChainRef) {
            start.linkTo(parent.start)
            end.linkTo(closeButtonRef.start, normalPadding)
        }

        // Only the four listed models get a specific drawable; any other deviceType value falls
        // back to the generic device icon.
        Image(painter = painterResource(
            when (diffuserDetails.deviceType) {
                DiffuserModel.PURA_4 -> DiffuserDrawables.ic_wall_v4_diffuser_small
                DiffuserModel.PURA_MINI -> DiffuserDrawables.ic_mini_diffuser_small
                DiffuserModel.PURA_PLUS -> DiffuserDrawables.ic_plus_diffuser_small
                DiffuserModel.PURA_5 -> DiffuserDrawables.ic_diffuser_front_v5
                else -> DeviceDrawables.ic_pura_device_small
            },
        ),
            contentDescription = "",
            modifier = Modifier
                .padding(end = normalPadding)
                .size(dimensionResource(DiffuserDetailsDimens.diffuser_details_icon_size))
                .constrainAs(diffuserIconRef) {
                    // The icon sits extraLargePadding below the top, and its bottom is linked
                    // toward the MAC title.
                    top.linkTo(parent.top, extraLargePadding)
                    bottom.linkTo(macTitleRef.top)
                },
            alignment = Alignment.CenterEnd,
        )

        // A null name shows the unknown text, and the top and bottom links center the text
        // vertically on the icon.
        Text(text = diffuserDetails.deviceName ?: unknownText,
            modifier = Modifier.constrainAs(nameRef) {
                top.linkTo(diffuserIconRef.top)
                bottom.linkTo(diffuserIconRef.bottom)
            },
            style = PuraTheme.typography.body)

        // The labels and values below are aligned to the start (bias 0)
        Text(text = stringResource(DeviceInfoStrings.device_info_mac_address),
            modifier = Modifier.constrainAs(macTitleRef) {
                // The MAC title starts extraLargePadding below the icon's bottom, which opens the
                // label and value column.
                top.linkTo(diffuserIconRef.bottom, extraLargePadding)
                linkTo(start = parent.start, end = parent.end, bias = 0f)
                bottom.linkTo(macValueRef.top)
            },
            style = PuraTheme.typography.bodySemiBold)

        // The string is read here because stringResource is composable and cannot be called inside
        // the semantics block below.
        val macAddressDescription = stringResource(ContentDescriptionStrings.cd_formatted_mac_address)

        Text(text = diffuserDetails.deviceMacAddressFormatted ?: unknownText,
            modifier = Modifier
                .constrainAs(macValueRef) {
                    top.linkTo(macTitleRef.bottom)
                    // Linking the start to the title's start keeps each value aligned under its
                    // own label.
                    linkTo(start = macTitleRef.start, end = parent.end, bias = 0f)
                    // The normalPadding margin separates one label and value pair from the next
                    // label, while a label and its value touch with no margin.
                    bottom.linkTo(hwVerTitleRef.top, normalPadding)
                }
                .semantics {
                    // This replaces the text that accessibility services announce for the MAC
                    // value with the resource string, rather than the raw characters.
                    contentDescription = macAddressDescription
                },
            style = PuraTheme.typography.bodySmall)

        Text(text = stringResource(DeviceInfoStrings.device_info_hw_version),
            modifier = Modifier.constrainAs(hwVerTitleRef) {
                top.linkTo(macValueRef.bottom)
                linkTo(start = parent.start, end = parent.end, bias = 0f)
                bottom.linkTo(hwVerValueRef.top)
            },
            style = PuraTheme.typography.bodySemiBold)

        // Both null and DiffuserVersion.UNSET_VERSION show the unknown text. toString() is needed
        // because the expression mixes a version value and a String.
        Text(text = (diffuserDetails.hwVersion?.takeIf { it != DiffuserVersion.UNSET_VERSION } ?: unknownText).toString(),
            modifier = Modifier.constrainAs(hwVerValueRef) {
                top.linkTo(hwVerTitleRef.bottom)
                linkTo(start = hwVerTitleRef.start, end = parent.end, bias = 0f)
                bottom.linkTo(fwVerTitleRef.top, normalPadding)
            },
            style = PuraTheme.typography.bodySmall)

        Text(text = stringResource(DeviceInfoStrings.device_info_fw_version),
            modifier = Modifier.constrainAs(fwVerTitleRef) {
                top.linkTo(hwVerValueRef.bottom)
                linkTo(start = parent.start, end = parent.end, bias = 0f)
                bottom.linkTo(fwVerValueRef.top)
            },
            style = PuraTheme.typography.bodySemiBold)

        // This uses the same fallback rule as the hardware version, so an unset firmware version
        // also reads as unknown.
        Text(text = (diffuserDetails.fwVersion?.takeIf { it != DiffuserVersion.UNSET_VERSION } ?: unknownText).toString(),
            modifier = Modifier.constrainAs(fwVerValueRef) {
                top.linkTo(fwVerTitleRef.bottom)
                linkTo(start = fwVerTitleRef.start, end = parent.end, bias = 0f)
                // A smallPadding gap separates the last value from the copy button.
                bottom.linkTo(copyButtonRef.top, smallPadding)
            },
            style = PuraTheme.typography.bodySmall)

        TextButton(onClick = onCopyClick,
            modifier = Modifier.constrainAs(copyButtonRef) {
                start.linkTo(parent.start)
                // The button is centered between the parent start and a normalPadding inset from
                // the end, and its bottom link to the parent ends the vertical sequence.
                end.linkTo(parent.end, normalPadding)
                top.linkTo(fwVerValueRef.bottom)
                bottom.linkTo(parent.bottom)
            },
            contentPadding = 0.dp,
            content = DiffuserDetailsComposables.copyButtonContent)
    }
}
