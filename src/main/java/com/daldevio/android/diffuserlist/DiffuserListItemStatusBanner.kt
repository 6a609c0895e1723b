/*
 * Renders the coloured status strip shown under a diffuser in the list, one strip per
 * DiffuserListItemStatus. DiffuserItemStatus picks a banner for the status. Each banner resolves
 * its strings, icon and colours, packs them into a DiffuserStatusBannerState and hands that to the
 * private DiffuserItemStatusBanner, which does all the layout. getBannerBgAndTextColor picks the
 * colour pair by status type alone, so callers pass throwaway instances of the right type. The
 * shared banner cross-fades the action link and a progress spinner on isActive, and feeds the
 * measured heights of both texts back into its own layout through remembered state.
 */
package com.daldevio.android.diffuserlist

import unnamed.DiffuserListItemStatus
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.getTimezoneDisplayName
import com.daldevio.base.utility.isSameAs
import com.daldevio.base.utility.EMPTY
import com.daldevio.datasources.entity.diffuser.DeviceScheduleTimeEntity
import com.daldevio.datasources.entity.diffuser.HomeDiffuserBay
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ImageData
import com.daldevio.designsystem.utility.getScaledWithFontScale
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import com.daldevio.android.R
import unnamed.DiffuserStatusBannerState

/**
 * Length in milliseconds of each alpha fade between the action text and the progress spinner.
 */
private const val ALPHA_TRANSITION_DURATION = 300
/**
 * Delay in milliseconds before the incoming element starts to fade in. With the 300 ms fade the
 * outgoing one runs from 0 to 300 ms and the incoming one from 200 to 500 ms, so the two overlap
 * for 100 ms.
 */
private const val ALPHA_TRANSITION_TARGET_DELAY = 200

/**
 * Lays out one banner: an optional icon and the title on the left, and on the right a box holding
 * both the underlined action text and a spinner, with isActive deciding which one is visible. The
 * title row and the action box share one height, the taller of the two measured texts, which their
 * onTextLayout callbacks keep updating. maxLines limits only the title.
 */
