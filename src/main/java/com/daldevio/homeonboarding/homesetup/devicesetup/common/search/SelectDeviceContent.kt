/*
 * Shows a screen for picking one scanned diffuser, with a centred header and body text above a
 * list that fills the remaining height. SelectDeviceContent reduces the connection state to an
 * optional selected device and passes it to SelectDeviceList. SelectDeviceList copies the scanned
 * list into local state with a pause between entries. buildDeviceItems then emits one
 * SelectDeviceListItem per entry, keyed by its BLE MAC address. Once a device is selected, every
 * row is disabled and appears without an enter animation, and the chosen row has no click handler.
 */
package com.daldevio.homeonboarding.homesetup.devicesetup.common.search

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideIn
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.homeonboarding.common.ScannedHomeDiffuser
import com.daldevio.homeonboarding.homesetup.devicesetup.common.HomeDiffuserConnectionUiState

import kotlinx.coroutines.delay

import com.daldevio.base.R
import unnamed.SelectDeviceProgressSpinner

/**
 * Only a DeviceSelected state yields a selected device; every other state passes null, so the list
 * stays clickable and reveals its rows with animation.
 */
@Composable
fun SelectDeviceContent(
    uiState: HomeDiffuserConnectionUiState,
    deviceList: List<ScannedHomeDiffuser>,
    onDeviceClick: (ScannedHomeDiffuser) -> Unit,
) {
    val smallPadding = dimensionResource(R.dimen.padding_small)
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.select_diffuser_header),
            modifier = Modifier.padding(
                horizontal = dimensionResource(R.dimen.padding_large),
                vertical = dimensionResource(R.dimen.default_vertical_padding_header_small)
            ),
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.headerSmall
        )
        Spacer(modifier = Modifier.height(height = smallPadding))
        Text(
            text = stringResource(R.string.select_diffuser_body),
            modifier = Modifier.padding(
                horizontal = dimensionResource(R.dimen.padding_large),
                vertical = dimensionResource(R.dimen.default_vertical_padding_body)
            ),
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.body
        )
        // weight(1f) gives the list whatever height the two texts leave, and the padding keeps
        // rows off the screen edges.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(all = dimensionResource(R.dimen.padding_large)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SelectDeviceList(
                list = deviceList,
                deviceSelected = (uiState as? HomeDiffuserConnectionUiState.DeviceSelected)?.selectedDevice,
                onDeviceClick = onDeviceClick,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun SelectDeviceContentPreview() {
    // Previews the Searching state with one device, so the single row animates in and stays
    // clickable.
    PuraTheme { SelectDeviceContent(HomeDiffuserConnectionUiState.Searching, listOf(ScannedHomeDiffuser("Pura-E5F4", "A1:B2:C3:D4:E5:F6", DiffuserModel.PURA_4)), {}) }
}



/**
 * Holds its own copy of the list so rows can be added over time instead of all at once.
 */
@Composable
fun SelectDeviceList(
    list: List<ScannedHomeDiffuser>,
    deviceSelected: ScannedHomeDiffuser?,
    onDeviceClick: (ScannedHomeDiffuser) -> Unit,
    modifier: Modifier = Modifier
) {
    val listState = rememberLazyListState()
    val isDeviceSelected = deviceSelected != null
    // Starts as the full list; the effect below replaces it once it runs.
    var delayedList by remember { mutableStateOf(value = list) }
    // Without a selection the devices are revealed one at a time
    LaunchedEffect(key1 = list) {
        // isDeviceSelected is the value captured when the effect launched; with a selection the
        // whole list is shown at once.
        if (isDeviceSelected) {
            delayedList = list
        } else {
            delayedList = emptyList()
            // Each device waits 275 ms before it is appended, so three devices appear at about
            // 275, 550 and 825 ms.
            list.forEach { d ->
                delay(275)
                // Builds a new list rather than mutating the old one, so the state change is seen
                // and the column recomposes.
                delayedList = delayedList + d
            }
        }
    }
    LazyColumn(
        modifier = modifier.fillMaxHeight(),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(space = dimensionResource(R.dimen.padding_normal))
    ) {
        // Reads delayedList, so each appended device adds a row without rebuilding the ones
        // already shown.
        buildDeviceItems(delayedList, isDeviceSelected, deviceSelected, onDeviceClick, this)
    }
}

/**
 * A null onDeviceClick means the row is the one being connected: it is not clickable and shows a
 * spinner at its end.
 */
