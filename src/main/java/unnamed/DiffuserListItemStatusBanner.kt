/*
 * Draws the status banner under a diffuser list item. DiffuserItemStatus picks one banner
 * composable for each DiffuserListItemStatus case. Each banner builds a
 * DiffuserItemStatusBannerDetails (colors, icon, message, action label and click handler) and
 * hands it to the shared DiffuserItemStatusBanner layout. Colors come from
 * getBannerBgAndTextColor, which replaces each banner's default color resources with fixed ones
 * when the remote low-fragrance experiment variant is not CONTROL. The shared layout measures its
 * message and action text through layout callbacks and keeps line counts and heights in remembered
 * state, so each measurement causes a recomposition that realigns and resizes both columns.
 */
package unnamed

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.daldevio.base.R
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DeviceSetupUtility
import com.daldevio.base.utility.EMPTY
import com.daldevio.base.utility.LowFragranceExperiment
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

/**
 * Length in milliseconds of each fade between the action label and the progress indicator.
 */
private const val ALPHA_TRANSITION_DURATION = 300
/**
 * Milliseconds each fade waits after showProgress changes before it starts, so a full swap takes
 * 500 ms.
 */
private const val ALPHA_TRANSITION_TARGET_DELAY = 200

/**
 * Renders the current status of the given diffuser.
 *
 * @see DiffuserListItemStatus
 */
@Composable
fun DiffuserItemStatus(
    modifier: Modifier = Modifier,
    diffuserStatus: DiffuserListItemStatus,
    onStatusClick: () -> Unit,
    showTimer: Boolean = false,
) {
    // The when must stay exhaustive over DiffuserListItemStatus so that any new status fails to compile
    // until it has a banner.
    Box(modifier=modifier){
        when(diffuserStatus){
            DiffuserListItemStatus.AlwaysOn -> {
                // showTimer reaches only the always-on, schedule and timer banners, where it
                // becomes the shared banner's showProgress flag.
                AlwaysOnStatusBanner(onStopClick = onStatusClick, showTimer = showTimer)
            }
            is DiffuserListItemStatus.AwayMode2 -> {
                // isActive only selects the "outside" wording; the colors do not depend on it.
                AwayModeStatusBanner(outside=diffuserStatus.isActive, onEditClick = onStatusClick)
            }
            DiffuserListItemStatus.DiffuserOffline -> {
                DiffuserDisconnectedStatusBanner(onTroubleshootClick = onStatusClick)
            }
            is DiffuserListItemStatus.FirmwareUpdateAvailable -> {
                FirmwareUpdateAvailableStatusBanner(onUpdateNowClick=onStatusClick)
            }
            is DiffuserListItemStatus.DiffuserUpdating -> {
                // isFinishing only picks the text; this banner has no clickable action, so
                // onStatusClick is not passed on.
                FirmwareUpdateInProgressStatusBanner(finishing=diffuserStatus.isFinishing)
            }
            is DiffuserListItemStatus.LowFragrance -> {
                // The bay map must hold at least one entry, because with a single bay the banner
                // reads the map's first value.
                FragranceLowStatusBanner(lowFragranceBays=diffuserStatus.bayTypeAndName, onSwapClick=onStatusClick)
            }
            is DiffuserListItemStatus.OutFragrance -> {
                FragranceOutStatusBanner(lowFragranceBays=diffuserStatus.bayTypeAndName, onSwapClick=onStatusClick)
            }
            is DiffuserListItemStatus.LowCarFragrance -> {
                CarFragranceLowStatusBanner(fragranceName=diffuserStatus.fragranceName, onSwapClick=onStatusClick)
            }
            is DiffuserListItemStatus.Schedule -> {
                ScheduleStatusBanner(
                    startTime=diffuserStatus.startTime,
                    endTime=diffuserStatus.endTime,
                    diffuserTimezone=diffuserStatus.timezone,
                    onStopClick=onStatusClick,
                    showTimer=showTimer
                )
            }
            DiffuserListItemStatus.SetupIncomplete -> {
                DiffuserSetupIncompleteStatusBanner(onFinishSetupClick=onStatusClick)
            }
            is DiffuserListItemStatus.Timer2 -> {
                TimerStatusBanner(
                    endTimeSeconds=diffuserStatus.endTimeSeconds,
                    onStopClick=onStatusClick,
                    showTimer=showTimer
                )
            }
            DiffuserListItemStatus.InvalidFragranceData -> {
                FragranceErrorStatusBanner(onTryAgainClick=onStatusClick)
            }
        }
    }
}


