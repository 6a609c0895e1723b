/*
 * Renders one mini diffuser companion row and turns taps on it into navigation, timer and
 * analytics callbacks supplied by the caller. Inside a rounded, clipped box, a constraint layout
 * shows either one or two fragrance bay views or a single add-fragrance button, followed by the
 * diffuser name filling the remaining width. The three private functions below hold all the tap
 * logic, and each receives the row state plus the caller's callbacks. Bay and add-button taps go
 * through handleBayClicked, name taps through handleDiffuserNameClicked, and play-area taps
 * through onFragranceBayPlayAreaTapped; each calls its navigation or timer callback before logging
 * any analytics event.
 */
package com.daldevio.android.minidiffusercompanion

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.MiniDiffuserCompanionDiffuserAddFragranceTapped
import com.daldevio.base.analytics.MiniDiffuserCompanionDiffuserFragranceBayPlayAreaTapped
import com.daldevio.base.analytics.MiniDiffuserCompanionDiffuserNamedTapped
import com.daldevio.base.analytics.QuickControllerTapLocation
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.utility.getCarDeviceVersion
import com.daldevio.datasources.entity.diffuser.MiniDiffuserCompanion
import com.daldevio.datasources.entity.diffuser.MiniDiffuserCompanionBay
import com.daldevio.designsystem.components.ButtonSize
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.PuraButtonDefaults
import com.daldevio.designsystem.theme.PuraTheme
import androidx.compose.material3.Icon
import androidx.compose.ui.res.painterResource
import com.daldevio.android.R
import unnamed.MiniDiffuserBay

/**
 * Stateless apart from a remembered interaction source: every visible choice is read from
 * itemUiState on each recomposition, and every tap is forwarded to the callbacks, with
 * analyticsScreen passed through to each logged event.
 */