@Composable
private fun DiffuserItemStatusBanner(
    state: DiffuserStatusBannerState,
    modifier: Modifier = Modifier,
    isActive: Boolean = false,
    maxLines: Int = 3
) {

    // Both alphas come from one transition on isActive, so they always move in opposite directions
    // for the same change.
    val transition = updateTransition(isActive, label = "AlphaAnimTransition")

    // Spinner alpha: 1 while active, 0 otherwise.
    val alphaProgress by transition.animateFloat(
        label = "ProgressAlphaAnim",
        transitionSpec = {
            tween(
                durationMillis = ALPHA_TRANSITION_DURATION,
                delayMillis = if (targetState) {
                    // The delay applies only when fading in. On activation the action starts
                    // fading out at once and the spinner follows 200 ms later.
                    ALPHA_TRANSITION_TARGET_DELAY
                } else {
                    0
                }
            )
        }
    ) {
        if (it) 1f else 0f
    }

    // Action text alpha, the inverse of alphaProgress.
    val alphaAction by transition.animateFloat(
        label = "ActionAlphaAnim",
        transitionSpec = {
            tween(
                durationMillis = ALPHA_TRANSITION_DURATION,
                delayMillis = if (!targetState) {
                    // Here the delay applies when going inactive, so the spinner fades out first
                    // and the action reappears after 200 ms.
                    ALPHA_TRANSITION_TARGET_DELAY
                } else {
                    0
                }
            )
        }
    ) {
        if (it) 0f else 1f
    }

    // Capture the number of lines, used to calculate the correct alignment of the progress row
    var secondaryLines by remember { mutableIntStateOf(1) }
    // Line count of the title text, while secondaryLines above holds the line count of the action
    // text. Both start at 1 and are overwritten by the first text layouts.
    var actionRowMinimumLines by remember { mutableIntStateOf(1) }

    // Minimum content height from resources. Converted to pixels below, it only seeds the two
    // height states.
    val minHeight = dimensionResource(id = R.dimen.diffuser_status_banner_content_min_height)
    val bodySmallLineHeight = PuraTheme.typography.bodySmall.lineHeight
    // The sp number of the bodySmall line height is reused as a dp number, e.g. 16.sp becomes
    // 16.dp, and then scaled by font scale. The result is the outer row's minimum height.
    val minLineHeight = (bodySmallLineHeight.value).dp
    val minHeightScaled = getScaledWithFontScale(minLineHeight)
    val minHeightPx = with(LocalDensity.current) { minHeight.toPx() }

    // Store a minimum height to avoid text getting cut off
    var actionRowMinHeightPx by remember { mutableIntStateOf(minHeightPx.toInt()) }

    // Last measured height of the action text in pixels; actionRowMinHeightPx holds the same for
    // the title.
    var actionRowHeightPx by remember { mutableIntStateOf(minHeightPx.toInt()) }

    // The shared height is the larger of the two. For example, a 48 px title and a 96 px two-line
    // action give 96 px to both the title row and the action box.
    val textHeightPx = remember(actionRowMinHeightPx, actionRowHeightPx) {
        max(actionRowMinHeightPx, actionRowHeightPx)
    }

    // Converted back to dp because Modifier.height takes dp.
    val textHeightCap = with(LocalDensity.current) {
        textHeightPx.toDp()
    }

    // A one-line title beside a multi-line action is pinned to the top of the row; every other mix
    // is centred vertically.
    val progressRowAlignment = remember(actionRowMinimumLines, secondaryLines) {
        when {
            actionRowMinimumLines == 1 && secondaryLines > 1 -> Alignment.Top
            else -> Alignment.CenterVertically
        }
    }

    // With a multi-line title and a one-line action, the spinner layer sits at bottom end;
    // otherwise it is centred. The action Text sets its own CenterEnd alignment, so this only
    // moves the spinner layer.
    val progressIndicatorAlignment = remember(actionRowMinimumLines, secondaryLines) {
        when {
            actionRowMinimumLines > 1 && secondaryLines == 1 -> Alignment.BottomEnd
            else -> Alignment.Center
        }
    }

    // Only the bottom corners are rounded. clip comes before background so the colour is cut to
    // that shape, and padding comes after so the content sits inside the coloured area.
    Box(
        modifier = modifier
            .clip(
                RoundedCornerShape(
                    bottomStart = PuraTheme.globalDimens.cornerRadiusXXlarge,
                    bottomEnd = PuraTheme.globalDimens.cornerRadiusXXlarge
                )
            )
            .background(color = state.backgroundColor)
            .fillMaxWidth()
            .padding(
                start = PuraTheme.globalDimens.paddingLarge,
                top = PuraTheme.globalDimens.paddingXlarge,
                end = PuraTheme.globalDimens.paddingLarge,
                bottom = PuraTheme.globalDimens.paddingNormal
            )
            .fillMaxHeight(),
        contentAlignment = Alignment.Center,
    ) {
        // heightIn sets only a floor; the row grows past it when the shared text height is larger.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(minHeightScaled),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = progressRowAlignment
        ) {
            // weight(1f) gives the title whatever width is left once the spacer and the action box
            // are measured, and its height is pinned to the shared text height.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(textHeightCap),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                val fontScale: Float = LocalDensity.current.fontScale
                // Only show the icon when the font scaling isn't too big
                val iconIsVisible: Boolean = fontScale < 1.4f
                if (iconIsVisible) {
                    Image(
                        painter = painterResource(state.image.imgResId),
                        contentDescription = state.image.contentDescription,
                        modifier = Modifier
                            .size(PuraTheme.globalDimens.paddingNormal),
                        colorFilter = ColorFilter.tint(state.contentColor)
                    )

                    Spacer(
                        modifier = Modifier
                            .width(PuraTheme.globalDimens.paddingSmall)
                    )
                }
                // The title reports its layout into actionRowMinimumLines and
                // actionRowMinHeightPx. That changes textHeightCap, which is the height this same
                // Text is laid out in next time.
                Text(
                    text = state.title,
                    color = state.contentColor,
                    style = PuraTheme.typography.bodySmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = maxLines,
                    onTextLayout = { result: TextLayoutResult ->
                        if (!result.didOverflowHeight) {
                            // The text fits in the given height, so the real line count and height
                            // are recorded.
                            actionRowMinimumLines = result.lineCount
                            actionRowMinHeightPx = result.size.height
                        } else if (actionRowMinimumLines < maxLines) {
                            // The text is clipped by the shared height while more lines are still
                            // allowed, so one more line is requested and the clipped height is
                            // tripled, e.g. 40 px becomes 120 px. The taller cap causes another
                            // layout, and once a layout fits, the first branch replaces these
                            // estimates with measured values.
                            actionRowMinimumLines = result.lineCount + 1
                            actionRowMinHeightPx = result.size.height * 3
                        } else {
                            // Already at maxLines, so the clipped size is kept and the ellipsis
                            // shows instead of the row growing further.
                            actionRowMinimumLines = result.lineCount
                            actionRowMinHeightPx = result.size.height
                        }
                    }
                )
            }
            Spacer(Modifier.width(PuraTheme.globalDimens.paddingSmallPlus))
            // Action column: 44% of the width the row offers it, or 10% when the action text is
            // empty. The spinner layer and the action text overlap inside it, and their alphas
            // decide which one shows.
            Box(
                modifier = Modifier
                    .fillMaxWidth(if (state.action.first.isEmpty()) 0.1f else 0.44f)
                    .height(textHeightCap),
                contentAlignment = progressIndicatorAlignment
            ) {
                // The spinner layer stays composed and laid out at alpha 0, so it takes up the
                // same space whether or not it is visible.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(alpha = alphaProgress),
                    contentAlignment = Alignment.BottomEnd
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(PuraTheme.globalDimens.progressBarSizeXxsmall),
                        color = PuraTheme.colors.onSurface,
                        strokeWidth = PuraTheme.globalDimens.progressBarThicknessMedium

                    )
                }

                // The action's height feeds actionRowHeightPx and its line count feeds
                // secondaryLines. These steer both the shared height and the two alignments above.
                Text(
                    text = state.action.first,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .alpha(alpha = alphaAction)
                        .clickable(onClick = state.action.second),
                    color = state.contentColor,
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Clip,
                    onTextLayout = { result: TextLayoutResult ->
                        if (!result.didOverflowHeight) {
                            secondaryLines = result.lineCount
                            actionRowHeightPx = result.size.height
                        } else {
                            // Clipped action text: unlike the title there is no maxLines check
                            // here, so each clipped layout adds a line and triples the height.
                            secondaryLines = result.lineCount + 1
                            actionRowHeightPx = result.size.height * 3
                        }
                    },
                    style = TextStyle(
                        fontSize = PuraTheme.globalDimens.fontSizeUnderlinedButton,
                        fontWeight = FontWeight.Normal,
                        textDecoration = TextDecoration.Underline,
                        lineHeight = PuraTheme.typography.bodySmall.lineHeight
                    ),
                )
            }
        }
    }
}