/**
 * Renders a status banner.
 *
 * @param details Details used to render the banner.
 * @param showProgress Whether or not to show an indefinite progress bar in the banner.
 */
@Composable
fun DiffuserItemStatusBanner(
    details: DiffuserItemStatusBannerDetails,
    modifier: Modifier = Modifier,
    showProgress: Boolean = false,
    maxLines: Int = 3,
){
    // One transition keyed on showProgress drives two opposite fades, so the indicator and the
    // action label fade in step: true moves progress to 1 and action to 0, and false does the
    // reverse.
    val alphaTransition = updateTransition(targetState=showProgress, label="AlphaAnimTransition")
    val progressAlpha by alphaTransition.animateFloat(
        transitionSpec = { tween(durationMillis=ALPHA_TRANSITION_DURATION, delayMillis=ALPHA_TRANSITION_TARGET_DELAY) },
        label = "ProgressAlphaAnim"
    ) { toProgress -> if(toProgress){
        1.0f
    } else {
        0.0f
    } }
    val actionAlpha by alphaTransition.animateFloat(
        transitionSpec = { tween(durationMillis=ALPHA_TRANSITION_DURATION, delayMillis=ALPHA_TRANSITION_TARGET_DELAY) },
        label = "ActionAlphaAnim"
    ) { toProgress -> if(toProgress){
        0.0f
    } else {
        1.0f
    } }
    // Line counts start at one and are overwritten by the onTextLayout callbacks below, so the
    // first frame lays out as if both texts were single-line.
    var titleLineCount by remember {
        mutableIntStateOf(1)
    }
    var actionLineCount by remember {
        mutableIntStateOf(1)
    }
    val bannerMinHeight = dimensionResource(DimenResources.diffuser_status_banner_content_min_height)
    // The body line height, passed through fontScaledDp, sets the inner row's minimum height so a
    // short message still gets a full line.
    val minContentHeight = fontScaledDp(AppTheme.typography.body.lineHeight.value.dp)
    // Heights are kept in pixels because TextLayoutResult reports pixel sizes. The minimum banner
    // height seeds both of them, so the columns start at that size before any text is measured.
    val bannerMinHeightPx = with(LocalDensity.current){ bannerMinHeight.toPx() }.toInt()
    var titleHeight by remember {
        mutableIntStateOf(bannerMinHeightPx)
    }
    var actionHeight by remember {
        mutableIntStateOf(bannerMinHeightPx)
    }
    // Both columns are sized to the taller of the two measured texts, so the message and the
    // action always share one height. Example: a 60 px title and a 90 px action give 90 px for
    // both.
    val contentHeight = remember(titleHeight, actionHeight) {
        max(titleHeight, actionHeight)
    }
    // A one-line message beside a wrapped action is pinned to the top instead of being centered
    // against the taller action.
    val verticalAlignment: Alignment.Vertical = remember(titleLineCount, actionLineCount) {
        if(titleLineCount == 1 && actionLineCount > 1){
            Alignment.Top
        } else {
            Alignment.CenterVertically
        }
    }
    // A wrapped message beside a one-line action pushes the action to the bottom end, level with
    // the last message line. Every other combination centers it.
    val actionAlignment: Alignment = remember(titleLineCount, actionLineCount) {
        if(titleLineCount > 1 && actionLineCount == 1){
            Alignment.BottomEnd
        } else {
            Alignment.Center
        }
    }
    // Clipping comes before background and padding, so only the bottom corners are rounded and the
    // padding sits inside the colored shape.
    Box(
        modifier = modifier
            .clip(
                RoundedCornerShape(
                    bottomEnd = AppTheme.dimens.statusBannerCornerRadius,
                    bottomStart = AppTheme.dimens.statusBannerCornerRadius
                )
            )
            .background(details.bgColor)
            .fillMaxWidth()
            .padding(
                top = AppTheme.dimens.statusBannerTopPadding,
                bottom = AppTheme.dimens.statusBannerIconSize,
                start = AppTheme.dimens.statusBannerHorizontalPadding,
                end = AppTheme.dimens.statusBannerHorizontalPadding
            )
            .fillMaxHeight(),
        contentAlignment = Alignment.Center
    ){
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = minContentHeight),
            verticalAlignment = verticalAlignment
        ){
            // The weighted message row takes whatever width the spacer and the action box leave
            // over.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(with(LocalDensity.current){ contentHeight.toDp() })
            ){
                // At a font scale of 1.2 or more, the icon and its spacer are dropped so the
                // enlarged message keeps its room.
                if(LocalDensity.current.fontScale < 1.2f){
                    Image(
                        painter = painterResource(details.iconData.imgResId),
                        contentDescription = details.iconData.contentDescription,
                        modifier = Modifier.size(AppTheme.dimens.statusBannerIconSize),
                        colorFilter = ColorFilter.tint(details.textColor)
                    )
                    Spacer(modifier = Modifier.width(AppTheme.dimens.statusBannerIconSpacing))
                }
                Text(
                    text = details.message,
                    style = AppTheme.typography.body,
                    color = details.textColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = maxLines,
                    onTextLayout = remember(maxLines) {
                        { layout: TextLayoutResult ->
                            // An overflowing title gets room for one more line.
                            if(layout.didOverflowHeight && titleLineCount < maxLines){
                                // On overflow, the stored height becomes three times the measured
                                // one. For example, a 40 px clipped layout stores 120 px, and
                                // contentHeight grows to match. Once titleLineCount reaches
                                // maxLines, the else branch runs instead.
                                titleLineCount = layout.lineCount + 1
                                titleHeight = layout.size.height * 3
                            } else {
                                // Without overflow the measured size is stored as it is, which
                                // lets the banner shrink back when the text gets shorter.
                                titleLineCount = layout.lineCount
                                titleHeight = layout.size.height
                            }
                        }
                    }
                )
            }
            // Fixed gap between the message column and the action column.
            Spacer(modifier = Modifier.width(AppTheme.dimens.statusBannerActionSpacing))
            // The action column takes 31 percent of the width it is offered and the same
            // pixel-derived height as the message column.
            Box(
                modifier = Modifier
                    .fillMaxWidth(0.31f)
                    .height(with(LocalDensity.current){ contentHeight.toDp() }),
                contentAlignment = actionAlignment
            ){
                // The progress indicator and the action text overlap in one box; only their alphas
                // decide which one shows.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(progressAlpha),
                    contentAlignment = Alignment.BottomEnd
                ){
                    CircularProgressIndicator(
                        modifier = Modifier.size(AppTheme.dimens.statusBannerProgressSize),
                        color = AppTheme.colors.progressIndicator,
                        strokeWidth = AppTheme.dimens.statusBannerProgressStrokeWidth,
                    )
                }
                // The label is details.action.first, and a tap runs details.action.second.
                Text(
                    text = details.action.first,
                    style = TextStyle(
                        fontWeight = FontWeight.Normal,
                        fontSize = AppTheme.dimens.statusBannerActionTextSize,
                        lineHeight = AppTheme.typography.body.lineHeight,
                        textDecoration = TextDecoration.Underline,
                    ),
                    color = details.textColor,
                    overflow = TextOverflow.Clip,
                    textAlign = TextAlign.End,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .alpha(actionAlpha)
                        .clickable(onClick = details.action.second),
                    onTextLayout = remember {
                        { layout: TextLayoutResult ->
                            if(layout.didOverflowHeight){
                                // As with the title, an overflowing action reports one extra line
                                // and a tripled pixel height. Both values feed the alignment
                                // choices and contentHeight.
                                actionLineCount = layout.lineCount + 1
                                actionHeight = layout.size.height * 3
                            } else {
                                actionLineCount = layout.lineCount
                                actionHeight = layout.size.height
                            }
                        }
                    }
                )
            }
        }
    }
}

