/*
 * Renders the body of a diffuser details dialog: an icon and name header with a close button, then
 * MAC address, hardware version and firmware version rows, and a copy button. Both button actions
 * come from the caller, and the function keeps no state of its own. All children sit in one
 * ConstraintLayout. A packed horizontal chain places the icon and title to the left of the close
 * button. Below that, each label is pinned under the previous value and each value under its
 * label, down to the copy button at the parent bottom. Any missing field shows the shared unknown
 * string.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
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
import com.daldevio.base.R as BaseR
import com.daldevio.base.entities.DiffuserVersion

@Composable
fun DiffuserDetailsDialogContent(
    diffuserDetails: DeviceDetails,
    onCopyClick: () -> Unit,
    onCloseClick: () -> Unit,
) {
    // Dimensions are resolved once here and reused as margins throughout the layout.
    val paddingSmall = dimensionResource(id = DimenResIds.padding_small)
    val paddingSmallPlus = dimensionResource(id = DimenResIds.padding_small_plus)
    val paddingNormal = dimensionResource(id = DimenResIds.padding_normal)
    val paddingLarge = dimensionResource(id = DimenResIds.padding_large)
    val paddingXLarge = dimensionResource(id = DimenResIds.padding_xlarge)
    // Fallback text for a null name or MAC address, and for a version that is null or equal to
    // UNSET_VERSION.
    val unknownLabel = stringResource(id = BaseR.string.global_unknown)
    // No top padding is set; the icon's paddingXLarge top margin supplies the space above the
    // header.
    val modifier = Modifier
        .padding(
            start = paddingLarge,
            end = paddingSmall,
            bottom = paddingSmallPlus
        )

    ConstraintLayout(modifier = modifier) {
        // Each of the ten refs is bound to exactly one child below through constrainAs.
        val (closeRef, iconRef, titleRef, macLabelRef, macValueRef, hwLabelRef, hwValueRef, fwLabelRef, fwValueRef, copyRef) =
            createRefs()

        IconButton(
            onClick = onCloseClick,
            modifier = Modifier.constrainAs(closeRef) {
                end.linkTo(parent.end)
                top.linkTo(parent.top)
            }
        ) {
            Icon(imageVector = Icons.Default.Close, contentDescription = null)
        }

        // Icon and title sit side by side between the parent start and the close button
        val headerChain = createHorizontalChain(iconRef, titleRef, chainStyle = ChainStyle.Packed)
        // Ending the chain at the close button's start, with paddingNormal between them, keeps the
        // icon and title from running under the close button.
        constrain(headerChain) {
            start.linkTo(parent.start)
            end.linkTo(closeRef.start, margin = paddingNormal)
        }

        Image(
            painter = painterResource(
                id = when (diffuserDetails.model) {
                    DiffuserModel.PURA_PLUS -> DiffuserDrawableIds.ic_plus_diffuser_small
                    DiffuserModel.PURA_MINI -> DiffuserDrawableIds.ic_mini_diffuser_small
                    DiffuserModel.PURA_4 -> DiffuserDrawableIds.ic_wall_v4_diffuser_small
                    else -> DrawableIds.ic_pura_device_small
                }
            ),
            contentDescription = "",
            alignment = Alignment.CenterStart,
            modifier = Modifier
                .padding(end = paddingNormal)
                .size(dimensionResource(id = DiffuserDetailsDimenIds.diffuser_details_icon_size))
                .constrainAs(iconRef) {
                    top.linkTo(parent.top, margin = paddingXLarge)
                    bottom.linkTo(macLabelRef.top)
                },
        )

        Text(
            text = diffuserDetails.displayName ?: unknownLabel,
            modifier = Modifier.constrainAs(titleRef) {
                // Linking both the top and bottom to the icon centres the title vertically against
                // the icon.
                top.linkTo(iconRef.top)
                bottom.linkTo(iconRef.bottom)
            },
            style = MaterialTheme.typography.h6,
        )

        Text(
            text = stringResource(id = BaseR.string.device_info_mac_address),
            modifier = Modifier.constrainAs(macLabelRef) {
                top.linkTo(iconRef.bottom, margin = paddingXLarge)
                // Linking to both parent edges with bias 0 keeps the label flush with the start
                // while still bounded by the parent end.
                linkTo(parent.start, parent.end, bias = 0f)
                bottom.linkTo(macValueRef.top)
            },
            style = MaterialTheme.typography.caption,
        )

        val macAddressDescription = stringResource(id = I18nResIds.cd_formatted_mac_address)
        Text(
            text = diffuserDetails.formattedMacAddress ?: unknownLabel,
            modifier = Modifier
                .constrainAs(macValueRef) {
                    top.linkTo(macLabelRef.bottom)
                    // The value starts at its label's start, so the two stay left-aligned even
                    // when their widths differ.
                    linkTo(macLabelRef.start, parent.end, bias = 0f)
                    // The paddingNormal margin is the gap that separates one label/value pair from
                    // the next.
                    bottom.linkTo(hwLabelRef.top, margin = paddingNormal)
                }
                .semantics { contentDescription = macAddressDescription },
            style = MaterialTheme.typography.body1,
        )

        Text(
            text = stringResource(id = BaseR.string.device_info_hw_version),
            modifier = Modifier.constrainAs(hwLabelRef) {
                top.linkTo(macValueRef.bottom)
                linkTo(parent.start, parent.end, bias = 0f)
                bottom.linkTo(hwValueRef.top)
            },
            style = MaterialTheme.typography.caption,
        )

        Text(
            text = (diffuserDetails.hwVersion?.takeIf { it != DiffuserVersion.UNSET_VERSION } ?: unknownLabel).toString(),
            modifier = Modifier.constrainAs(hwValueRef) {
                top.linkTo(hwLabelRef.bottom)
                linkTo(hwLabelRef.start, parent.end, bias = 0f)
                bottom.linkTo(fwLabelRef.top, margin = paddingNormal)
            },
            style = MaterialTheme.typography.body1,
        )

        Text(
            text = stringResource(id = BaseR.string.device_info_fw_version),
            modifier = Modifier.constrainAs(fwLabelRef) {
                top.linkTo(hwValueRef.bottom)
                linkTo(parent.start, parent.end, bias = 0f)
                bottom.linkTo(fwValueRef.top)
            },
            style = MaterialTheme.typography.caption,
        )

        Text(
            text = (diffuserDetails.fwVersion?.takeIf { it != DiffuserVersion.UNSET_VERSION } ?: unknownLabel).toString(),
            modifier = Modifier.constrainAs(fwValueRef) {
                top.linkTo(fwLabelRef.bottom)
                linkTo(fwLabelRef.start, parent.end, bias = 0f)
                // Only paddingSmall separates the last value from the copy button.
                bottom.linkTo(copyRef.top, margin = paddingSmall)
            },
            style = MaterialTheme.typography.body1,
        )

        AppButton(
            onClick = onCopyClick,
            elevation = 0.dp,
            modifier = Modifier.constrainAs(copyRef) {
                start.linkTo(parent.start)
                // Linking both horizontal edges centres the button, and the end margin shrinks the
                // span it is centred within.
                end.linkTo(parent.end, margin = paddingNormal)
                top.linkTo(fwValueRef.bottom)
                // Anchoring to the parent bottom ends the vertical sequence of links that starts
                // at the icon.
                bottom.linkTo(parent.bottom)
            },
        ) {
            // The label uses the platform's built-in copy string, not an app resource.
            Text(text = stringResource(id = android.R.string.copy))
        }
    }
}