/**
 * Picks the banner for a status and passes onStatusClick on as that banner's action. isActive
 * reaches only the schedule, always-on and timer banners, which are the ones that swap the action
 * for the spinner.
 */
@Composable
fun DiffuserItemStatus(
    modifier: Modifier = Modifier,
    diffuserStatus: DiffuserListItemStatus,
    onStatusClick: () -> Unit,
    isActive: Boolean = false
) {
    Box(modifier = modifier) {
        // Low and out-of-fragrance both map to FragranceLowStatusBanner with the same bay map, so
        // they render the same. The timer's endTimeSeconds goes into the parameter named
        // endTimeMillis, which TimerStatusBanner treats as seconds. AwayMode's isActive becomes
        // isOutside.
        when (diffuserStatus) {
            DiffuserListItemStatus.DiffuserOffline -> DiffuserDisconnectedStatusBanner(onStatusClick)
            is DiffuserListItemStatus.LowFragrance -> FragranceLowStatusBanner(
                diffuserStatus.bayTypeAndName,
                onStatusClick
            )

            is DiffuserListItemStatus.OutFragrance -> FragranceLowStatusBanner(
                diffuserStatus.bayTypeAndName,
                onStatusClick
            )

            is DiffuserListItemStatus.Schedule -> ScheduleStatusBanner(
                startTime = diffuserStatus.startTime,
                endTime = diffuserStatus.endTime,
                diffuserTimezone = diffuserStatus.timezone,
                onStopClick = onStatusClick,
                isActive = isActive
            )

            DiffuserListItemStatus.AlwaysOn -> AlwaysOnStatusBanner(
                onStopClick = onStatusClick,
                isActive = isActive
            )

            is DiffuserListItemStatus.LowCarFragrance -> CarFragranceLowStatusBanner(
                fragranceName = diffuserStatus.fragranceName,
                onSwapClick = onStatusClick
            )

            is DiffuserListItemStatus.FirmwareUpdateAvailable -> FirmwareUpdateAvailableStatusBanner(
                onStatusClick
            )

            is DiffuserListItemStatus.DiffuserUpdating -> FirmwareUpdateInProgressStatusBanner(
                isFinishing = diffuserStatus.isFinishing
            )

            DiffuserListItemStatus.SetupIncomplete -> DiffuserSetupIncompleteStatusBanner(onStatusClick)
            DiffuserListItemStatus.InvalidFragranceData -> FragranceErrorStatusBanner(onStatusClick)
            is DiffuserListItemStatus.Timer -> TimerStatusBanner(
                endTimeMillis = diffuserStatus.endTimeSeconds,
                onStopClick = onStatusClick,
                isActive = isActive
            )

            is DiffuserListItemStatus.AwayMode -> AwayModeStatusBanner(
                isOutside = diffuserStatus.isActive,
                onEditClick = onStatusClick
            )
        }
    }
}