/**
 * Renders an always-on banner.
 *
 * @see DiffuserListItemStatus.AlwaysOn
 */
@Composable
fun AlwaysOnStatusBanner(
    onStopClick: () -> Unit,
    modifier: Modifier = Modifier,
    showTimer: Boolean = false,
){
    // getBannerBgAndTextColor looks only at the status type. It falls back to the two resources
    // passed here when the experiment is in CONTROL.
    val bannerData = getBannerBgAndTextColor(
        DiffuserListItemStatus.AlwaysOn,
        ColorTokens.secondary_herbal,
        ColorTokens.diffuser_status_banner_default_text_color
    ).let {
        DiffuserItemStatusBannerDetails(
            bgColor = it.first,
            iconData = ImageData(
                DrawableIds.ic_status_always_on,
                stringResource(StringResources3.cd_ic_status_always_on),
            ),
            message = stringResource(
                DiffuserStatusStrings.diffuser_status_always_on
            ),
            action = stringResource(R.string.global_stop) to onStopClick,
            textColor = it.second
        )
    }
    // showTimer is passed on as showProgress, so while it is set the Stop label fades out and a
    // spinner fades in.
    DiffuserItemStatusBanner(
        details = bannerData,
        modifier = modifier,
        showProgress = showTimer,
    )
}

