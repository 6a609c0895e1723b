/*
 * Draws one full-width status banner for the car diffuser control screen, choosing what to show
 * from the caller's banner type, the live BLE connection status and the device's network
 * connectivity. DiffuserControlBannersCar reads the connection status flow for the current
 * diffuserId and hands its value to DiffuserControlBannersCarContent. That function may override
 * the requested type, builds a CarStatusBannerModel for the chosen case and draws it through
 * CommonCarStatusBannersTemplate; the no-internet case draws NetworkConnectivityStatusBar instead.
 * Banner clicks go back to the caller through bannerClickAction with the resolved type, and a
 * LaunchedEffect keeps the offline/online bar state that only the no-internet case reads.
 */
package com.daldevio.cardiffusercontrol.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withLink
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.zIndex
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.base.utility.getFormattedDateTime
import com.daldevio.base.utility.getLocalDateTimeValue
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.cardiffusercontrol.CarConnectionsManager
import com.daldevio.cardiffusercontrol.utility.DiffuserControlCarStatusBannersType
import com.daldevio.designsystem.components.NetworkConnectivityStatusBar
import com.daldevio.designsystem.components.NetworkConnectivityStatusBarState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.fontDimenResource
import com.daldevio.designsystem.utility.nonScaledSp
import com.daldevio.designsystem.utility.observerNetworkConnectivityState
import com.daldevio.usersession.UserSessionScope

import java.time.format.DateTimeFormatter

import kotlinx.coroutines.delay

import com.daldevio.base.R
import unnamed.CarStatusBannerModel
import unnamed.LocalCarControlFlow

/**
 * Lays out an icon and a one-line message in an inner Row, plus an underlined one-line link at the
 * far end when linkText is non-null, all tinted with contentColor on backgroundColor.
 */