/**
 * Offline banner with a troubleshoot action.
 */
@Composable
fun DiffuserDisconnectedStatusBanner(
    onTroubleshootClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val title = stringResource(id = R.string.diffuser_status_diffuser_offline)
    val action = Pair(
        stringResource(id = R.string.diffuser_status_diffuser_offline_troubleshoot),
        onTroubleshootClick
    )
    // The offline type falls in the resource branch of getBannerBgAndTextColor, so the error
    // background and white text passed here are actually used.
    val statusColors =
        getBannerBgAndTextColor(
            status = DiffuserListItemStatus.DiffuserOffline,
            backgroundColor = R.color.system_error,
            textColor = R.color.white
        )
    val state =
        DiffuserStatusBannerState(
            backgroundColor = statusColors.first,
            image = ImageData(
                imgResId = R.drawable.ic_status_disconnected,
                contentDescription = stringResource(id = R.string.cd_ic_status_diffuser_disconnected)
            ),
            title = title,
            action = action,
            contentColor = statusColors.second
        )
    DiffuserItemStatusBanner(
        state = state,
        modifier = modifier
    )
}

/**
 * Banner for one or more low bays. Its title, colours and action text all depend on remote feature
 * flags read during composition.
 */
@Composable
fun FragranceLowStatusBanner(
    lowFragranceBays: Map<DiffuserBayType, HomeDiffuserBay>,
    onSwapClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Two or more low bays use the combined string; otherwise the single bay's fragrance name is
    // inserted.
    val title =
        if (lowFragranceBays.size > 1) {
            stringResource(id = R.string.diffuser_status_low_fragrance_both)
        } else {
            // The map must hold at least one bay here, since first() throws on an empty
            // collection. A bay without a fragrance falls back to String.EMPTY.
            val fragranceName = lowFragranceBays.values
                .first().fragrance?.name ?: String.EMPTY
            if (FeatureFlags.Remote.isImmersiveExperienceEnabled()) {
                stringResource(
                    id = R.string.diffuser_status_low_fragrance_short,
                    fragranceName
                )
            } else {
                stringResource(
                    id = R.string.diffuser_status_low_fragrance,
                    fragranceName
                )
            }
        }

    // The LowFragrance instance only selects the type for the colour lookup; its empty map is
    // never read.
    val statusColors = getBannerBgAndTextColor(
        status = DiffuserListItemStatus.LowFragrance(emptyMap()),
        backgroundColor = if (FeatureFlags.Remote.isImmersiveExperienceEnabled()) {
            R.color.system_error_light
        } else {
            R.color.secondary_citrus
        },
        textColor = R.color.diffuser_status_banner_default_text_color
    )

    // Action text order: the immersive or easy-replenish flags give the pluralised replace text;
    // failing that, the percentage flag may give replace or an empty string; otherwise the text is
    // swap.
    val action = Pair(
        if (
            FeatureFlags.Remote.isImmersiveExperienceEnabled() ||
            FeatureFlags.Remote.isEasyReplenishEnabled()
        ) {
            // count is the number of low bays, which picks the plural form, e.g. 2 for the
            // many-bays wording.
            pluralStringResource(
                id = R.plurals.replace_fragrance_plurals,
                count = ((lowFragranceBays.size)),
            )
        } else {
            // actionString stays null, and so falls back to swap, when the percentage flag is off
            // or no bay reports a percentage.
            var actionString: String? = null
            if (FeatureFlags.Remote.isPercentageRemainingRudimentaryEnabled()) {
                if (
                    lowFragranceBays.isNotEmpty() &&
                    lowFragranceBays.values.any { bay: HomeDiffuserBay -> bay.fragranceRemaining?.percentage != null }
                ) {
                    // Any bay at 3 percent or below yields replace. For example, bays at 10 and 2
                    // give replace, while bays at 10 and 8 give an empty action, which also
                    // narrows the action box to 10% width.
                    actionString = if (lowFragranceBays.values.any { bay: HomeDiffuserBay ->
                            bay.fragranceRemaining?.percentage?.let { percentage ->
                                percentage <= 3
                            } == true
                        }) {
                        stringResource(id = R.string.replace)
                    } else {
                        ""
                    }
                }
            }
            actionString ?: stringResource(id = R.string.global_swap)
        },
        onSwapClick
    )
    val state =
        DiffuserStatusBannerState(
            backgroundColor = statusColors.first,
            image = ImageData(
                imgResId = R.drawable.ic_status_low_fragrance,
                contentDescription = stringResource(id = R.string.cd_ic_status_fragrance_low)
            ),
            title = title,
            action = action,
            contentColor = statusColors.second
        )

    // The title gets one line at normal font scale and two lines when the font scale is above 1.
    DiffuserItemStatusBanner(
        state = state,
        modifier = modifier,
        maxLines = if (LocalDensity.current.let { it.fontScale > 1.0f }) 2 else 1
    )
}