/**
 * Renders an away mode banner.
 *
 * @see DiffuserListItemStatus.AwayMode2
 */
@Composable
fun AwayModeStatusBanner(
    outside: Boolean,
    onEditClick: () -> Unit,
    modifier: Modifier = Modifier,
){
    // outside picks the away-mode string for the outside case; the icon, colors and Edit action
    // stay the same.
    val bannerStringId = if(outside){
        DiffuserStatusStrings.diffuser_status_away_mode_outside
    } else {
        DiffuserStatusStrings.diffuser_status_away_mode_inside
    }
    // The flag given to AwayMode2 here has no effect on colors, since the lookup matches on type
    // only.
    val bannerData = getBannerBgAndTextColor(
        DiffuserListItemStatus.AwayMode2(false),
        ColorTokens.secondary_woody_lighter,
        ColorTokens.diffuser_status_banner_default_text_color
    ).let {
        DiffuserItemStatusBannerDetails(
            bgColor = it.first,
            iconData = ImageData(
                DrawableIds.ic_status_away_mode,
                stringResource(StringResources3.cd_ic_status_away_mode),
            ),
            message = stringResource(bannerStringId),
            action = stringResource(R.string.global_edit) to onEditClick,
            textColor = it.second
        )
    }
    DiffuserItemStatusBanner(details = bannerData, modifier = modifier)
}

/**
 * Renders a "car fragrance running low" banner.
 *
 * @see DiffuserListItemStatus.LowCarFragrance
 */
@Composable
fun CarFragranceLowStatusBanner(
    fragranceName: String,
    onSwapClick: () -> Unit,
    modifier: Modifier = Modifier,
){
    // The fragrance name is formatted into the shared low-fragrance string.
    val message = stringResource(
        DiffuserStatusStrings.diffuser_status_low_fragrance,
        fragranceName
    )
    val bannerData = getBannerBgAndTextColor(
        DiffuserListItemStatus.LowCarFragrance(""),
        ColorTokens.secondary_citrus,
        ColorTokens.diffuser_status_banner_default_text_color
    ).let {
        DiffuserItemStatusBannerDetails(
            bgColor = it.first,
            iconData = ImageData(
                DrawableIds.ic_status_low_fragrance_fruck,
                stringResource(StringResources3.cd_ic_status_fragrance_low)
            ),
            message = message,
            action = stringResource(R.string.global_swap) to onSwapClick,
            textColor = it.second,
        )
    }
    // Text scaled above 1.0 gets a second message line. At normal or smaller scale the message is
    // cut to one line with an ellipsis.
    DiffuserItemStatusBanner(
        details = bannerData,
        modifier = modifier,
        maxLines = if(LocalDensity.current.fontScale > 1.0f){
            2
        } else {
            1
        }
    )
}

/**
 * Renders a schedule banner.
 *
 *
 * @param startTime Time when the schedule started.
 * @param endTime Time when the schedule ends.
 *
 * @see DiffuserListItemStatus.Schedule
 */
