/*
 * Renders a full-width status banner for a car diffuser with Jetpack Compose.
 * DiffuserControlBannersCar collects the diffuser's connection status and passes it, with the
 * requested banner type, to DiffuserControlBannersCarContent. That function swaps the type for
 * connection tips while the diffuser is disconnected, picks colors, icon, message and optional
 * link text for the type, and hands a CommonCarStatusBannersData to
 * CommonCarStatusBannersTemplate. The template builds the icon and the text as a list of
 * composables, reverses that list for connection tips, and lays the result out in a row with an
 * optional underlined clickable link. formatTimestamp produces the time string shown inside the
 * connection-tips message.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.Image
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.utility.getFormattedDateTime
import com.daldevio.base.utility.getLocalDateTimeValue
import com.daldevio.base.utility.UserManager
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType

import java.time.format.DateTimeFormatter

@Composable
fun CommonCarStatusBannersTemplate(data: CommonCarStatusBannersData) {
    // With no link the icon and text group is centered; with a link, SpaceBetween keeps that group
    // at the start and pushes the link to the end of the banner.
    val arrangement = if (data.linkText == null) Arrangement.Center
    else Arrangement.SpaceBetween
    // Holds the icon and text as deferred composables so their order can be flipped before they
    // are invoked inside the inner row.
    val contents = mutableListOf<@Composable () -> Unit>()

    val isConnectTips = data.type == DiffuserControlStatusBannersType.CONNECTION_TIPS

    // The pair is (top, bottom) padding around the icon: connection tips use textTop and
    // connectionTipsIconBottom, and every other type uses iconTop and iconBottom.
    val vpPadding = if (data.type == DiffuserControlStatusBannersType.CONNECTION_TIPS) {
        AppTheme.dimens.textTop to AppTheme.dimens.connectionTipsIconBottom
    } else {
        AppTheme.dimens.iconTop to AppTheme.dimens.iconBottom
    }

    val vgContent = vpPadding.first
    val vpContent = vpPadding.second
    // Start padding of the icon; for connection tips the icon ends up after the text, so this
    // padding separates it from the message.
    val hpContent = if (data.type == DiffuserControlStatusBannersType.CONNECTION_TIPS) {
        AppTheme.dimens.connectionTipsPadding
    } else {
        AppTheme.dimens.bannerPadding
    }
    val contentTextSizeRes = R.dimen.car_status_banner_content_text_size
    val hp = hpContent
    val vpT = vgContent
    val vpB = vpContent
    val isTips = isConnectTips

    // The start, top and bottom padding values are computed above from the banner type, so this
    // block only reads those values.
    contents.add {
        Image(
            modifier = Modifier
                .padding(
                    start = hp,
                    top = vpT,
                    bottom = vpB
                )
                .clickable {
                    // Taps on the icon or message only trigger onClick for connection tips; other
                    // types react only through the link text.
                    if (isTips) {
                        data.onClick?.invoke()
                    }
                },
            painter = painterResource(data.iconRes),
            contentDescription = "",
            colorFilter = ColorFilter.tint(
                data.textColor
            )
        )
    }
    // The message is limited to one line and cut with an ellipsis, so it never wraps inside the
    // fixed-height banner.
    contents.add {
        Text(
            modifier = Modifier
                .padding(
                    start = AppTheme.dimens.textStart,
                    top = AppTheme.dimens.textTop,
                    bottom = AppTheme.dimens.bannerPadding,
                    end = if (data.type == DiffuserControlStatusBannersType.BATTERY_LOW) {
                        AppTheme.dimens.bannerPadding
                    } else {
                        AppTheme.dimens.textEnd
                    }
                )
                .clickable {
                    if (isTips) {
                        data.onClick?.invoke()
                    }
                },
            text = data.message,
            style = AppTheme.typography.body.copy(
                color = data.textColor,
                fontSize = textSizeResource(contentTextSizeRes).toFontScale()
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }

    // Connection tips show the text before the icon.
    if (isConnectTips) {
        contents.reverse()
    }

    // The outer row has a fixed height from car_status_banner_height, fills the width, paints
    // backColor and centers its children vertically.
    Row(
        modifier = Modifier
            .height(dimensionResource(R.dimen.car_status_banner_height))
            .fillMaxWidth()
            .background(
                data.backColor
            ),
        horizontalArrangement = arrangement,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            contents.forEach { item ->
                item.invoke()
            }
        }
        // The link is only drawn when linkText is not null. The clickable annotation uses the link
        // text as its tag, and its listener calls onClick whatever the banner type is.
        data.linkText?.let { linkText ->
            val annotatedLink: AnnotatedString = buildAnnotatedString {
                val link = LinkAnnotation.Clickable(
                    linkText,
                    linkInteractionListener = { data.onClick?.invoke() }
                )
                withLink(link) {
                    append(linkText)
                }
            }
            Text(
                modifier = Modifier
                    .padding(
                        end = AppTheme.dimens.bannerPadding,
                        top = AppTheme.dimens.textTop,
                        bottom = AppTheme.dimens.bannerPadding,
                    ),
                text = annotatedLink,
                style = AppTheme.typography.caption.copy(
                    color = data.textColor,
                    textDecoration = TextDecoration.Underline,
                    fontSize = textSizeResource(contentTextSizeRes).toFontScale()
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }

}


/**
 * Reads diffuserId from LocalCarControlFlow, so a value for that local must be provided higher in
 * the tree. The status flow is collected in a lifecycle-aware way, so a change of connection
 * status recomposes the banner.
 */