@Composable
fun MiniDiffuserCompanionListItem(
    itemUiState: MiniDiffuserCompanion,
    modifier: Modifier = Modifier,
    onOpenCarDiffuserControlClick: (String, String) -> Unit,
    onOpenHomeDiffuserControlClick: (String, DiffuserModel, DiffuserBayType) -> Unit,
    onOpenHomeAddFragranceClick: (String, DiffuserBayType, DiffuserModel) -> Unit,
    onStartStopTimer: (MiniDiffuserCompanionBay?) -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
    analyticsScreen: DefaultScreenViewedEvent,
) {
    val radius = PuraTheme.globalDimens.cornerRadiusXXlarge
    val xxsPadding = PuraTheme.globalDimens.paddingXxsmall
    // Clipping to the rounded shape keeps the row's content inside the corner radius.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(
                RoundedCornerShape(radius)
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Only start padding is applied, so the name's end is bounded by the parent edge alone.
        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(vertical = PuraTheme.globalDimens.paddingSmall)
                .padding(start = PuraTheme.globalDimens.paddingNormal),
        ) {
            // All four refs are created on every composition even though either fragAddRef or the
            // bay refs stay unused, depending on the branch below.
            val (diffuserNameRef, leftDiffRef, rightDiffRef, fragAddRef) = createRefs()

            // Picks the element the name sits after. For example, with bays present and
            // isHideLeftBay true, only the bay at rightDiffRef is drawn, so the name starts at its
            // end.
            val startRef =
                if (itemUiState.areBothBaysEmpty || itemUiState.isMiniDiffuserBayEmpty()) {
                    fragAddRef
                } else {
                    if (itemUiState.isHideLeftBay) rightDiffRef
                    else leftDiffRef
                }

            // Remembered so the same interaction source survives recomposition of this row.
            val diffuserNameInteractionSource =
                remember {
                    MutableInteractionSource()
                }
            Text(
                text = itemUiState.diffuserName,
                maxLines = 1,
                modifier =
                    Modifier
                        .constrainAs(diffuserNameRef) {
                            // The start link uses startRef, so this must stay in step with the
                            // branch below that decides which of those elements is actually
                            // composed.
                            start.linkTo(startRef.end)
                            end.linkTo(parent.end)
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                            // Stretches the text between startRef's end and the parent end; with
                            // maxLines 1 and no soft wrap, long names end in an ellipsis instead
                            // of pushing the layout.
                            width = Dimension.fillToConstraints
                        }.clickable(
                            interactionSource = diffuserNameInteractionSource,
                            null,
                            onClick = {
                                handleDiffuserNameClicked(
                                    itemUiState,
                                    onOpenCarDiffuserControlClick,
                                    onOpenHomeDiffuserControlClick,
                                    logEvent,
                                    analyticsScreen,
                                )
                            },
                        ),
                style = PuraTheme.typography.bodySmallButton,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
            )

            // The exact negation of the startRef condition, so the element the name is anchored to
            // is the one drawn here.
            if (!itemUiState.areBothBaysEmpty &&
                !itemUiState.isMiniDiffuserBayEmpty()
            ) {
                val rightDiffuserBayItemData = itemUiState.rightDiffuserBayItemData
                // Always composed first in this branch at the parent start, because the optional
                // second bay view is positioned relative to its end.
                MiniDiffuserBay(
                    bay = rightDiffuserBayItemData,
                    onStartStopTimer = { buttonLocation ->
                        onFragranceBayPlayAreaTapped(
                            onStartStopTimer,
                            logEvent,
                            analyticsScreen,
                            itemUiState,
                            rightDiffuserBayItemData,
                            !(rightDiffuserBayItemData?.isActive ?: false),
                            buttonLocation,
                        )
                    },
                    onBayClick = {
                        handleBayClicked(
                            itemUiState,
                            onOpenCarDiffuserControlClick,
                            onOpenHomeAddFragranceClick,
                            onOpenHomeDiffuserControlClick,
                            logEvent,
                            analyticsScreen,
                            rightDiffuserBayItemData?.bayType ?: DiffuserBayType.NONE,
                        )
                    },
                    modifier =
                        Modifier.constrainAs(rightDiffRef) {
                            start.linkTo(parent.start)
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                        },
                )
                // The view for leftDiffuserBayItemData is drawn only when isHideLeftBay is false;
                // otherwise the single bay from rightDiffuserBayItemData fills the bay slot.
                if (!itemUiState.isHideLeftBay) {
                    val leftDiffuserBayItemData = itemUiState.leftDiffuserBayItemData
                    MiniDiffuserBay(
                        bay = leftDiffuserBayItemData,
                        onStartStopTimer = { buttonLocation ->
                            onFragranceBayPlayAreaTapped(
                                onStartStopTimer,
                                logEvent,
                                analyticsScreen,
                                itemUiState,
                                leftDiffuserBayItemData,
                                !(leftDiffuserBayItemData?.isActive ?: false),
                                buttonLocation,
                            )
                        },
                        onBayClick = {
                            handleBayClicked(
                                itemUiState,
                                onOpenCarDiffuserControlClick,
                                onOpenHomeAddFragranceClick,
                                onOpenHomeDiffuserControlClick,
                                logEvent,
                                analyticsScreen,
                                DiffuserBayType.FIRST_BAY,
                            )
                        },
                        modifier =
                            Modifier.constrainAs(leftDiffRef) {
                                // Placed after the other bay with an extra-small gap, so the two
                                // bays sit side by side, starting from the parent start.
                                start.linkTo(rightDiffRef.end, margin = xxsPadding)
                                top.linkTo(parent.top)
                                bottom.linkTo(parent.bottom)
                            },
                    )
                }
            } else {
                // Resolved here because stringResource is composable and cannot be called inside
                // the semantics block.
                val addFragranceContentDescription =
                    stringResource(id = R.string.cd_global_add_fragrance_btn)
                // Shown when both bays are empty or the mini diffuser bay is empty; a tap takes
                // the same route as tapping a FIRST_BAY bay.
                FilledButton(
                    onClick = {
                        handleBayClicked(
                            itemUiState,
                            onOpenCarDiffuserControlClick,
                            onOpenHomeAddFragranceClick,
                            onOpenHomeDiffuserControlClick,
                            logEvent,
                            analyticsScreen,
                            DiffuserBayType.FIRST_BAY,
                        )
                    },
                    modifier =
                        Modifier
                            .padding(vertical = PuraTheme.globalDimens.paddingXsmall)
                            .constrainAs(fragAddRef) {
                                start.linkTo(parent.start)
                                top.linkTo(parent.top)
                                bottom.linkTo(parent.bottom)
                            }.semantics {
                                contentDescription = addFragranceContentDescription
                            },
                    size = ButtonSize.Small(true),
                    contentPadding =
                        PaddingValues(
                            horizontal = PuraButtonDefaults.buttonHorizontalContentPadding,
                        ),
                ) {
                    Icon(painterResource(R.drawable.ic_add), null)
                }
            }
        }
    }
}

/**
 * Starts or stops the timer through the caller first, then logs the play-area tap, using "NONE"
 * when the bay or its type is null.
 */
private fun onFragranceBayPlayAreaTapped(
    onStartStopTimer: (MiniDiffuserCompanionBay?) -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
    analyticsScreen: DefaultScreenViewedEvent,
    itemUiState: MiniDiffuserCompanion,
    bay: MiniDiffuserCompanionBay?,
    isTimerStarted: Boolean,
    buttonLocation: QuickControllerTapLocation,
) {
    onStartStopTimer.invoke(bay)
    logEvent.invoke(
        MiniDiffuserCompanionDiffuserFragranceBayPlayAreaTapped(
            analyticsScreen,
            isTimerStarted,
            buttonLocation,
            bay?.bayType?.name ?: "NONE",
            itemUiState.diffuserPosition,
            itemUiState.diffuserId,
        ),
    )
}

