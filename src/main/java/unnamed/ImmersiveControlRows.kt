/*
 * Reads ImmersiveUiState through small helper functions and draws the pieces of the immersive
 * control screen: a top bar with optional bay tabs, rows for schedules, auto-alternate and light,
 * a pager of per-bay carousel pages, and rows of buttons. Bay order comes from bayList, which
 * sorts the keys of bayStates by bayIndex. FragrancesCarousel indexes that list by page, so page 0
 * shows the bay with the smallest index. None of the composables hold state: each one takes its
 * values as parameters and reports taps through callbacks. The carousel sends all of its button
 * taps through a single emit of DiffuserControlAction.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.OpenInFull
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.ScheduleController
import com.daldevio.designsystem.components.PuraSwitch
import com.daldevio.designsystem.components.ZoomOverlayState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.devicecontrol.diffusercontrol.FragranceIntensityButton
import com.daldevio.devicecontrol.diffusercontrol.StartStopButton
import com.daldevio.devicecontrol.diffusercontrol.TimerButton
import com.daldevio.devicecontrol.immersive.actions.BayControlAction
import com.daldevio.devicecontrol.immersive.actions.DiffuserControlAction
import com.daldevio.devicecontrol.immersive.fragrancecarousel.HomeFragranceControlCarouselPage
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeEffect
import com.daldevio.base.R

/** The bays the immersive screen pages through, first bay first. */
fun bayList(uiState: ImmersiveUiState): List<DiffuserBayType> = uiState.bayStates.keys.sortedBy { it.bayIndex }

/**
 * Returns bayStates itself, with no bay filtered out.
 */
fun fragrancesByBay(uiState: ImmersiveUiState): Map<DiffuserBayType, ImmersiveFragrance> = uiState.bayStates

/**
 * The diffuser counts as multi-bay only with more than one bay entry; an empty map and a single
 * bay both give false.
 */
fun isMultiBay(uiState: ImmersiveUiState): Boolean = uiState.bayStates.size > 1

/**
 * Light and auto-alternate availability come straight from the state's flags, not from the bays.
 */
fun isLightAvailable(uiState: ImmersiveUiState): Boolean = uiState.flags.showLightSettings

fun isAutoAlternateAvailable(uiState: ImmersiveUiState): Boolean = uiState.flags.showAlternatingSetting

/** A schedule is driving the diffuser now. */
fun hasSchedules(uiState: ImmersiveUiState): Boolean = uiState.activeController is ScheduleController

/**
 * Gives the active schedule's id, parsed from its text form. It is null when no schedule is active
 * or the id is not a whole number; for example "12" gives 12 and "abc" gives null.
 */
fun selectedScheduleId(uiState: ImmersiveUiState): Int? =
    (uiState.activeController as? ScheduleController)?.scheduleId?.toIntOrNull()

/** Compact below the material compact height (480 dp). */
@Composable
fun isCompactLayout(): Boolean = LocalConfiguration.current.screenHeightDp < 480

/**
 * hazeEffect comes before statusBarsPadding, so the blur covers the whole bar, status-bar area
 * included, while the content sits below the status bar.
 */
@Composable
fun DiffuserControlTopBar(
    modifier: Modifier,
    onBackClick: () -> Unit,
    onCartClick: () -> Unit,
    machineName: String,
    selectedTabPosition: Int,
    tabCount: Int,
    onTabSelected: (Int) -> Unit,
    backdropState: HazeState,
) {
    Column(modifier.fillMaxWidth().hazeEffect(backdropState).statusBarsPadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBackClick) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.cd_global_btn_back), tint = Color.White)
            }
            // Weight 1f lets the name take the spare width, which pushes the cart button to the
            // end of the row.
            Text(machineName, Modifier.weight(1f), color = Color.White, style = PuraTheme.typography.body)
            IconButton(onClick = onCartClick) {
                Icon(Icons.Filled.ShoppingCart, stringResource(R.string.cart_title), tint = Color.White)
            }
        }
        // Tabs show only for more than one bay. Positions are zero-based and the label passes
        // position + 1, so position 0 is labelled as bay 1.
        if (tabCount > 1) {
            TabRow(selectedTabIndex = selectedTabPosition, containerColor = Color.Transparent, contentColor = Color.White) {
                repeat(tabCount) { position ->
                    Tab(
                        selected = position == selectedTabPosition,
                        onClick = { onTabSelected(position) },
                        text = { Text(stringResource(R.string.schedule_setup_bay_indication, position + 1)) }
                    )
                }
            }
        }
    }
}

/**
 * The row takes clicks only when isDefaultSchedule is true; otherwise a tap does nothing. A click
 * sends the scheduleId that was passed in.
 */
@Composable
fun DiffuserControlSchedulesRow(scheduleId: Int, isDefaultSchedule: Boolean, onScheduleSelected: (Int) -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(enabled = isDefaultSchedule) { onScheduleSelected(scheduleId) }
            .padding(PuraTheme.globalDimens.paddingNormal)
    ) {
        Text(stringResource(R.string.carousel_page_schedules_title), color = Color.White, style = PuraTheme.typography.body)
    }
}

/**
 * Only the title opens the information. The switch reports its new checked value through
 * onAutoAlternateToggle.
 */
