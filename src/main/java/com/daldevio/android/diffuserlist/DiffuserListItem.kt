/*
 * Draws one row of a diffuser list: a card with the diffuser's thumbnail, name, bays and control
 * icons, and an optional status banner under the card that overlaps its bottom edge.
 * DiffuserListItem takes the diffuser from the UI state and gets a view model for that diffuser.
 * For home diffusers it pushes the diffuser's auto-alternate value into that view model, then
 * reads the view model's state back to decide whether to show the auto-alternate banner and how to
 * set its toggle. Taps on the card, the icons and the bays all go to the caller's callbacks; home
 * and car diffusers use different ones. DiffuserListItemLayout finds its two children by layout id
 * and stacks the status banner partly under the card.
 */
package com.daldevio.android.diffuserlist

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.DiffuserListScreenEvent
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.designsystem.components.DiffuserCardThumbnailImage
import com.daldevio.designsystem.components.PuraButtonDefaults
import com.daldevio.designsystem.components.autoalternatefragrances.AutoAlternateFragrancesBanner
import com.daldevio.designsystem.theme.PuraTheme
import kotlin.math.max
import com.daldevio.android.R
import unnamed.DiffuserListItemStatus
import unnamed.QuickBayActionData
import com.daldevio.devicesetup.diffusersettings.DiffusionModeViewModel
import org.koin.compose.viewmodel.koinViewModel

// ─── Main item composable ─────────────────────────────────────────────────────

