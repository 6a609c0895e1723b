/*
 * Lets the user pick one scanned diffuser from a list. SelectDeviceContent lays out a header and
 * body text, works out the selected device from the UI state, and passes it with the list to
 * SelectDeviceList. While nothing is selected, SelectDeviceList reveals the rows one by one with a
 * delay. Once a device is selected, it shows every row at once. Each row is drawn by
 * SelectDeviceListItem, which plays its own enter animation, picks an image from the model code,
 * and shows a spinner instead of taking clicks for the selected device.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideIn
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.IntOffset
import kotlinx.coroutines.delay

/**
 * Only a DeviceSelected state yields a selected device. Any other state passes null, which keeps
 * the list animated and every row clickable.
 */
@Composable
fun SelectDeviceContent(
    uiState: HomeDiffuserConnectionUiState,
    deviceList: List<ScannedHomeDiffuser>,
    onDeviceClick: (ScannedHomeDiffuser) -> Unit
) {

    val smallPadding = dimensionResource(DimenResIds.padding_small)
    val normalPadding = dimensionResource(DimenResIds.padding_large)

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            modifier = Modifier.padding(
                horizontal = normalPadding,
                vertical = dimensionResource(DimenResIds.default_vertical_padding_header_small)
            ),
            text = stringResource(ConnectBleLayoutIds.select_diffuser_header),
            style = AppTheme.typography.headlineSmall,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(smallPadding))
        Text(
            modifier = Modifier.padding(
                horizontal = normalPadding,
                vertical = dimensionResource(DimenResIds.default_vertical_padding_body)
            ),
            text = stringResource(ConnectBleLayoutIds.select_diffuser_body),
            textAlign = TextAlign.Center,
            style = AppTheme.typography.bodyMedium
        )

        // The weight(1f) gives this column all the height left below the two texts, so the list
        // fills the remaining space rather than pushing the texts off screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(normalPadding),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // The safe cast turns any other state subtype into null instead of throwing.
            val selectedDevice = (uiState as? HomeDiffuserConnectionUiState.DeviceSelected)?.selectedDevice


            SelectDeviceList(
                modifier = Modifier.fillMaxSize(),
                list = deviceList,
                selectedDevice = selectedDevice,
                onDeviceClick = onDeviceClick
            )

        }
    }
}

/**
 * Keeps its own copy of the rows (delayedItems) so they can appear gradually, and decides per row
 * whether it can be clicked.
 */
@Composable
fun SelectDeviceList(
    list: List<ScannedHomeDiffuser>,
    selectedDevice: ScannedHomeDiffuser?,
    onDeviceClick: (ScannedHomeDiffuser) -> Unit,
    modifier: Modifier = Modifier
) {

    val mediumPadding = dimensionResource(DimenResIds.padding_normal)


    val lazyListState = rememberLazyListState()

    // This is recomputed on every recomposition, but the effect below is keyed only on list, so a
    // change of selection alone does not restart the reveal.
    val isSelectCompleted = selectedDevice != null
    // On first composition this holds the full list, and the effect then clears it when nothing is
    // selected. It is remembered without a key, so it survives recompositions.
    var delayedItems by remember { mutableStateOf(list) }

    // Restarts whenever list changes by equality, cancelling any loop still running. For example,
    // with 4 devices and no selection, rows appear at about 275, 550, 825 and 1100 ms, and a new
    // list replays the reveal from an empty start.
    LaunchedEffect(list) {
        if (isSelectCompleted) {
            //Update immediately
            delayedItems = list
        } else {
            delayedItems = emptyList<ScannedHomeDiffuser>() // Start empty, then add the items one by one
            for (item in list) {
                // Because the wait comes before each append, even the first row appears only after
                // 275 ms.
                delay(275) // delay before each item
                // Builds a new list rather than mutating the old one, so the state write is seen
                // as a change and triggers recomposition.
                delayedItems = delayedItems + item
            }
        }


    }

    LazyColumn(
        state = lazyListState,
        modifier = modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.spacedBy(mediumPadding),
    ) {
        // Keying by MAC address keeps each row's remembered state while rows are appended, so rows
        // already shown do not animate again. LazyColumn requires these keys to be unique across
        // the list.
        items(
            items = delayedItems,
            key = { device -> device.deviceBleMacAddress },
        ) { diffuser ->


            if(isSelectCompleted && diffuser == selectedDevice) {
                // visible is false here and in the other branch once a selection exists. That
                // removes the enter animation and disables clicks on the remaining rows.
                SelectDeviceListItem(
                    scannedDevice = diffuser,
                    onClick = null,
                    visible = !isSelectCompleted
                )
            } else {
                SelectDeviceListItem(
                    scannedDevice = diffuser,
                    onClick = onDeviceClick,
                    visible = !isSelectCompleted
                )
            }

        }
    }

}