@Composable
fun ScheduleStatusBanner(
    startTime: DeviceScheduleTimeEntity,
    endTime: DeviceScheduleTimeEntity,
    diffuserTimezone: TimeZone,
    onStopClick: () -> Unit,
    modifier: Modifier = Modifier,
    showTimer: Boolean = false,
){
    /**
     * Times lowercased so "PM" turns into "pm" and "AM" turns into "am".
     */
    val time12Hr = DateTimeFormatter.ofPattern("h:mm a")
    // The pattern is built without an explicit locale, so the default locale supplies the AM/PM
    // text before it is lowercased. For example, 14:05 prints as "2:05 pm" in an English locale.
    val startTimeString = startTime.toLocalTime().format(time12Hr).lowercase()
    val endTimeString = endTime.toLocalTime().format(time12Hr).lowercase()
    val messageBase = stringResource(
        DiffuserStatusStrings.diffuser_status_schedule_format_short,
        startTimeString,
        endTimeString,
    )
    // The diffuser's zone name, from DeviceSetupUtility.getTimezoneDisplayName with its flag set
    // to true, is added after a space only when DeviceSetupUtility.isSameAs reports that it
    // differs from the phone's default zone.
    val tzAppendage = if(!DeviceSetupUtility.isSameAs(diffuserTimezone, TimeZone.getDefault())){
        val displayName = DeviceSetupUtility.getTimezoneDisplayName(
            diffuserTimezone,
            true
        )
        // TODO: See if can somehow use resource string to combine these two...
        "$messageBase $displayName"
    } else {
        messageBase
    }
    // The Schedule built below feeds only the color lookup. That lookup matches on type, so the
    // name, times and zone given here do not change the colors.
    val now = DeviceScheduleTimeEntity(LocalTime.now())
    val bannerData = getBannerBgAndTextColor(
        DiffuserListItemStatus.Schedule(
            name = "",
            startTime = now,
            endTime = DeviceScheduleTimeEntity(LocalTime.now()),
            timezone = TimeZone.getDefault()
        ),
        ColorTokens.secondary_herbal,
        ColorTokens.diffuser_status_banner_default_text_color
    ).let {
        DiffuserItemStatusBannerDetails(
            bgColor = it.first,
            iconData = ImageData(
                DrawableIds.ic_status_schedule,
                stringResource(StringResources3.cd_ic_status_schedule),
            ),
            message = tzAppendage,
            action = stringResource(R.string.global_stop) to onStopClick,
            textColor = it.second,
        )
    }
    // As with always-on, showTimer swaps the Stop label for a spinner.
    DiffuserItemStatusBanner(
        details = bannerData,
        modifier = modifier,
        showProgress = showTimer,
    )
}

/**
 * Renders a disconnected banner.
 *
 * @see DiffuserListItemStatus.DiffuserOffline
 */
@Composable
fun DiffuserDisconnectedStatusBanner(
    onTroubleshootClick: () -> Unit,
    modifier: Modifier = Modifier,
){
    // Offline falls back to the error color with white text. Under the experiment, the
    // offline-specific pair replaces both.
    val bannerData = getBannerBgAndTextColor(
        DiffuserListItemStatus.DiffuserOffline,
        ColorTokens.system_error,
        ColorTokens.white
    ).let {
        DiffuserItemStatusBannerDetails(
            bgColor = it.first,
            iconData = ImageData(
                DrawableIds.ic_status_disconnected,
                stringResource(StringResources3.cd_ic_status_diffuser_disconnected)
            ),
            message = stringResource(
                DiffuserStatusStrings.diffuser_status_diffuser_offline
            ),
            action = stringResource(DiffuserStatusStrings.diffuser_status_diffuser_offline_troubleshoot) to
                onTroubleshootClick,
            textColor = it.second,
        )
    }
    DiffuserItemStatusBanner(details = bannerData, modifier = modifier)
}

/**
 * Render's a timer banner.
 *
 *
 * @see DiffuserListItemStatus.Timer2
 */
@Composable
fun TimerStatusBanner(
    endTimeSeconds: Long,
    onStopClick: () -> Unit,
    modifier: Modifier = Modifier,
    showTimer: Boolean = false,
){
    // The context is captured here so the LaunchedEffect can read string resources outside
    // composition.
    val context = LocalContext.current
    // Seconds left until the timer ends.
    var timeLeft by remember(endTimeSeconds) {
        // endTimeSeconds is read as epoch seconds. It is scaled to milliseconds, the wall clock is
        // subtracted, and the result is cut back to whole seconds. Example: an end 90.4 s away
        // yields 90. A new endTimeSeconds resets the countdown.
        val currentTimeMillis = System.currentTimeMillis()
        mutableLongStateOf(
            (1.seconds.inWholeMilliseconds * endTimeSeconds - currentTimeMillis).milliseconds.inWholeSeconds
        )
    }
    var formattedTime by remember(endTimeSeconds) {
        mutableStateOf("")
    }

    // Keying on timeLeft makes each one-second decrement restart the effect. Every pass formats
    // once, waits a second and ticks again. A new endTimeSeconds also restarts it.
    LaunchedEffect(key1=endTimeSeconds, key2=timeLeft) {
        // Example: 3725 s left gives 62 minutes and 1 hour, shown with 2 as the minute part.
        // Anything under 60 s gives zero hours and zero minutes, so the less-than-a-minute string
        // is used.
        val minutes = timeLeft / 60
        val hours = minutes / 60
        formattedTime = if(hours == 0L && minutes == 0L){
            context.getString(
                DiffuserStatusStrings.diffuser_status_timer_less_than_minute_clock_format
            )
        } else {
            String.format(
                Locale.getDefault(),
                context.getString(DiffuserStatusStrings.diffuser_status_timer_format),
                hours,
                minutes % 60
            )
        }
        // The decrement comes after the delay, so the text on screen always matches the value it
        // was formatted from for a full second.
        delay(1000L)
        timeLeft -= 1L
    }

    // The colors are resolved on every recomposition, whether or not the banner is drawn.
    val bannerColors = getBannerBgAndTextColor(
        DiffuserListItemStatus.Timer2(0L),
        ColorTokens.secondary_herbal,
        ColorTokens.diffuser_status_banner_default_text_color
    )
    // Once the countdown passes zero the banner is removed entirely; at exactly zero it still
    // shows.
    if(timeLeft >= 0L){
        val bannerData = DiffuserItemStatusBannerDetails(
            bgColor = bannerColors.first,
            iconData = ImageData(
                DrawableIds.ic_status_timer,
                stringResource(StringResources3.cd_ic_status_timer)
            ),
            message = formattedTime,
            action = stringResource(R.string.global_cancel) to onStopClick,
            textColor = bannerColors.second,
        )
        DiffuserItemStatusBanner(details = bannerData, modifier = modifier, showProgress = showTimer)
    }
}