/**
 * Decides where a bay or add-button tap goes. Car diffusers always open the car control, whatever
 * the bay. Home diffusers open add-fragrance for an empty known bay, and the diffuser control for
 * a filled one. For a first or second bay whose data is null they open the control, and for any
 * other bay type they do nothing.
 */
private fun handleBayClicked(
    itemUiState: MiniDiffuserCompanion,
    onOpenCarDiffuserControlClick: (String, String) -> Unit,
    onOpenHomeAddFragranceClick: (String, DiffuserBayType, DiffuserModel) -> Unit,
    onOpenHomeDiffuserControlClick: (String, DiffuserModel, DiffuserBayType) -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
    analyticsScreen: DefaultScreenViewedEvent,
    bayType: DiffuserBayType,
) {
    val firstBay = itemUiState.leftDiffuserBayItemData
    val secondBay = itemUiState.rightDiffuserBayItemData
    // Car units ignore bayType and get the model's car device version as the second argument.
    if (itemUiState.isDiffuserTypeCar) {
        onOpenCarDiffuserControlClick(
            itemUiState.diffuserId,
            itemUiState.diffuserModel.getCarDeviceVersion(),
        )
    } else {
        when {
            (bayType == DiffuserBayType.FIRST_BAY) && (firstBay != null) -> {
                // For example, FIRST_BAY with a non-null, empty left bay data leads to
                // onOpenHomeAddFragranceClick with FIRST_BAY.
                if (firstBay.isBayEmpty) {
                    onOpenHomeAddFragranceClick(
                        itemUiState.diffuserId,
                        bayType,
                        itemUiState.diffuserModel,
                    )
                } else {
                    // open the diffuser.
                    onOpenHomeDiffuserControlClick(
                        itemUiState.diffuserId,
                        itemUiState.diffuserModel,
                        bayType,
                    )
                }
            }
            (bayType == DiffuserBayType.SECOND_BAY) && (secondBay != null) -> {
                if (secondBay.isBayEmpty) {
                    onOpenHomeAddFragranceClick(
                        itemUiState.diffuserId,
                        bayType,
                        itemUiState.diffuserModel,
                    )
                } else {
                    // open the diffuser.
                    onOpenHomeDiffuserControlClick(
                        itemUiState.diffuserId,
                        itemUiState.diffuserModel,
                        bayType,
                    )
                }
            }

            else -> {
                // Reached when the matching bay data is null or bayType is neither first nor
                // second; NONE falls through to the final no-op branch.
                when (bayType) {
                    DiffuserBayType.FIRST_BAY -> {
                        // open the diffuser.
                        onOpenHomeDiffuserControlClick(
                            itemUiState.diffuserId,
                            itemUiState.diffuserModel,
                            bayType,
                        )
                    }
                    DiffuserBayType.SECOND_BAY -> {
                        // open the diffuser.
                        onOpenHomeDiffuserControlClick(
                            itemUiState.diffuserId,
                            itemUiState.diffuserModel,
                            bayType,
                        )
                    }
                    else -> Unit
                }
            }
        }
    }
    // Runs after navigation and regardless of diffuser type or bayType. For example, with
    // isHideLeftBay true and the right bay data empty, a tap logs the add-fragrance event even
    // though areBothBaysEmpty is false.
    if ((itemUiState.areBothBaysEmpty) ||
        (itemUiState.isHideLeftBay && (secondBay?.isBayEmpty == true))
    ) {
        logEvent.invoke(
            MiniDiffuserCompanionDiffuserAddFragranceTapped(
                analyticsScreen,
                itemUiState.diffuserPosition,
                itemUiState.diffuserId,
            ),
        )
    }
}

/**
 * Name taps open the car control for car diffusers or the home control on FIRST_BAY otherwise, and
 * then always log the name-tapped event with the diffuser's name, position and id.
 */
private fun handleDiffuserNameClicked(
    itemUiState: MiniDiffuserCompanion,
    onOpenCarDiffuserControlClick: (String, String) -> Unit,
    onOpenHomeDiffuserControlClick: (String, DiffuserModel, DiffuserBayType) -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
    event: DefaultScreenViewedEvent,
) {
    if (itemUiState.isDiffuserTypeCar) {
        onOpenCarDiffuserControlClick(
            itemUiState.diffuserId,
            itemUiState.diffuserModel.getCarDeviceVersion(),
        )
    } else {
        if (!itemUiState.isDiffuserTypeCar) {
            // open the diffuser.
            onOpenHomeDiffuserControlClick(
                itemUiState.diffuserId,
                itemUiState.diffuserModel,
                DiffuserBayType.FIRST_BAY,
            )
        }
    }
    // Logged on every name tap, after the navigation callback has returned.
    logEvent.invoke(
        MiniDiffuserCompanionDiffuserNamedTapped(
            event,
            itemUiState.diffuserName,
            itemUiState.diffuserPosition,
            itemUiState.diffuserId,
        ),
    )
}