@Composable
fun DiffuserControlAutoAlternateRow(
    onAutoAlternateToggle: (Boolean) -> Unit,
    isAutoAlternateEnabled: Boolean,
    onInfoClick: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().padding(PuraTheme.globalDimens.paddingNormal),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            stringResource(R.string.auto_alternate_fragrances_info_sheet_title),
            Modifier.weight(1f).clickable(onClick = onInfoClick),
            color = Color.White,
            style = PuraTheme.typography.body
        )
        PuraSwitch(checked = isAutoAlternateEnabled, onCheckedChange = onAutoAlternateToggle)
    }
}

/**
 * isEnabledState drives the switch separately from lightSettings.isActive. A switch change sends a
 * copy of the settings with only isActive replaced, and tapping the label asks for the picker to
 * be shown.
 */
@Composable
fun DiffuserControlLightRow(
    isEnabledState: Boolean,
    lightSettings: DiffuserLightSettings,
    onSelectedColorChanged: (DiffuserLightSettings) -> Unit,
    onLightPickerVisibilityChanged: (Boolean) -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().padding(PuraTheme.globalDimens.paddingNormal),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            stringResource(R.string.cd_light_control_option),
            Modifier.weight(1f).clickable { onLightPickerVisibilityChanged(true) },
            color = Color.White,
            style = PuraTheme.typography.body
        )
        PuraSwitch(checked = isEnabledState, onCheckedChange = { onSelectedColorChanged(lightSettings.copy(isActive = it)) })
    }
}

/** One carousel page per bay; the buttons send the page's bay with each tap. */
@Composable
fun FragrancesCarousel(
    pagerState: PagerState,
    uiState: ImmersiveUiState,
    leadingEasingStartOffset: Float,
    emit: (DiffuserControlAction) -> Unit,
    zoomOverlayState: ZoomOverlayState,
    logEvent: (AnalyticsEvent) -> Unit,
) {
    // The page count comes from pagerState, while bays is used for lookup. The pager's page count
    // must not exceed the number of bays, since bays[page] is indexed directly.
    val bays = bayList(uiState)
    HorizontalPager(state = pagerState) { page ->
        val bayType = bays[page]
        // A bay with no entry in bayStates is drawn with a default fragrance for that bay. It has
        // no fragrance set, so its buttons are disabled.
        val fragrance = uiState.bayStates[bayType] ?: ImmersiveFragrance(bayType = bayType)
        // A page is on when the active controller names this page's bay. The default controller
        // names NONE, so with it no page is on.
        val isActive = uiState.activeController.bayType == bayType
        // Buttons are enabled only while the diffuser is online and the bay has a fragrance set.
        val isEnabled = uiState.isOnline && fragrance.isFragranceSet
        // The intensity button is inactive while the bay is off, shows levels when inactive and
        // does not reveal on first click. The timer data gets two zero values. Every button tap is
        // emitted as a BayControlAction carrying this page's bay, not the selected bay.
        HomeFragranceControlCarouselPage(
            fragranceState = fragrance,
            isOn = isActive,
            isSelected = page == pagerState.currentPage,
            fragranceIntensityButtonData = IntensityButtonData(
                fragrance.intensity.toBaseFragranceIntensity(), !isActive, true, false,
                fragrance.progress.showIntensityProgress, isEnabled
            ) { emit(BayControlAction.IntensityClick(bayType)) },
            timerButtonData = TimerButtonData(0L, 0L, isEnabled, bayType) { emit(BayControlAction.TimerClick(bayType)) },
            startStopButtonData = StartStopButtonData(isActive, isEnabled, fragrance.progress.showStartStopProgress) {
                emit(BayControlAction.StartStopClick(bayType))
            },
            onBayAction = emit,
            zoomOverlayState = zoomOverlayState,
            logEvent = logEvent
        )
    }
}

/**
 * Share and expand appear only when the bay has a fragrance set. The name button is always shown
 * and takes the spare width.
 */
@Composable
fun TopFragranceActionButtons(
    state: ImmersiveFragrance,
    model: DiffuserModel,
    onPrimary: () -> Unit,
    onSecondary: () -> Unit,
    onShare: () -> Unit,
    onExpand: () -> Unit,
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onPrimary, modifier = Modifier.weight(1f)) {
            Text(state.name, color = Color.White, style = PuraTheme.typography.body)
        }
        if (state.isFragranceSet) {
            IconButton(onClick = onShare) { Icon(Icons.Filled.Share, null, tint = Color.White) }
            IconButton(onClick = onExpand) { Icon(Icons.Filled.OpenInFull, null, tint = Color.White) }
        }
    }
}

/**
 * The fragrance name also serves as the swap control: tapping it calls onSwapFragrance.
 */
object HomeFragranceImageSections {
    @Composable
    fun FragranceImageSection(fragranceState: ImmersiveFragrance, onSwapFragrance: () -> Unit) {
        Text(
            fragranceState.name,
            Modifier.clickable(onClick = onSwapFragrance),
            color = Color.White,
            style = PuraTheme.typography.body
        )
    }
}

/**
 * Each of the three buttons gets weight 1f, so the row splits into equal thirds, in the order
 * intensity, timer, start/stop.
 */
@Composable
fun FragranceBayControlButtons(
    diffuserBayType: DiffuserBayType,
    fragranceIntensityButtonData: IntensityButtonData,
    timerButtonData: TimerButtonData,
    startStopButtonData: StartStopButtonData,
    modifier: Modifier,
) {
    Row(modifier) {
        val buttonModifier = Modifier.weight(1f)
        FragranceIntensityButton(diffuserBayType, fragranceIntensityButtonData, buttonModifier)
        TimerButton(diffuserBayType, timerButtonData, buttonModifier)
        StartStopButton(diffuserBayType, startStopButtonData, buttonModifier)
    }
}