@Composable
fun DiffuserListItem(
    diffuserUiState: unnamed.DiffuserListItem,
    onOpenCarDiffuserControlClick: (String, String, Boolean) -> Unit,
    onOpenDiffuserControlClick: (String, DiffuserModel, DiffuserBayType?, Boolean) -> Unit,
    onOpenHomeAddFragrance: (String, DiffuserBayType, DiffuserModel) -> Unit,
    onOpenAutoAlternateFragrancesInfoIconClick: () -> Unit,
    onOpenLightControlClick: () -> Unit,
    onOpenQuickBayActionsClick: (QuickBayActionData) -> Unit,
    onDiffuserStatusClick: (DiffuserListItemStatus) -> Unit,
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(),
) {
    // Every branch below tests this same value with `is` checks, and smart casts on it give access
    // to home-only or car-only fields.
    val diffuser = diffuserUiState.diffuser
    val diffuserId = diffuserUiState.diffuser.diffuserId
    // Built again on each recomposition. It is the analytics event handed to the view model for
    // both the info-icon log and the mode change.
    val event = DiffuserListScreenEvent(AnalyticsAppFlow.DIFFUSER_LIST_V2)

    // One view model per diffuser, keyed by its id.
    val diffusionModeViewModel = koinViewModel<DiffusionModeViewModel>(key = diffuserId)

    // Lifecycle-aware collection, so the item only recomposes from this flow while the lifecycle
    // is at least started. The banner flag and the toggle state are both read from this value.
    val autoAlternateFragrances by diffusionModeViewModel.autoAlternateFragrancesDynamicState.collectAsStateWithLifecycle()

    // May be null. When it is, no status child is emitted, and DiffuserListItemLayout adds no
    // height below the card.
    val status = DiffuserListItemStatus.statusFor(diffuser, diffuserUiState.updateStatus)

    // The `by` delegate reads the underlying State inside derivedStateOf, so the read is tracked.
    // Code that reads this flag recomposes only when the boolean flips, not on every emission of
    // the larger state object.
    val showAutoAlternateFragrancesBanner by remember {
        derivedStateOf { autoAlternateFragrances.showAutoAlternateFragrancesBanner }
    }

    if (diffuser is HomeDiffuser) {
        // Keyed on the diffuser's autoAlternateFragrances value. The view model is updated on
        // first composition and again whenever that value changes, and never for car diffusers.
        // The block hands on the key itself: a block reading `diffuser` is kept with the first copy
        // it captured, since diffusers compare by id, and would hand on that copy's old mode.
        val autoAlternateFragrancesOfDiffuser = diffuser.autoAlternateFragrances
        LaunchedEffect(autoAlternateFragrancesOfDiffuser) {
            diffusionModeViewModel.updateAutoAlternateFragrancesState(
                autoAlternateFragrancesOfDiffuser,
            )
        }
    }

    // The same padding values go to both the card and the status banner, and the layout uses their
    // bottom part to work out the overlap. animateContentSize animates height changes, such as the
    // banner or the status appearing.
    DiffuserListItemLayout(
        values = values,
        modifier = modifier
            .background(colorResource(R.color.background_new))
            .fillMaxWidth()
            .animateContentSize(),
    ) {
        // The layout id is required: DiffuserListItemLayout looks the card up by this id and
        // asserts it is present, so removing it would throw during measurement.
        Card(
            modifier = Modifier
                .layoutId(DiffuserListItemLayoutId.DIFFUSER_CARD_ID)
                .padding(values),
            shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge),
            colors = CardDefaults.cardColors(
                containerColor = PuraTheme.colors.background,
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = PuraTheme.globalDimens.elevation4,
                pressedElevation = PuraTheme.globalDimens.elevation6,
                focusedElevation = PuraTheme.globalDimens.elevation6,
                hoveredElevation = PuraTheme.globalDimens.elevation6,
                disabledElevation = PuraTheme.globalDimens.elevation2,
            ),
        ) {
            Column {
                // Tapping anywhere in the upper part of the card opens the control screen. Any
                // diffuser that is not a HomeDiffuser is cast to CarDiffuser here, so other
                // diffuser types would fail on tap.
                Row(
                    modifier = Modifier.clickable {
                        if (diffuser is HomeDiffuser) {
                            onOpenDiffuserControlClick(
                                diffuser.diffuserId,
                                diffuser.diffuserModel,
                                diffuser.activeBayType,
                                false,
                            )
                        } else {
                            onOpenCarDiffuserControlClick(
                                diffuserId,
                                (diffuser as CarDiffuser).deviceVersion,
                                false,
                            )
                        }
                    },
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // Offline or disconnected diffusers get their thumbnail drawn at 40% opacity.
                    val disabledAlpha = 0.4f
                    val alpha = if (diffuser is HomeDiffuser) {
                        if (diffuser.isOnline) 1f else disabledAlpha
                    } else {
                        // A safe cast, so a diffuser of any other type also gets the dimmed value
                        // rather than throwing.
                        if ((diffuser as? CarDiffuser)?.isConnected == true) 1f else disabledAlpha
                    }
                    // Only home diffusers dim the rest of the card content when offline.
                    val contentAlpha = if (diffuser is HomeDiffuser) alpha else 1f
                    Column(
                        modifier = Modifier
                            .alpha(alpha)
                            .fillMaxHeight(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        DiffuserCardThumbnailImage(model = diffuser.diffuserModel)
                    }

                    Spacer(modifier = Modifier.width(PuraTheme.globalDimens.paddingXsmall))

                    // The content column spans the full width (bias 0 keeps it at the start),
                    // while the controls row is pinned to the top end on top of it. The name's
                    // large end padding keeps the text from running under the icons.
                    ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
                        val (contentRef, controlsRef) = createRefs()
                        // The name and, below it, the bays; only the name is dimmed.
                        Column(
                            modifier = Modifier
                                .constrainAs(contentRef) {
                                    linkTo(parent.start, parent.end, bias = 0f)
                                    top.linkTo(parent.top)
                                    bottom.linkTo(parent.bottom)
                                }
                                .padding(vertical = PuraTheme.globalDimens.paddingLarge),
                        ) {
                            Text(
                                text = diffuser.diffuserName.name.value,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(start = PuraTheme.globalDimens.paddingSmallPlus, end = PuraTheme.globalDimens.padding48)
                                    .alpha(contentAlpha),
                                style = PuraTheme.typography.body,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                            Row(modifier = Modifier.fillMaxHeight()) {
                                // Diffusers compare by id, so a new copy with the same id would
                                // not change the `diffuser` key by itself. The identity hash makes
                                // a fresh handler for each new instance, so the handler never
                                // keeps an old copy's bays or state.
                                val onBayClick = remember(diffuser, System.identityHashCode(diffuser), status, onDiffuserStatusClick, onOpenHomeAddFragrance, onOpenDiffuserControlClick, onOpenCarDiffuserControlClick) {
                                    BayClickHandler(diffuser, status, onDiffuserStatusClick, onOpenHomeAddFragrance, onOpenDiffuserControlClick, onOpenCarDiffuserControlClick)
                                }
                                // Keyed the same way as the click handler, so the position handler
                                // always refers to the latest diffuser instance.
                                val onBayCoordinates = remember(diffuser, System.identityHashCode(diffuser), onOpenQuickBayActionsClick) {
                                    BayPositionHandler(diffuser, onOpenQuickBayActionsClick)
                                }
                                // The weight has fill set to false, so the bays may use the width
                                // left in the row but are not stretched to fill it.
                                DiffuserListItemBays(Modifier.weight(1f, false), diffuser, onBayClick, onBayCoordinates)
                            }
                        }
                        Row(
                            modifier = Modifier
                                .constrainAs(controlsRef) {
                                    top.linkTo(parent.top)
                                    end.linkTo(parent.end)
                                }
                                .alpha(contentAlpha),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            if (diffuser is HomeDiffuser) {
                                // Falls back to the diffuser's default light settings when there
                                // are no active ones, so the button always has settings to draw.
                                OpenLightControlButton(
                                    onClick = onOpenLightControlClick,
                                    isDiffuserActive = diffuser.isOnline,
                                    lightSettings = diffuser.getActiveLightSettings() ?: diffuser.defaultSettings.lightSettings,
                                )
                                OpenDiffuserControlButton(
                                    onClick = {
                                        onOpenDiffuserControlClick(
                                            diffuser.diffuserId,
                                            diffuser.diffuserModel,
                                            diffuser.activeBayType,
                                            false,
                                        )
                                    },
                                )
                            } else if (diffuser is CarDiffuser) {
                                BluetoothStatusButton(
                                    isBluetoothConnected = diffuser.isConnected,
                                    onClick = {
                                        onOpenCarDiffuserControlClick(
                                            diffuser.diffuserId,
                                            diffuser.deviceVersion,
                                            false,
                                        )
                                    },
                                )
                            }
                        }
                    }
                }

                // The divider and banner come and go together, driven only by the view model state
                // and not by the diffuser object itself.
                if (showAutoAlternateFragrancesBanner) {
                    Divider(
                        color = colorResource(id = R.color.global_border_color),
                        thickness = PuraTheme.globalDimens.dividerThicknessThin,
                    )
                    val textColor = colorResource(id = R.color.diffuser_status_banner_default_text_color)
                    // The info tap first runs the caller's callback and then logs the tap through
                    // the view model.
                    AutoAlternateFragrancesBanner(
                        onAutoAlternateFragranceInfoIconClicked = {
                            onOpenAutoAlternateFragrancesInfoIconClick()
                            diffusionModeViewModel.logAutoAlternateFragrancesInfoIconTapped(event)
                        },
                        bannerTextColor = textColor,
                        modifier = Modifier
                            .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
                            .padding(top = PuraTheme.globalDimens.autoAlternateFragrancesBannerTopPadding)
                            .padding(bottom = PuraTheme.globalDimens.autoAlternateFragrancesBannerBottomPadding),
                        onAutoAlternateFragrancesToggleClicked = { _ ->
                            diffusionModeViewModel.changeDiffuserDiffusionMode(
                                diffuserId,
                                event,
                                diffuser.diffuserModel,
                            )
                        },
                        isAutoAlternateFragrancesModeToggledOn = autoAlternateFragrances.isDiffuserDiffusionModeOscillationMultiBay(),
                    )
                }
            }
        }

        // Emitted after the card, so it is the second child the layout looks up by id. Tapping it
        // passes the same status object to the caller; isActive follows the UI state's progress
        // flag.
        status?.let {
            DiffuserItemStatus(
                modifier = Modifier
                    .layoutId(DiffuserListItemLayoutId.STATUS_ID)
                    .padding(values),
                diffuserStatus = it,
                onStatusClick = { onDiffuserStatusClick(it) },
                isActive = diffuserUiState.showProgress,
            )
        }
    }
}