@Composable
fun DiffuserControlBannersCar(
    diffuserControlStatusBannersType: DiffuserControlStatusBannersType,
    tips: Long,
    bannerClickAction: (DiffuserControlStatusBannersType) -> Unit
) {
    val carControlVM = LocalCarControlFlow.current
    val id = carControlVM.diffuserId
    val status by UserManager.userScope.get<DeviceManager>().getStatusFlow(id).connectionStatus
        .collectAsStateWithLifecycle()
    DiffuserControlBannersCarContent(diffuserControlStatusBannersType, tips, bannerClickAction, status)
}

/**
 * Takes the connection status as a parameter instead of collecting a flow, so the banner type that
 * is shown depends only on its arguments.
 */
@Composable
fun DiffuserControlBannersCarContent(
    type: DiffuserControlStatusBannersType,
    tips: Long,
    action: (DiffuserControlStatusBannersType) -> Unit,
    status: BLECarDiffuserConnectionButtonCarStatusType
) {
    // For example, DISCONNECTED with FRAGRANCE_LOW resolves to CONNECTION_TIPS, DISCONNECTED with
    // NO_INTERNET_CONNECTION stays NO_INTERNET_CONNECTION, and any other status keeps the type
    // that was passed in.
    val btnStatus = status
    // A disconnected diffuser shows connection tips unless there is no internet connection.
    val vType = type.takeIf { btnStatus != BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED || type == DiffuserControlStatusBannersType.NO_INTERNET_CONNECTION }
        ?: DiffuserControlStatusBannersType.CONNECTION_TIPS
    when(vType) {
        // FRAGRANCE_LOW, FIRMWARE_UPDATE_AVAILABLE and UNKNOWN_FRAGRANCE pass link text
        // positionally, so each of these banners gets a clickable link at its end.
        DiffuserControlStatusBannersType.FRAGRANCE_LOW -> {
            val color = colorResource(R.color.car_fragrance_low_banner_color)
            val icon = R.drawable.ic_status_low_fragrance_fruck
            val textColor = colorResource(R.color.black)
            val message = stringResource(R.string.car_diffuser_banner_fragrance_low)
            val link = stringResource(R.string.swap)
            val t = vType
            // The callback reports the resolved type back to the caller, so the caller can tell
            // which banner was tapped.
            val onClick = {
                action.invoke(t)
            }
            CommonCarStatusBannersTemplate(
                CommonCarStatusBannersData(message, link, icon, textColor, color, onClick, t)
            )
        }
        DiffuserControlStatusBannersType.FIRMWARE_UPDATE_AVAILABLE -> {
            val color = colorResource(R.color.car_firmware_update_banner_color)
            val icon = R.drawable.ic_status_update
            val textColor = colorResource(R.color.black)
            val message = stringResource(R.string.firmware_update_available)
            val link = stringResource(R.string.update_now)
            val t = vType
            val onClick = {
                action.invoke(t)
            }
            CommonCarStatusBannersTemplate(
                CommonCarStatusBannersData(message, link, icon, textColor, color, onClick, t)
            )
        }
        DiffuserControlStatusBannersType.UNKNOWN_FRAGRANCE -> {
            val color = colorResource(R.color.black)
            val icon = R.drawable.ic_car_cartridge_unknown_fragrance
            val textColor = colorResource(R.color.white)
            val message = stringResource(R.string.unknown_fragrance)
            val link = stringResource(R.string.troubleshoot)
            val t = vType
            val onClick = {
                action.invoke(t)
            }
            CommonCarStatusBannersTemplate(
                CommonCarStatusBannersData(message, link, icon, textColor, color, onClick, t)
            )
        }
        // No link text is passed here, so the template centers the content of this banner.
        DiffuserControlStatusBannersType.BATTERY_LOW -> {
            val color = colorResource(R.color.car_battery_low_banner_color)
            val icon = R.drawable.ic_car_diffuser_battery_low
            val textColor = colorResource(R.color.white)
            val message = stringResource(R.string.car_diffuser_banner_battery_low_label)
            val t = vType
            val onClick = {
                action.invoke(t)
            }
            CommonCarStatusBannersTemplate(
                CommonCarStatusBannersData(
                    message = message,
                    iconRes = icon,
                    textColor = textColor,
                    backColor = color,
                    onClick = onClick,
                    type = t
                )
            )
        }
        // This branch is reached both when the caller asks for CONNECTION_TIPS and when a
        // disconnected status overrides another type.
        DiffuserControlStatusBannersType.CONNECTION_TIPS -> {
            val color = colorResource(R.color.black)
            val icon = R.drawable.ic_help
            val textColor = colorResource(R.color.white)
            // The tips value goes through formatTimestamp and is placed into the connection-help
            // string as its format argument.
            val time = formatTimestamp(tips)
            val message = stringResource(R.string.car_diffuser_banner_connection_help, time)
            val t = vType
            // action receives CONNECTION_TIPS even when the caller passed a different type that
            // was overridden because the diffuser is disconnected.
            val onClick = {
                action.invoke(t)
            }
            CommonCarStatusBannersTemplate(
                CommonCarStatusBannersData(
                    message = message,
                    iconRes = icon,
                    textColor = textColor,
                    backColor = color,
                    onClick = onClick,
                    type = t
                )
            )
        }
        DiffuserControlStatusBannersType.NO_INTERNET_CONNECTION -> {
            // This type skips the shared template and draws its own banner with the common theme
            // colors.
            noInternetConnectionBanner(CommonTheme.colors)
        }
    }
}

/**
 * Accepts either seconds or milliseconds: a value such as 1,700,000,000 resolves to a year before
 * 2020 on the first pass, so it is multiplied to 1,700,000,000,000 and resolved again. A value
 * that already lands in 2020 or later is used as it is.
 */
fun formatTimestamp(timestamp: Long): String {
    val value = timestamp.getLocalDateTimeValue()
    // Values that land before 2020 are taken as seconds and converted to milliseconds.
    val dateTime = if (value.year < 2020) {
        (timestamp * 1000).getLocalDateTimeValue()
    } else {
        value
    }
    // Two-digit month, day and year, then the time on a 12-hour clock with an AM or PM marker.
    val formatter = DateTimeFormatter.ofPattern("MM.dd.yy hh:mm a")
    return dateTime.getFormattedDateTime(formatter)
}