/**
 * visible does not hide the row. It only chooses whether the enter animation plays and whether
 * clicking is enabled. Actual display is driven by shouldShow.
 */
@Composable
    fun SelectDeviceListItem(
        modifier: Modifier = Modifier,
        scannedDevice: ScannedHomeDiffuser,
        onClick: ((ScannedHomeDiffuser) -> Unit)?,
        visible: Boolean = true
    ) {

        val mediumPadding = dimensionResource(DimenResIds.padding_normal)
        val largePadding = dimensionResource(DimenResIds.padding_large)
        val xLargePadding = dimensionResource(DimenResIds.padding_xlarge)
        val bgColor = colorResource(ColorTokens.select_wifi_item_bg)
        val roundedShape = RoundedCornerShape(dimensionResource(DimenResIds.corner_radius_normal))



        // Values in milliseconds. The slide waits 150 ms and then runs for the tween's default
        // length, while the fade waits 200 ms and lasts 150 ms, so the fade runs from 200 to 350
        // ms.
        val duration = 150
        val delay = 200

        val alphaValue = 0f

        // Starting false and flipping to true after the first composition gives AnimatedVisibility
        // a false-to-true change. Content that is visible from the start would not run its enter
        // transition.
        var shouldShow by remember { mutableStateOf(false) }
        LaunchedEffect(Unit) {
            shouldShow = true
        }

        val clickableModifier = if(onClick != null) {
            // The first argument is the enabled flag, so when visible is false the row keeps the
            // clickable modifier but ignores taps.
            Modifier.clickable(visible) { onClick(scannedDevice) }
        } else {
            Modifier
        }


        // When visible is false the row appears instantly, matching the list's switch to showing
        // all rows at once.
        val enterAnimation = if (visible) {
            // The row starts 75 pixels below its final place and moves up.
            slideIn(
                initialOffset = { IntOffset(0, 75) },
                animationSpec = tween(delayMillis = duration)
            ) + fadeIn(
                initialAlpha = alphaValue,
                animationSpec = tween(durationMillis = duration, delayMillis = delay, easing = LinearEasing)
            )
        } else {
            EnterTransition.None
        }

        // shouldShow never returns to false, so the exit transition is never used.
        AnimatedVisibility(
            visible = shouldShow,
            enter = enterAnimation,
            exit = ExitTransition.None
        ) {

            Row(
                modifier = modifier
                    .clip(roundedShape)
                    .background(bgColor)
                    .fillMaxWidth()
                    .then(clickableModifier)
                    .padding(
                        start = largePadding,
                        end = xLargePadding,
                        top = mediumPadding,
                        bottom = mediumPadding
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // Any model code not listed falls back to the front_v4 image. For the PURA_3 model
                // code, deviceType decides the image: only a PURA_3 deviceType gets the wall
                // image, and anything else also gets front_v4.
                val modelImage = when (scannedDevice.modelCode) {
                    DiffuserModel.PURA_PLUS.modelCode -> IconDrawableIds.ic_diffuser_plus
                    DiffuserModel.PURA_MINI.modelCode -> IconDrawableIds.ic_diffuser_mini
                    DiffuserModel.PURA_3.modelCode -> {
                        if (scannedDevice.deviceType == DiffuserModel.PURA_3) {
                            IconDrawableIds.ic_wall_v3_diffuser_small
                        } else {
                            DiffuserDrawableIds.ic_diffuser_front_v4
                        }
                    }

                    else -> DiffuserDrawableIds.ic_diffuser_front_v4
                }

                //Diffuser image
                Image(
                    painter = painterResource(modelImage),
                    contentDescription = stringResource(ConnectBleLayoutIds.cd_device_setup_dialog_wall_diffuser_image),
                    modifier = Modifier
                        .size(dimensionResource(DimenResIds.diffuser_thumbnail_size)),
                    contentScale = ContentScale.Fit
                )

                Spacer(modifier = Modifier.width(mediumPadding))

                //Device Label
                Text(
                    modifier = Modifier.weight(1f),
                    text = scannedDevice.deviceName.uppercase(),
                    style = AppTheme.typography.titleMedium
                )

                Spacer(modifier = Modifier.width(mediumPadding))

                //Trailing UI: spinner when the item is not clickable
                Box(modifier = Modifier, contentAlignment = Alignment.CenterEnd) {
                    // The Box is always laid out, but it is filled only when there is no click
                    // handler, which SelectDeviceList passes only for the selected device.
                    if (onClick == null) {
                        SelectDeviceProgressSpinner()
                    }
                }

            }
    }
}