/**
 * Same shape as FragranceLowStatusBanner but for a single named car fragrance, with its own icon
 * and without the multi-bay or percentage logic.
 */
@Composable
fun CarFragranceLowStatusBanner(
    fragranceName: String,
    onSwapClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val title =
        if (FeatureFlags.Remote.isImmersiveExperienceEnabled()) {
            stringResource(
                id = R.string.diffuser_status_low_fragrance_short,
                fragranceName
            )
        } else {
            stringResource(
                id = R.string.diffuser_status_low_fragrance,
                fragranceName
            )
        }

    // The empty name in LowCarFragrance is never read; only the type matters for the colour
    // lookup.
    val statusColors = getBannerBgAndTextColor(
        status = DiffuserListItemStatus.LowCarFragrance(""),
        backgroundColor = if (FeatureFlags.Remote.isImmersiveExperienceEnabled()) {
            R.color.system_error_light
        } else {
            R.color.secondary_citrus
        },
        textColor = R.color.diffuser_status_banner_default_text_color
    )

    // Only the immersive flag switches the action to the replace-fragrance text; the
    // easy-replenish flag plays no part here.
    val action = Pair(
        if (
            FeatureFlags.Remote.isImmersiveExperienceEnabled()
        ) {
            stringResource(id = R.string.replace_fragrance)
        } else {
            stringResource(id = R.string.global_swap)
        },
        onSwapClick
    )
    val state =
        DiffuserStatusBannerState(
            backgroundColor = statusColors.first,
            image = ImageData(
                imgResId = R.drawable.ic_status_low_fragrance_fruck,
                contentDescription = stringResource(id = R.string.cd_ic_status_fragrance_low)
            ),
            title = title,
            action = action,
            contentColor = statusColors.second
        )

    DiffuserItemStatusBanner(
        state = state,
        modifier = modifier,
        maxLines = if (LocalDensity.current.let { it.fontScale > 1.0f }) 2 else 1
    )
}

/**
 * Firmware-update-available banner with an update-now action on the firmware background.
 */
@Composable
fun FirmwareUpdateAvailableStatusBanner(
    onUpdateNowClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val title = stringResource(id = R.string.firmware_update_available)
    val action = Pair(
        stringResource(id = R.string.diffuser_status_firmware_update_update_now),
        onUpdateNowClick
    )
    val statusColors =
        getBannerBgAndTextColor(
            status = DiffuserListItemStatus.FirmwareUpdateAvailable,
            backgroundColor = R.color.system_firmware_light,
            textColor = R.color.diffuser_status_banner_default_text_color,
        )
    val state =
        DiffuserStatusBannerState(
            backgroundColor = statusColors.first,
            image = ImageData(
                imgResId = R.drawable.ic_status_update,
                contentDescription = stringResource(id = R.string.cd_ic_status_firmware_update)
            ),
            title = title,
            action = action,
            contentColor = statusColors.second
        )
    DiffuserItemStatusBanner(
        state = state,
        modifier = modifier
    )
}