@Composable
fun SelectDeviceListItem(
    modifier: Modifier = Modifier,
    scannedDevice: ScannedHomeDiffuser,
    onDeviceClick: ((ScannedHomeDiffuser) -> Unit)?,
    enabled: Boolean = true
) {
    val smallPadding = dimensionResource(R.dimen.padding_normal)
    val regularPadding = dimensionResource(R.dimen.padding_large)
    val largePadding = dimensionResource(R.dimen.padding_xlarge)
    val bgColor = colorResource(R.color.select_wifi_item_bg)
    val shape = RoundedCornerShape(size = dimensionResource(R.dimen.corner_radius_normal))
    // Starts false and is set true after the first composition, so AnimatedVisibility plays its
    // enter transition once when the row appears.
    var visibility by remember { mutableStateOf(value = false) }
    // Clip and background come before clickable, so the ripple stays within the rounded shape. The
    // inner padding added at the Row sits inside that clickable area.
    val clickableModifier = modifier
        .clip(shape = shape)
        .background(color = bgColor)
        .fillMaxWidth()
        .run {
            // With no handler the modifier is returned unchanged, so the row takes no clicks at
            // all rather than a disabled click.
            onDeviceClick?.let {
                this.clickable(enabled = enabled) {
                    it.invoke(scannedDevice)
                }
            } ?: this
        }
    LaunchedEffect(Unit) {
        visibility = true
    }
    val animationSpec = if (enabled) {
        // The slide starts 75 px below and begins after 150 ms. The linear fade begins at 200 ms
        // and ends at 350 ms, so the row fades in while it is still sliding.
        slideIn(animationSpec = tween(delayMillis = 150), initialOffset = { IntOffset(0, 75) }) + fadeIn(
            animationSpec = tween(
                delayMillis = 200,
                durationMillis = 150,
                easing = LinearEasing
            )
        )
    } else {
        // Disabled rows, meaning a device is already selected, appear at once without sliding or
        // fading.
        EnterTransition.None
    }
    AnimatedVisibility(
        visible = visibility,
        enter = animationSpec,
        exit = ExitTransition.None
    ) {
        Row(
            modifier = clickableModifier.padding(
                start = regularPadding,
                top = smallPadding,
                end = largePadding,
                bottom = smallPadding
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(
                    id =
                    when {
                        // Checks run in order and the first match wins; any model code not matched
                        // here falls through to the front-view drawable.
                        scannedDevice.modelCode == DiffuserModel.PURA_PLUS.modelCode -> R.drawable.ic_diffuser_plus
                        scannedDevice.modelCode == DiffuserModel.PURA_MINI.modelCode -> R.drawable.ic_diffuser_mini
                        // This branch needs both the model code and the device type to match; a
                        // matching code with another type gets the default drawable.
                        scannedDevice.modelCode == DiffuserModel.PURA_3.modelCode && scannedDevice.deviceType == DiffuserModel.PURA_3 -> R.drawable.ic_wall_v3_diffuser_small
                        else -> R.drawable.ic_diffuser_front_v4
                    }
                ),
                contentDescription = stringResource(R.string.cd_device_setup_dialog_wall_diffuser_image),
                modifier = Modifier
                    .size(size = dimensionResource(R.dimen.diffuser_thumbnail_size)),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.width(smallPadding))
            // uppercase() without a locale uses the invariant locale, so the name renders the same
            // on every device language.
            Text(
                text = scannedDevice.deviceName.uppercase(),
                modifier = Modifier.weight(1f),
                style = PuraTheme.typography.button
            )
            Spacer(modifier = Modifier.width(smallPadding))
            Box(
                contentAlignment = Alignment.Center
            ) {
                // The Box is always laid out, so the name keeps the same width whether or not the
                // spinner is shown.
                if (onDeviceClick == null)
                    SelectDeviceProgressSpinner()
            }
        }
    }
}

/**
 * Emits the rows into lazyListScope; it makes no Compose calls itself, so it can run inside the
 * LazyColumn builder.
 */
private fun LazyListScope.buildDeviceItems(
    delayedList: List<ScannedHomeDiffuser>,
    isDeviceSelected: Boolean,
    deviceSelected: ScannedHomeDiffuser?,
    onDeviceClick: (ScannedHomeDiffuser) -> Unit,
    lazyListScope: LazyListScope
) {
    val items = delayedList
    lazyListScope.items(
        count = items.size,
        key = { index -> items[index].deviceBleMacAddress },
        contentType = { null }
    ) { index ->
        val deviceItem = items[index]
        // Every row shares one enabled flag, so after a selection no row can be clicked or
        // animated in.
        val isEnabled = !isDeviceSelected

        // Matching uses equals on the scanned device, so the spinner row is whichever list entry
        // equals the selected one.
        if (isDeviceSelected && deviceSelected == deviceItem) {
            // The selected device gets no click handler, so it shows a progress spinner
            SelectDeviceListItem(scannedDevice = deviceSelected, onDeviceClick = null, enabled = isEnabled)
        } else {
            SelectDeviceListItem(scannedDevice = deviceItem, onDeviceClick = onDeviceClick, enabled = isEnabled)
        }
    }
}

@Preview(
    showBackground = true,
    backgroundColor = 0xFFEFEFEF
)
@Composable
fun SelectDeviceListItemPreview() {
    // Previews an enabled row with a no-op click handler, so no spinner is drawn.
    PuraTheme { SelectDeviceListItem(scannedDevice = ScannedHomeDiffuser("Pura-E5F4", "A1:B2:C3:D4:E5:F6", DiffuserModel.PURA_4), onDeviceClick = {}) }
}

@Preview(
    showBackground = true,
    backgroundColor = 0xFFEFEFEF
)
@Composable
fun SelectDeviceListItemSelectedPreview() {
    // Passing a null handler previews the selected look, with the spinner shown and clicks off.
    PuraTheme { SelectDeviceListItem(scannedDevice = ScannedHomeDiffuser("Pura-E5F4", "A1:B2:C3:D4:E5:F6", DiffuserModel.PURA_4), onDeviceClick = null) }
}