/**
 * Renders a firmware update available banner.
 *
 *
 * @see DiffuserListItemStatus.FirmwareUpdateAvailable
 */
@Composable
fun FirmwareUpdateAvailableStatusBanner(
    onUpdateNowClick: () -> Unit,
    modifier: Modifier = Modifier,
){
    // The available and in-progress firmware banners share the icon, the content description and
    // the color pair.
    val bannerDetails = getBannerBgAndTextColor(
        DiffuserListItemStatus.FirmwareUpdateAvailable,
        ColorTokens.system_firmware_light,
        ColorTokens.diffuser_status_banner_default_text_color
    ).let {
        DiffuserItemStatusBannerDetails(
            bgColor = it.first,
            iconData = ImageData(
                DrawableIds.ic_status_update,
                stringResource(StringResources3.cd_ic_status_firmware_update)
            ),
            message = stringResource(R.string.firmware_update_available),
            action = stringResource(DiffuserStatusStrings.diffuser_status_firmware_update_update_now) to
                onUpdateNowClick,
            textColor = it.second
        )
    }
    DiffuserItemStatusBanner(
        details = bannerDetails,
        modifier = modifier,
    )
}

/**
 * Renders a diffuser updating banner.
 *
 *
 * @see DiffuserListItemStatus.DiffuserUpdating
 */
@Composable
fun FirmwareUpdateInProgressStatusBanner(
    finishing: Boolean,
    modifier: Modifier = Modifier,
){
    // finishing picks the "finishing" text over the in-progress one.
    val bannerStringId = if(finishing){
        R.string.firmware_update_finishing
    } else {
        R.string.firmware_update_in_progress
    }
    val bannerDetails = getBannerBgAndTextColor(
        DiffuserListItemStatus.DiffuserUpdating(false),
        ColorTokens.system_firmware_light,
        ColorTokens.diffuser_status_banner_default_text_color
    ).let {
        DiffuserItemStatusBannerDetails(
            bgColor = it.first,
            iconData = ImageData(
                DrawableIds.ic_status_update,
                stringResource(StringResources3.cd_ic_status_firmware_update)
            ),
            message = stringResource(bannerStringId),
            action = stringResource(R.string.empty_string) to {},
            textColor = it.second
        )
    }
    // showProgress is always true here, so the spinner fades in and the action label, an empty
    // string with a no-op handler, stays transparent.
    DiffuserItemStatusBanner(
        details = bannerDetails,
        modifier = modifier,
        showProgress = true,
    )
}

/**
 * Renders a low fragrance banner.
 *
 *
 * @see DiffuserListItemStatus.LowFragrance
 */