/**
 * Firmware-in-progress banner. It passes isActive = true, so the spinner shows and the action text
 * is faded out; isFinishing only changes the title.
 */
@Composable
fun FirmwareUpdateInProgressStatusBanner(
    isFinishing: Boolean,
    modifier: Modifier = Modifier
) {
    val titleRes: Int = if (isFinishing) {
        R.string.firmware_update_finishing
    } else {
        R.string.firmware_update_in_progress
    }

    val title = stringResource(id = titleRes)
    // No real action: the text comes from R.string.empty_string and the click does nothing.
    val action = Pair(stringResource(id = R.string.empty_string),
        {})

    // isFinishing = false here only selects the type for the colour lookup; the real flag is used
    // for the title.
    val statusColors =
        getBannerBgAndTextColor(
            status = DiffuserListItemStatus.DiffuserUpdating(isFinishing = false),
            backgroundColor = R.color.system_firmware_light,
            textColor = R.color.diffuser_status_banner_default_text_color,
        )
    val state =
        DiffuserStatusBannerState(
            backgroundColor = statusColors.first,
            image = ImageData(
                imgResId = R.drawable.ic_status_update,
                contentDescription = stringResource(id = R.string.cd_ic_status_firmware_update)
            ),
            title = title,
            action = action,
            contentColor = statusColors.second
        )
    DiffuserItemStatusBanner(
        state = state,
        modifier = modifier,
        isActive = true
    )
}

/**
 * Setup-incomplete banner with a finish-setup action on the citrus background.
 */
@Composable
fun DiffuserSetupIncompleteStatusBanner(
    onFinishSetupClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val title = stringResource(id = R.string.diffuser_status_setup_incomplete)
    val action = Pair(
        stringResource(id = R.string.diffuser_status_setup_incomplete_finish_setup),
        onFinishSetupClick
    )
    val statusColors =
        getBannerBgAndTextColor(
            status = DiffuserListItemStatus.SetupIncomplete,
            backgroundColor = R.color.secondary_citrus,
            textColor = R.color.diffuser_status_banner_default_text_color
        )
    val state =
        DiffuserStatusBannerState(
            backgroundColor = statusColors.first,
            image = ImageData(
                imgResId = R.drawable.ic_status_warning,
                contentDescription = stringResource(id = R.string.cd_ic_status_setup_incomplete)
            ),
            title = title,
            action = action,
            contentColor = statusColors.second
        )
    DiffuserItemStatusBanner(
        state = state,
        modifier = modifier
    )
}

/**
 * Fragrance data error banner; its action calls onTryAgainClick.
 */
@Composable
fun FragranceErrorStatusBanner(
    onTryAgainClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val title = stringResource(id = R.string.diffuser_status_fragrance_error)
    val action = Pair(
        stringResource(id = R.string.diffuser_status_fragrance_error_refresh),
        onTryAgainClick
    )
    val statusColors =
        getBannerBgAndTextColor(
            status = DiffuserListItemStatus.InvalidFragranceData,
            backgroundColor = R.color.status_info_bar_background,
            textColor = R.color.white,
        )
    val state =
        DiffuserStatusBannerState(
            backgroundColor = statusColors.first,
            image = ImageData(
                imgResId = R.drawable.ic_status_warning,
                contentDescription = stringResource(id = R.string.cd_ic_status_fragrance_error)
            ),
            title = title,
            action = action,
            contentColor = statusColors.second
        )

    DiffuserItemStatusBanner(
        state = state,
        modifier = modifier
    )
}

/**
 * Schedule banner showing the start and end times. It adds the diffuser's time zone name when that
 * zone differs from the phone's.
 */