// ─── Layout composable ────────────────────────────────────────────────────────

@Composable
fun DiffuserListItemLayout(
    values: PaddingValues,
    modifier: Modifier = Modifier,
    content: @Composable (() -> Unit),
) {
    // Read during composition because dimensionResource is composable. It is converted to pixels
    // inside the measure block, where a density is available.
    val statusBannerNegativePadding = dimensionResource(id = R.dimen.diffuser_status_banner_negative_padding)
    // The status banner sits below the card and overlaps it by the bottom padding plus the negative padding.
    Layout(
        content = content,
        modifier = modifier,
    ) { measurables, constraints ->
        val cardPlaceable = measurables
            .firstOrNull { it.layoutId == DiffuserListItemLayoutId.DIFFUSER_CARD_ID }!!
            .measure(constraints)
        // Optional: a null result means no status was emitted. It is measured with the same
        // constraints as the card, so it can take the full width.
        val statusPlaceable = measurables
            .firstOrNull { it.layoutId == DiffuserListItemLayoutId.STATUS_ID }
            ?.measure(constraints)
        // Example: a bottom padding of 16px and a dimension of 24px give an overlap of 40px, so
        // the banner's top 40px sit behind the card.
        val statusOverlap = values.calculateBottomPadding().roundToPx() + statusBannerNegativePadding.roundToPx()
        // With a 100px banner and a 40px overlap, only 60px are added below the card. With no
        // banner, nothing is added.
        val statusExtraHeight = if (statusPlaceable != null) statusPlaceable.height - statusOverlap else 0
        // Guards against a banner shorter than the overlap. A 30px banner with a 40px overlap
        // gives −10, and the height stays the card's height instead of shrinking below it.
        val height = max(cardPlaceable.height, cardPlaceable.height + statusExtraHeight)
        // Always as wide as the incoming maximum width, whatever the children measured.
        layout(constraints.maxWidth, height) {
            // The status is placed before the card. Children without a z-index draw in placement
            // order, so the card is drawn over the overlapping top of the banner.
            statusPlaceable?.placeRelative(0, cardPlaceable.height - statusOverlap)
            cardPlaceable.placeRelative(0, 0)
        }
    }
}