@Composable
fun CommonCarStatusBannersTemplate(
    data: CarStatusBannerModel,
) {
    // With no link, the icon and text group sits in the middle of the banner; with a link,
    // SpaceBetween pushes the group to the start and the link to the end.
    val textFormattingCenter = if (data.linkText == null){
        Arrangement.Center
    } else{
        Arrangement.SpaceBetween
    }

    // Icon and text taps reach onClick only for CONNECTION_TIPS; for every other type only the
    // link calls onClick, and a null onClick makes every tap do nothing.
    fun onBannerIconClick(isConnectionTips: Boolean) {
        if (isConnectionTips) {
            data.onClick?.invoke()
        }
    }

    fun onBannerTextClick(isConnectionTips: Boolean){
        if (isConnectionTips) {
            data.onClick?.invoke()
        }
    }

    // Link taps call onClick whatever the banner type, ignoring the annotation they receive.
    fun onBannerLinkClick(link: LinkAnnotation) {
        data.onClick?.invoke()
    }

    val isConnectionTips = data.bannerType == DiffuserControlCarStatusBannersType.CONNECTION_TIPS

    // The CONNECTION_TIPS layout uses its own top and bottom icon padding, since its icon sits
    // after the text rather than before it.
    val (bannerTopPadding, bannerBottomPadding) = if (isConnectionTips) {
        PuraTheme.globalDimens.paddingLarge to PuraTheme.globalDimens.padding32
    } else {
        PuraTheme.globalDimens.padding28 to PuraTheme.globalDimens.padding36
    }

    // Although named as end padding, this value is applied as the icon's start padding.
    val bannerEndPadding = if (data.bannerType == DiffuserControlCarStatusBannersType.CONNECTION_TIPS) {
        PuraTheme.globalDimens.paddingSmallPlus
    } else {
        PuraTheme.globalDimens.paddingXlarge
    }
    val bannerFontDimen = R.dimen.car_status_banner_content_text_size

    // Icon and text are held as composable lambdas so their order can be flipped before they are
    // emitted; the list is rebuilt on every recomposition, so the reversal below never stacks up.
    val bannerContentLayout = mutableListOf<@Composable () -> Unit>()

    bannerContentLayout.add {
        Image(
            painter = painterResource(data.iconRes),
            contentDescription = "",
            modifier = Modifier.padding(
                start = bannerEndPadding,
                top = bannerTopPadding,
                bottom = bannerBottomPadding
            )
                .clickable(
                    onClick = {
                        onBannerIconClick(isConnectionTips)
                    }),
            colorFilter = ColorFilter.tint(data.contentColor)
        )
    }

    bannerContentLayout.add {
        Text(
            text = data.text,
            modifier = Modifier.padding(
                start = PuraTheme.globalDimens.paddingSmall,
                end = if (data.bannerType == DiffuserControlCarStatusBannersType.BATTERY_LOW) {
                    PuraTheme.globalDimens.paddingXlarge
                } else {
                    PuraTheme.globalDimens.paddingNone
                },
                top = PuraTheme.globalDimens.paddingLarge,
                bottom = PuraTheme.globalDimens.paddingXlarge
            )
                .clickable(
                    onClick = {
                        onBannerTextClick(isConnectionTips)
                    }),
            style = PuraTheme.typography.bodySmall.copy(
                color = data.contentColor,
                fontSize = fontDimenResource(bannerFontDimen).nonScaledSp
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }

    // For CONNECTION_TIPS the text comes first and the help icon follows it, so both taps call
    // onClick.
    if (isConnectionTips) {
        bannerContentLayout.reverse()
    }

    // Height comes from a fixed dimension and children align to the top, so each child's top and
    // bottom padding alone sets its vertical place; the message uses nonScaledSp, so its size does
    // not follow the user's font scale.
    Row(
        modifier = Modifier
            .height(dimensionResource(R.dimen.car_status_banner_height))
            .fillMaxWidth()
            .background(data.backgroundColor),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = textFormattingCenter
    ) {
        Row (
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ){
            bannerContentLayout.forEach { it.invoke() }
        }

        if (data.linkText != null) {
            Text(buildAnnotatedString {
                val linkText = data.linkText
                // The link's tag and its shown text are the same string, so the annotation passed
                // to the listener carries the link label as its tag.
                withLink(
                    LinkAnnotation.Clickable(
                        tag = linkText,
                        linkInteractionListener = { onBannerLinkClick(it) },
                    )
                ) {
                    append(linkText)
                }
            },
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = PuraTheme.typography.body
                    .copy(
                        fontSize = fontDimenResource(bannerFontDimen).nonScaledSp,
                        color = data.contentColor,
                        textDecoration = TextDecoration.Underline
                    ),
                modifier = Modifier.padding(
                    end = PuraTheme.globalDimens.paddingXlarge,
                    top = PuraTheme.globalDimens.paddingLarge,
                    bottom = PuraTheme.globalDimens.paddingXlarge
                )
            )
        }
    }
}

@Preview(showBackground = true, backgroundColor = 4344137L)
@Composable
private fun CommonCarStatusBannersTemplatePreview() {
    PuraTheme {
    }
}

/**
 * Reads diffuserId from LocalCarControlFlow, so it must run under a provider of that composition
 * local. It asks the session-scoped CarConnectionsManager for that car's connection manager and
 * collects its connection-button status with collectAsStateWithLifecycle, which only collects
 * while the lifecycle is at least STARTED.
 */
@Composable
fun DiffuserControlBannersCar(
    diffuserControlStatusBannersType: DiffuserControlCarStatusBannersType,
    timestamp: Long,
    bannerClickAction: (DiffuserControlCarStatusBannersType) -> Unit
) {
    val carId = LocalCarControlFlow.current.diffuserId
    val connectionUiState = UserSessionScope.getOrCreateScope().get<CarConnectionsManager>()
        .getOrCreateCarConnectionManager(carId)
        .diffuserConnectionButtonCarStatusType
        .collectAsStateWithLifecycle()

    // Only the current status value is passed down, so each new emission from the flow recomposes
    // the content with the updated state.
    DiffuserControlBannersCarContent(
        diffuserControlStatusBannersType,
        timestamp,
        bannerClickAction,
        connectionUiState.value,
    )
}

@Composable
private fun DiffuserControlBannersCarContent(
    diffuserControlStatusBannersType: DiffuserControlCarStatusBannersType,
    timestamp: Long,
    bannerClickAction: (DiffuserControlCarStatusBannersType) -> Unit,
    bleConnectionState: BLECarDiffuserConnectionButtonCarStatusType
) {
    // Survives recomposition and starts at INITIAL; only the LaunchedEffect below writes it and
    // only the no-internet branch reads it.
    val networkStatusBarState = remember { mutableStateOf(NetworkConnectivityStatusBarState.INITIAL) }
    val networkConnectionState = observerNetworkConnectivityState()
    // Keyed on the connectivity value, so a new derived state is made on each change; any state
    // other than Online counts as offline.
    val isConnectedToNetwork = remember(networkConnectionState.value) {
        derivedStateOf { networkConnectionState.value == NetworkConnectionState.Online }
    }

    // Precedence example: DISCONNECTED while offline gives NO_INTERNET_CONNECTION, DISCONNECTED
    // while online gives CONNECTION_TIPS, and any other BLE status passes the caller's type
    // through unchanged, even while offline.
    val updatedBannersType = if (bleConnectionState ==
        BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED && !isConnectedToNetwork.value) {
        //Overrides all diffuser status bars in a pending state with no network connectivity
        DiffuserControlCarStatusBannersType.NO_INTERNET_CONNECTION
    } else if (bleConnectionState ==
        BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED) {
        //BLE shows disconnected status in a pending connection state with internet connectivity
        DiffuserControlCarStatusBannersType.CONNECTION_TIPS
    } else {
        //Defaults to the original state
        diffuserControlStatusBannersType
    }

    //Keeps track of the network status bar state, shows the online status bar when network
    //connectivity is changed back from no network to network
    LaunchedEffect(isConnectedToNetwork.value) {
        // The effect restarts whenever isConnectedToNetwork changes. Trace: it first runs online,
        // so INITIAL becomes HIDE_STATUS; it goes offline, giving SHOW_OFFLINE_STATUS; it comes
        // back online, so the state is no longer INITIAL and the third branch shows the online
        // bar.
        if (!isConnectedToNetwork.value) {
            //Shows the offline status bar when connection is lost
            networkStatusBarState.value = NetworkConnectivityStatusBarState.SHOW_OFFLINE_STATUS
        }
        //Keeps status bar hidden until connection has returned from null connectivity
        else if (networkStatusBarState.value == NetworkConnectivityStatusBarState.INITIAL) {
            networkStatusBarState.value = NetworkConnectivityStatusBarState.HIDE_STATUS
        }
        //Displays the online status bar for 3 seconds when connection is restored
        else {
            networkStatusBarState.value = NetworkConnectivityStatusBarState.SHOW_ONLINE_STATUS
            // If connectivity changes during this delay, the key change cancels this coroutine
            // before it hides the bar, and the new run sets the state instead.
            delay(3000L)
            networkStatusBarState.value = NetworkConnectivityStatusBarState.HIDE_STATUS
        }
    }

    // Every branch builds its model during composition, so stringResource and colorResource
    // resolve against the current configuration on each recomposition.
    when (updatedBannersType) {
        DiffuserControlCarStatusBannersType.FRAGRANCE_LOW -> {
            // Reports the resolved type, not the caller's; for example, a DISCONNECTED override
            // sends CONNECTION_TIPS to bannerClickAction even if the caller asked for
            // FRAGRANCE_LOW.
            fun onFragranceLowBannerClick() {
                bannerClickAction(updatedBannersType)
            }

            // Has a link label, so the template places the message group at the start and the swap
            // link at the end, in black content on the low-fragrance color.
            val bannerModel = CarStatusBannerModel(
                text = stringResource(R.string.car_diffuser_banner_fragrance_low),
                linkText = stringResource(R.string.swap),
                backgroundColor = colorResource(
                    R.color.car_fragrance_low_banner_color
                ),
                iconRes = R.drawable.ic_status_low_fragrance_fruck,
                contentColor = colorResource(R.color.black),
                onClick = {
                    onFragranceLowBannerClick()
                },
                bannerType = updatedBannersType
            )
            CommonCarStatusBannersTemplate(bannerModel)
        }

        DiffuserControlCarStatusBannersType.FIRMWARE_UPDATE_AVAILABLE -> {

            fun onFirmwareUpdateBannerClick() {
                bannerClickAction(updatedBannersType)
            }

            val bannerModel = CarStatusBannerModel(
                text = stringResource(R.string.firmware_update_available),
                linkText = stringResource(R.string.update_now),
                backgroundColor = colorResource(
                    R.color.car_firmware_update_banner_color
                ),
                iconRes = R.drawable.ic_status_update,
                contentColor = colorResource(R.color.black),
                onClick = {
                    onFirmwareUpdateBannerClick()
                },
                bannerType = updatedBannersType
            )
            CommonCarStatusBannersTemplate(bannerModel)
        }

        DiffuserControlCarStatusBannersType.UNKNOWN_FRAGRANCE -> {

            fun onUnknownFragranceBannerClick() {
                bannerClickAction(updatedBannersType)
            }

            // Drawn as white content on black, with a troubleshoot link at the end.
            val bannerModel = CarStatusBannerModel(
                text = stringResource(R.string.unknown_fragrance),
                linkText = stringResource(R.string.troubleshoot),
                backgroundColor = colorResource(
                    R.color.black
                ),
                iconRes = R.drawable.ic_car_cartridge_unknown_fragrance,
                contentColor = colorResource(R.color.white),
                onClick = {
                    onUnknownFragranceBannerClick()
                },
                bannerType = updatedBannersType
            )
            CommonCarStatusBannersTemplate(bannerModel)
        }

        DiffuserControlCarStatusBannersType.BATTERY_LOW -> {

            fun onBatteryLowBannerClick() {
                bannerClickAction(updatedBannersType)
            }

            // No linkText is given, so the template centers the icon and text, and for this type
            // it also adds extra end padding after the text.
            val bannerModel = CarStatusBannerModel(
                text = stringResource(R.string.car_diffuser_banner_battery_low_label),
                backgroundColor = colorResource(
                    R.color.car_battery_low_banner_color
                ),
                iconRes = R.drawable.ic_car_diffuser_battery_low,
                contentColor = colorResource(R.color.white),
                onClick = {
                    onBatteryLowBannerClick()
                },
                bannerType = updatedBannersType
            )
            CommonCarStatusBannersTemplate(bannerModel)
        }

        DiffuserControlCarStatusBannersType.CONNECTION_TIPS -> {
            fun onConnectionTipsBannerClick() {
                bannerClickAction(updatedBannersType)
            }

            // The help message takes the formatted timestamp as its format argument; with no link,
            // the text and the trailing help icon both forward taps.
            val bannerModel = CarStatusBannerModel(
                text = stringResource(
                    R.string.car_diffuser_banner_connection_help,
                    formatTimestamp(timestamp)
                ),
                backgroundColor = colorResource(R.color.black),
                iconRes = R.drawable.ic_help,
                contentColor = colorResource(R.color.white),
                onClick = {
                    onConnectionTipsBannerClick()
                },
                bannerType = updatedBannersType
            )
            CommonCarStatusBannersTemplate(bannerModel)

        }

        DiffuserControlCarStatusBannersType.NO_INTERNET_CONNECTION -> {
            // Shows whatever offline, online or hidden state the LaunchedEffect last set;
            // zIndex(1f) draws it above its siblings in the same parent.
            NetworkConnectivityStatusBar(
                networkConnectivityStatusBarState = networkStatusBarState.value,
                modifier = Modifier.zIndex(1f)
            )

        }
    }
}

/**
 * Turns a Long timestamp into display text with a two-digit month, day and year followed by a
 * 12-hour time and an AM/PM marker.
 */
private fun formatTimestamp(timestamp: Long): String {
    //Adjusts timestamp to millisecond form
    var parsedTimestamp = timestamp.getLocalDateTimeValue()
    // A reading before 2020 is taken as a seconds value read as milliseconds, which lands in early
    // 1970, so the value is scaled by 1000 and parsed again. For example, 1,700,000,000 read as
    // milliseconds is about 19.7 days after the epoch, while 1,700,000,000,000 falls well after
    // 2020.
    if (parsedTimestamp.year < 2020) {
        parsedTimestamp = (timestamp * 1000).getLocalDateTimeValue()
    }

    // Specify the format "MM.dd.yy hh:mm a"
    val formatter = DateTimeFormatter.ofPattern("MM.dd.yy hh:mm a")
    // The pattern uses the JVM default locale for the AM/PM text, so that marker can differ
    // between devices.
    return parsedTimestamp.getFormattedDateTime(formatter)
}