@Composable
fun FragranceLowStatusBanner(
    lowFragranceBays: Map<BayType, BayInfo>,
    onSwapClick: () -> Unit,
    modifier: Modifier = Modifier,
){
    // More than one bay gets the shared "both" wording. Otherwise the first bay's fragrance
    // description is used, or an empty name when that fragrance is null. An empty map has no first
    // value, and first() throws NoSuchElementException.
    val message = if(lowFragranceBays.size > 1){
        stringResource(DiffuserStatusStrings.diffuser_status_low_fragrance_both)
    } else {
        stringResource(
            DiffuserStatusStrings.diffuser_status_low_fragrance,
            lowFragranceBays.values.first().fragrance?.description ?: String.EMPTY
        )
    }
    val bannerData = getBannerBgAndTextColor(
        DiffuserListItemStatus.LowFragrance(emptyMap()),
        ColorTokens.secondary_citrus,
        ColorTokens.diffuser_status_banner_default_text_color
    ).let{
        // The CONTROL variant keeps the generic Swap label. Any other variant uses the
        // low-fragrance action string, which goes with the experiment colors that
        // getBannerBgAndTextColor picks.
        val swapString = stringResource(
            if(FeatureFlags.Remote.getLowFragranceExperimentVariant == LowFragranceExperiment.CONTROL){
                R.string.global_swap
            } else {
                DiffuserStatusStrings.diffuser_status_low_fragrance_action
            }
        )
        DiffuserItemStatusBannerDetails(
            bgColor = it.first,
            iconData = ImageData(
                DrawableIds.ic_status_low_fragrance,
                stringResource(StringResources3.cd_ic_status_fragrance_low),
            ),
            message = message,
            action = swapString to onSwapClick,
            textColor = it.second
        )
    }
    // The same font-scale rule as the car banner decides between one and two message lines.
    DiffuserItemStatusBanner(
        details = bannerData,
        modifier = modifier,
        maxLines = if(LocalDensity.current.fontScale > 1.0f){
            2
        } else {
            1
        }
    )
}

/**
 * Renders a no fragrance banner.
 *
 *
 * @see DiffuserListItemStatus.OutFragrance
 */
@Composable
fun FragranceOutStatusBanner(
    lowFragranceBays: Map<BayType, BayInfo>,
    onSwapClick: () -> Unit,
    modifier: Modifier = Modifier,
){
    // Same bay rule as the low-fragrance banner, with the out-of-fragrance strings.
    val message = if(lowFragranceBays.size > 1){
        stringResource(DiffuserStatusStrings.diffuser_status_out_fragrance_both)
    } else {
        stringResource(
            DiffuserStatusStrings.diffuser_status_out_fragrance,
            lowFragranceBays.values.first().fragrance?.description ?: String.EMPTY
        )
    }
    // LowFragrance and OutFragrance fall in one branch of the color lookup, so this call returns
    // the colors an OutFragrance status would get.
    val bannerData = getBannerBgAndTextColor(
        DiffuserListItemStatus.LowFragrance(emptyMap()),
        ColorTokens.secondary_citrus,
        ColorTokens.diffuser_status_banner_default_text_color
    ).let{
        DiffuserItemStatusBannerDetails(
            bgColor = it.first,
            iconData = ImageData(
                DrawableIds.ic_status_out_fragrance,
                stringResource(StringResources3.cd_ic_status_fragrance_out),
            ),
            message = message,
            action = stringResource(R.string.replenish) to onSwapClick,
            textColor = it.second
        )
    }
    DiffuserItemStatusBanner(
        details = bannerData,
        modifier = modifier,
        maxLines = if(LocalDensity.current.fontScale > 1.0f){
            2
        } else {
            1
        }
    )
}

/**
 * Renders a fragrance error banner.
 *
 *
 * @see DiffuserListItemStatus.InvalidFragranceData
 */
@Composable
fun FragranceErrorStatusBanner(
    onTryAgainClick: () -> Unit,
    modifier: Modifier = Modifier,
){
    // Fragrance errors keep the info-bar background and white text in every experiment variant,
    // because that branch ignores the flag.
    val bannerData = getBannerBgAndTextColor(
        DiffuserListItemStatus.InvalidFragranceData,
        ColorTokens.status_info_bar_background,
        ColorTokens.white
    ).let {
        DiffuserItemStatusBannerDetails(
            bgColor = it.first,
            iconData = ImageData(DrawableIds.ic_status_warning, stringResource(StringResources3.cd_ic_status_fragrance_error)),
            message = stringResource(R.string.diffuser_status_fragrance_error),
            action = stringResource(R.string.diffuser_status_fragrance_error_refresh) to onTryAgainClick,
            textColor = it.second
        )
    }
    DiffuserItemStatusBanner(
        details = bannerData,
        modifier = modifier
    )
}

/**
 * Renders a setup incomplete banner.
 *
 *
 * @see DiffuserListItemStatus.SetupIncomplete
 */
