/*
 * Maps each DeviceType to the matching diffuser artwork and draws it with Image, one composable
 * per layer: bay overlay, bay back, bay bottom shade and front cover. The caller's modifier passes
 * straight through, so size and placement are left to the caller. The shade is the exception: it
 * uses one drawable for every device and varies only its scaling.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.daldevio.designsystem.utility.DeviceType

import com.daldevio.base.R

@Composable
fun DiffuserBayOverlayImage(modifier: Modifier = Modifier, deviceType: DeviceType) {
    // The when has no else branch, so as an expression it must cover every DeviceType; adding a
    // device type stops this from compiling until this mapping and the two other per-device
    // mappings below gain a drawable.
    val imageResId = when (deviceType) {
        DeviceType.PURA_4 -> R.drawable.ic_diffuser_bay_overlay_v4
        DeviceType.PURA_MINI -> R.drawable.ic_diffuser_bay_overlay_mini
        DeviceType.PURA_PLUS -> R.drawable.ic_diffuser_bay_overlay_plus
        DeviceType.PURA_3 -> R.drawable.ic_diffuser_bay_overlay_v3
    }
    // Only this image carries a content description from string resources; the other layers here
    // pass an empty one.
    Image(
        painter = painterResource(id = imageResId),
        contentDescription = stringResource(R.string.cd_global_device_setup_dialog_dual_diffuser_image),
        modifier = modifier,
        contentScale = ContentScale.FillWidth,
    )
}

@Composable
fun DiffuserFragranceBayImage(modifier: Modifier = Modifier, deviceType: DeviceType) {
    val imageResId = when (deviceType) {
        DeviceType.PURA_4 -> R.drawable.ic_diffuser_bay_back_v4
        DeviceType.PURA_MINI -> R.drawable.ic_diffuser_bay_back_mini
        DeviceType.PURA_PLUS -> R.drawable.ic_diffuser_bay_back_plus
        DeviceType.PURA_3 -> R.drawable.ic_diffuser_bay_back_v3
    }
    Image(
        painter = painterResource(id = imageResId),
        contentDescription = "",
        modifier = modifier,
        contentScale = ContentScale.FillWidth,
    )
}

@Composable
fun DiffuserFragranceBayShadeImage(modifier: Modifier, type: DeviceType? = null) {
    // A null type, the default, falls to FillWidth like every device except PURA_PLUS, whose shade
    // is stretched with FillBounds to the modifier's full width and height, ignoring the
    // drawable's aspect ratio.
    val contentScale = when (type) {
        DeviceType.PURA_PLUS -> ContentScale.FillBounds
        else -> ContentScale.FillWidth
    }
    Image(
        painter = painterResource(id = R.drawable.ic_diffuser_bay_back_bottom_shade),
        contentDescription = "",
        modifier = modifier,
        contentScale = contentScale
    )
}

@Composable
fun DiffuserFrontCoverImage(modifier: Modifier = Modifier, deviceType: DeviceType) {
    val imageResId = when (deviceType) {
        DeviceType.PURA_4 -> R.drawable.ic_diffuser_front_cover_v4
        DeviceType.PURA_MINI -> R.drawable.ic_diffuser_front_cover_mini
        DeviceType.PURA_PLUS -> R.drawable.ic_diffuser_front_cover_plus
        DeviceType.PURA_3 -> R.drawable.ic_diffuser_front_v3
    }
    Image(
        painter = painterResource(id = imageResId),
        contentDescription = "",
        modifier = modifier,
        contentScale = ContentScale.FillWidth,
    )
}