@Composable
fun ScheduleStatusBanner(
    startTime: DeviceScheduleTimeEntity,
    endTime: DeviceScheduleTimeEntity,
    diffuserTimezone: TimeZone,
    onStopClick: () -> Unit,
    modifier: Modifier = Modifier,
    isActive: Boolean = false,
) {
    // The pattern gives times such as 9:05 PM, which are lowercased to 9:05 pm. ofPattern without
    // a locale uses the default locale, so the AM/PM text follows it.
    val formatter = DateTimeFormatter.ofPattern("h:mm a")
    val formattedStartTime = startTime.asLocalTime().format(formatter).lowercase()
    val formattedEndTime = endTime.asLocalTime().format(formatter).lowercase()

    val scheduleString =
        stringResource(
            id = R.string.diffuser_status_schedule_format_short,
            formattedStartTime,
            formattedEndTime
        )

    // The diffuser zone is compared with the device's default zone through isSameAs. Only when
    // they differ is the display name appended after a space.
    val localTimezone = TimeZone.getDefault()
    val title = if (diffuserTimezone.isSameAs(localTimezone)) {
        scheduleString
    } else {
        scheduleString + " " + getTimezoneDisplayName(diffuserTimezone, true)
    }

    val action = Pair(
        stringResource(id = R.string.global_stop),
        onStopClick
    )

    // Throwaway Schedule built only so the lookup matches the Schedule type; none of its fields
    // are read.
    val statusColors =
        getBannerBgAndTextColor(
            status = DiffuserListItemStatus.Schedule(
                "",
                DeviceScheduleTimeEntity(LocalTime.now()),
                DeviceScheduleTimeEntity(LocalTime.now()),
                TimeZone.getDefault()
            ),
            backgroundColor = R.color.secondary_herbal,
            textColor = R.color.diffuser_status_banner_default_text_color
        )
    val state =
        DiffuserStatusBannerState(
            backgroundColor = statusColors.first,
            image = ImageData(
                imgResId = R.drawable.ic_status_schedule,
                contentDescription = stringResource(id = R.string.cd_ic_status_schedule)
            ),
            title = title,
            action = action,
            contentColor = statusColors.second
        )

    DiffuserItemStatusBanner(
        state = state,
        modifier = modifier,
        isActive = isActive
    )
}

/**
 * Always-on banner with a stop action; isActive swaps the action for the spinner.
 */
@Composable
fun AlwaysOnStatusBanner(
    onStopClick: () -> Unit,
    modifier: Modifier = Modifier,
    isActive: Boolean = false,
) {
    val title =
        stringResource(R.string.diffuser_status_always_on)
    val action = Pair(
        stringResource(id = R.string.global_stop),
        onStopClick
    )
    // AlwaysOn falls in the fixed branch of getBannerBgAndTextColor, so the herbal background and
    // text ids passed here are not used.
    val statusColors =
        getBannerBgAndTextColor(
            status = DiffuserListItemStatus.AlwaysOn,
            backgroundColor = R.color.secondary_herbal,
            textColor = R.color.diffuser_status_banner_default_text_color,
        )
    val state =
        DiffuserStatusBannerState(
            backgroundColor = statusColors.first,
            image = ImageData(
                imgResId = R.drawable.ic_status_always_on,
                contentDescription = stringResource(id = R.string.cd_ic_status_always_on)
            ),
            title = title,
            action = action,
            contentColor = statusColors.second
        )

    DiffuserItemStatusBanner(
        state = state,
        modifier = modifier,
        isActive = isActive
    )
}

/**
 * Countdown banner. The remaining time is computed once from the end time, then lowered by one
 * each second by a self-restarting effect. Nothing is drawn once the countdown drops below zero.
 */