@Composable
fun DiffuserSetupIncompleteStatusBanner(
    onFinishSetupClick: () -> Unit,
    modifier: Modifier = Modifier,
){
    // Setup incomplete shares its experiment color pair with the firmware statuses.
    val bannerData = getBannerBgAndTextColor(
        DiffuserListItemStatus.SetupIncomplete,
        ColorTokens.secondary_citrus,
        ColorTokens.diffuser_status_banner_default_text_color
    ).let {
        DiffuserItemStatusBannerDetails(
            bgColor = it.first,
            iconData = ImageData(
                DrawableIds.ic_status_warning,
                stringResource(StringResources3.cd_ic_status_setup_incomplete),
            ),
            message = stringResource(
                DiffuserStatusStrings.diffuser_status_setup_incomplete
            ),
            action = stringResource(DiffuserStatusStrings.diffuser_status_setup_incomplete_finish_setup) to
                onFinishSetupClick,
            textColor = it.second
        )
    }
    DiffuserItemStatusBanner(
        details = bannerData,
        modifier = modifier,
    )
}

/**
 * Banner colors for the given [DiffuserListItemStatus].
 *
 * @return A pair of <background color> to <text color>
 */
@Composable
fun getBannerBgAndTextColor(
    diffuserStatus: DiffuserListItemStatus,
    defaultBgColorRes: Int,
    defaultTextColorRes: Int,
): Pair<Color, Color> {
    // Any variant other than CONTROL switches every status except InvalidFragranceData to
    // experiment color resources, and the defaults passed in then go unused.
    val usesLowFragranceExperiment =
        FeatureFlags.Remote.getLowFragranceExperimentVariant !=
                LowFragranceExperiment.CONTROL

    // The match is on type alone, so callers may pass any instance of a status. The when is
    // exhaustive over DiffuserListItemStatus, so a new status will not compile until it has
    // colors.
    return when (diffuserStatus) {
        is DiffuserListItemStatus.AlwaysOn,
        is DiffuserListItemStatus.AwayMode2,
        is DiffuserListItemStatus.Schedule,
        is DiffuserListItemStatus.Timer2 -> {
            // Example: Timer2 in CONTROL with secondary_herbal and the default text color returns
            // those two. In any other variant it returns diffuser_list_banner_normal with
            // primary_black.
            val (bgColorRes, textColorRes) = if (usesLowFragranceExperiment) {
                R.color.diffuser_list_banner_normal to ColorTokens.primary_black
            } else {
                defaultBgColorRes to defaultTextColorRes
            }
            // colorResource resolves the ids during composition against the current configuration,
            // which is why this function is composable.
            Pair(colorResource(bgColorRes), colorResource(textColorRes))
        }

        is DiffuserListItemStatus.DiffuserOffline -> {
            val (bgColorRes, textColorRes) = if (usesLowFragranceExperiment) {
                R.color.diffuser_list_banner_offline to ColorTokens.white
            } else {
                defaultBgColorRes to defaultTextColorRes
            }
            Pair(colorResource(bgColorRes), colorResource(textColorRes))
        }

        is DiffuserListItemStatus.DiffuserUpdating,
        is DiffuserListItemStatus.FirmwareUpdateAvailable,
        is DiffuserListItemStatus.SetupIncomplete -> {
            val (bgColorRes, textColorRes) = if (usesLowFragranceExperiment) {
                R.color.diffuser_list_banner_setup_incomplete to ColorTokens.primary_black
            } else {
                defaultBgColorRes to defaultTextColorRes
            }
            Pair(colorResource(bgColorRes), colorResource(textColorRes))
        }

        is DiffuserListItemStatus.InvalidFragranceData -> {
            // This is the only branch that never reads usesLowFragranceExperiment.
            val (bgColorRes, textColorRes) = defaultBgColorRes to defaultTextColorRes
            Pair(colorResource(bgColorRes), colorResource(textColorRes))
        }

        is DiffuserListItemStatus.LowCarFragrance,
        is DiffuserListItemStatus.LowFragrance,
        is DiffuserListItemStatus.OutFragrance -> {
            // Low car fragrance, low fragrance and out of fragrance share one experiment pair: the
            // low/out fragrance background with dark error text.
            val (bgColorRes, textColorRes) = if (usesLowFragranceExperiment) {
                R.color.diffuser_list_banner_fragrance_low_out to ColorTokens.system_error_dark
            } else {
                defaultBgColorRes to defaultTextColorRes
            }
            Pair(colorResource(bgColorRes), colorResource(textColorRes))
        }
    }
}