// ─── Icon buttons ─────────────────────────────────────────────────────────────

@Composable
private fun OpenDiffuserControlButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val description = stringResource(id = R.string.cd_diffuser_item_action_diffuser_control)
    // The density keeps the screen's pixel density but sets fontScale to 1, so any sp-based size
    // inside this button ignores the user's font scaling.
    @Suppress("MagicNumber")
    CompositionLocalProvider(
        LocalDensity provides Density(
            density = LocalDensity.current.density,
            fontScale = 1f,
        ),
    ) {
        // Turns off Material's 48dp minimum touch target, so the IconButton really takes the
        // smaller fixed size set below.
        CompositionLocalProvider(
            LocalMinimumInteractiveComponentEnforcement provides false,
        ) {
            // The merged semantics give the whole button one description, which is why the inner
            // icon's own description is null.
            IconButton(
                onClick = onClick,
                modifier = modifier
                    .size(PuraButtonDefaults.buttonXSmallHeight)
                    .semantics(mergeDescendants = true) { contentDescription = description },
            ) {
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_diffuser_control),
                    tint = Color.Unspecified,
                    contentDescription = null,
                )
            }
        }
    }
}

@Suppress("MagicNumber")
@Composable
private fun OpenLightControlButton(
    onClick: () -> Unit,
    isDiffuserActive: Boolean,
    lightSettings: DiffuserLightSettings,
    modifier: Modifier = Modifier,
) {
    val description = stringResource(id = R.string.cd_diffuser_item_action_light_control)
    // Only the minimum touch target is relaxed here; unlike the control button, the density and
    // font scale are left as they are.
    CompositionLocalProvider(
        LocalMinimumInteractiveComponentEnforcement provides false,
    ) {
        IconButton(
            onClick = onClick,
            modifier = modifier
                .size(PuraButtonDefaults.buttonXSmallHeight)
                .semantics(mergeDescendants = true) { contentDescription = description },
        ) {
            // Both the light colour and the grey outline are drawn at 40% opacity when the
            // diffuser is offline.
            val alpha = if (isDiffuserActive) 1f else 0.4f
            // An active light is drawn as two stacked icons centred in a Box: a background shape
            // tinted with the light's stored colour, and a grey foreground drawn over it.
            if (lightSettings.isActive) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = ImageVector.vectorResource(id = R.drawable.ic_light_on_bg),
                        contentDescription = description,
                        tint = Color(lightSettings.color).copy(alpha = alpha),
                    )
                    Icon(
                        imageVector = ImageVector.vectorResource(id = R.drawable.ic_light_on),
                        contentDescription = description,
                        tint = colorResource(id = R.color.grey_clint).copy(alpha = alpha),
                    )
                }
            } else {
                // An inactive light shows a single grey icon, dimmed the same way when the
                // diffuser is offline.
                Icon(
                    painter = painterResource(id = R.drawable.ic_light_off),
                    tint = colorResource(id = R.color.grey_clint).copy(alpha = alpha),
                    contentDescription = description,
                )
            }
        }
    }
}

@Composable
private fun BluetoothStatusButton(
    isBluetoothConnected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The icon and its tint are picked together from the connection flag, so they always match.
    val (iconRes, tint) = if (isBluetoothConnected) {
        R.drawable.ic_bluetooth_connected to getBluetoothStatusColor(true)
    } else {
        R.drawable.ic_bluetooth_disconnected to getBluetoothStatusColor(false)
    }
    val description = stringResource(id = R.string.cd_diffuser_item_action_diffuser_control)

    // Unlike the other two buttons, this one keeps the default size and minimum touch target.
    IconButton(
        onClick = onClick,
        modifier = modifier.semantics(mergeDescendants = true) { contentDescription = description },
    ) {
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = "",
            tint = tint,
        )
    }
}

/**
 * Composable only because colorResource reads the colour from the current resources: dark grey
 * when connected, a lighter steel grey when not.
 */
@Composable
private fun getBluetoothStatusColor(isConnected: Boolean): Color =
    if (isConnected) {
        colorResource(id = R.color.grey_charcoal)
    } else {
        colorResource(id = R.color.grey_steel)
    }