@Composable
fun TimerStatusBanner(
    endTimeMillis: Long,
    onStopClick: () -> Unit,
    modifier: Modifier = Modifier,
    isActive: Boolean = false
) {
    val context = LocalContext.current

    // The end time is given in seconds
    var remainingTimeInSeconds by remember(endTimeMillis) {
        // Seconds times 1000 gives the end time in epoch milliseconds. For example, an end 125.4 s
        // away gives 125400 ms, which is 125 whole seconds. The value is keyed on endTimeMillis,
        // so a new end time recomputes it.
        mutableLongStateOf(
            (1.seconds.inWholeMilliseconds * endTimeMillis - System.currentTimeMillis()).milliseconds.inWholeSeconds
        )
    }

    // Empty until the effect first runs, so the first frame shows a blank title.
    var timerText by remember(endTimeMillis) { mutableStateOf("") }

    // remainingTimeInSeconds is a key, so the decrement at the end restarts this effect after each
    // one-second delay; that restart is what makes the countdown tick.
    LaunchedEffect(endTimeMillis, remainingTimeInSeconds) {
        val remainingMinutes = remainingTimeInSeconds / 60
        val remainingHours = remainingMinutes / 60

        // For example, 3725 s gives 62 minutes and 1 hour and is formatted with 1 and 2. Anything
        // under 60 s makes both values zero and uses the less-than-a-minute string.
        val remainingString =
            if (remainingHours == 0L && remainingMinutes == 0L) {
                context.getString(R.string.diffuser_status_timer_less_than_minute_clock_format)
            } else {
                String.format(
                    Locale.getDefault(),
                    context.getString(R.string.diffuser_status_timer_format),
                    remainingHours,
                    remainingMinutes % 60
                )
            }

        timerText = remainingString
        delay(1000L)
        remainingTimeInSeconds -= 1L
    }

    val title = timerText
    val action = Pair(
        stringResource(id = R.string.global_cancel),
        onStopClick
    )
    val statusColors =
        getBannerBgAndTextColor(
            status = DiffuserListItemStatus.Timer(0L),
            backgroundColor = R.color.secondary_herbal,
            textColor = R.color.diffuser_status_banner_default_text_color,
        )

    // Nothing is drawn when the end time is already past or the countdown has gone below zero; at
    // exactly 0 the banner still shows.
    if (remainingTimeInSeconds >= 0) {
        val state =
            DiffuserStatusBannerState(
                backgroundColor = statusColors.first,
                image = ImageData(
                    imgResId = R.drawable.ic_status_timer,
                    contentDescription = stringResource(id = R.string.cd_ic_status_timer)
                ),
                title = title,
                action = action,
                contentColor = statusColors.second
            )

        DiffuserItemStatusBanner(
            state = state,
            modifier = modifier,
            isActive = isActive
        )
    }
}

/**
 * Away mode banner. isOutside only chooses between the two titles, and the action is edit.
 */
@Composable
fun AwayModeStatusBanner(
    isOutside: Boolean,
    onEditClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val title = if (isOutside) {
        stringResource(R.string.diffuser_status_away_mode_outside)
    } else {
        stringResource(R.string.diffuser_status_away_mode_inside)
    }

    val action = Pair(
        stringResource(id = R.string.global_edit),
        onEditClick
    )
    val statusColors =
        getBannerBgAndTextColor(
            status = DiffuserListItemStatus.AwayMode(false),
            backgroundColor = R.color.secondary_woody_lighter,
            textColor = R.color.diffuser_status_banner_default_text_color,
        )
    val state =
        DiffuserStatusBannerState(
            backgroundColor = statusColors.first,
            image = ImageData(
                imgResId = R.drawable.ic_status_away_mode,
                contentDescription = stringResource(id = R.string.cd_ic_status_away_mode)
            ),
            title = title,
            action = action,
            contentColor = statusColors.second
        )

    DiffuserItemStatusBanner(
        state = state,
        modifier = modifier
    )
}

/**
 * Returns the colours as (background, content), and each caller puts first into backgroundColor
 * and second into contentColor. The function is composable because colorResource reads resources
 * from the composition.
 */
@Composable
private fun getBannerBgAndTextColor(
    status: DiffuserListItemStatus,
    backgroundColor: Int,
    textColor: Int
): Pair<Color, Color> {
    // Because this when is an expression with no else, every DiffuserListItemStatus type must be listed
    // here. Timer, schedule, away-mode and always-on statuses ignore both colour arguments and use
    // one fixed emphasis background with black text. The others resolve the resource ids passed
    // in. Only the type is matched, never the fields.
    return when (status) {
        is DiffuserListItemStatus.Timer,
        is DiffuserListItemStatus.Schedule,
        is DiffuserListItemStatus.AwayMode,
        is DiffuserListItemStatus.AlwaysOn -> Pair(
            colorResource(R.color.diffuser_list_emphasis_experiment),
            colorResource(R.color.primary_black)
        )

        is DiffuserListItemStatus.DiffuserOffline,
        is DiffuserListItemStatus.DiffuserUpdating,
        is DiffuserListItemStatus.FirmwareUpdateAvailable,
        is DiffuserListItemStatus.SetupIncomplete,
        is DiffuserListItemStatus.InvalidFragranceData,
        is DiffuserListItemStatus.LowCarFragrance,
        is DiffuserListItemStatus.LowFragrance,
        is DiffuserListItemStatus.OutFragrance -> Pair(
            colorResource(backgroundColor),
            colorResource(textColor)
        )
    }
}
