/*
 * Draws one diffuser list item inside a constraint layout: a column with the name and the bay row,
 * and a column of control buttons. Bay taps and bay positions are routed through BayClickHandler
 * and BayPositionHandler, which are remembered against the diffuser and the callbacks they use, so
 * they are rebuilt only when those change. Home diffusers get a diffuser-control button and,
 * except for PURA_PLUS, a light control button; other diffusers get a Bluetooth status button. A
 * value read from the scope before and after both columns are declared decides whether
 * onHelpersChanged is scheduled.
 */
package com.daldevio.android.diffuserlist

import unnamed.DiffuserListItemStatus
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.style.TextOverflow
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.entity.diffuser.Diffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.designsystem.theme.PuraTheme
import unnamed.DiffuserBaysRow
import unnamed.QuickBayActionsTarget

/** Content of the diffuser list item's constraint layout: name and bays, and the control buttons. */
class ConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val diffuser: Diffuser,
    private val diffuserAlpha: Float,
    private val diffuserStatus: DiffuserListItemStatus,
    private val onDiffuserStatusClick: (DiffuserListItemStatus) -> Unit,
    private val onOpenHomeAddFragrance: (String, DiffuserBayType, DiffuserModel) -> Unit,
    private val onOpenDiffuserControlClick: (String, DiffuserModel, DiffuserBayType, Boolean) -> Unit,
    private val onOpenCarDiffuserControlClick: (String, String, Boolean) -> Unit,
    private val onOpenQuickBayActionsClick: (QuickBayActionsTarget) -> Unit,
    private val onOpenLightControlClick: () -> Unit,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        contentTracker.value = Unit
        // Read before any constraints are declared, so the check at the end can compare it with
        // the value after both columns are in place.
        val previousHelpersHashCode = scope.p()
        scope.q()
        val refs = scope.u()
        val titleRef = refs.a()
        val actionsRef = refs.i()
        // Name and bays column, constrained through the single shared ParentConstraintsBlock
        // instance.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = scope.s(Modifier, titleRef, ParentConstraintsBlock.instance)
                .padding(vertical = PuraTheme.globalDimens.paddingLarge),
        ) {
            // The name is faded by diffuserAlpha and limited to one line that ends in an ellipsis
            // when it is too long.
            Text(
                text = diffuser.diffuserName.name.value,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = PuraTheme.globalDimens.paddingSmallPlus, end = PuraTheme.globalDimens.padding48)
                    .alpha(diffuserAlpha),
                style = PuraTheme.typography.body,
                overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
            // Inside the row, weight 1 with fill set to false lets the bays take up to the
            // remaining width without being stretched to fill it.
            Row(modifier = Modifier.fillMaxHeight(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                DiffuserBaysRow(
                    modifier = Modifier.weight(1f, false),
                    diffuser = diffuser,
                    onBayTapped = remember(
                        diffuser,
                        diffuserStatus,
                        onDiffuserStatusClick,
                        onOpenHomeAddFragrance,
                        onOpenDiffuserControlClick,
                        onOpenCarDiffuserControlClick,
                    ) {
                        // The remember keys are exactly the six values this handler captures, so a
                        // new diffuser, status or callback builds a fresh handler instead of
                        // keeping one with stale values.
                        BayClickHandler(
                            diffuser = diffuser,
                            diffuserStatus = diffuserStatus,
                            onDiffuserStatusClick = onDiffuserStatusClick,
                            onOpenHomeAddFragrance = onOpenHomeAddFragrance,
                            onOpenDiffuserControlClick = onOpenDiffuserControlClick,
                            onOpenCarDiffuserControlClick = onOpenCarDiffuserControlClick,
                        )
                    },
                    bayButtonPositionTracker = remember(diffuser, onOpenQuickBayActionsClick) {
                        // Keyed on both captured values, so a new diffuser or callback replaces
                        // the handler.
                        BayPositionHandler(
                            diffuser = diffuser,
                            onOpenQuickBayActionsClick = onOpenQuickBayActionsClick,
                        )
                    },
                )
            }
        }

        // Buttons column, constrained through the shared ItemConstraintSet instance and spread
        // vertically with SpaceBetween.
        Column(
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
            modifier = scope.s(Modifier, actionsRef, ItemConstraintSet.instance),
            content = {
                when (diffuser) {
                    is HomeDiffuser -> {
                        // The select action is remembered against the callback and the diffuser it
                        // wraps, so it changes only when either of them does.
                        OpenDiffuserControlButtonEntry(
                            onControlClick = remember(onOpenDiffuserControlClick, diffuser) {
                                HomeDiffuserSelectAction(
                                    onSelect = onOpenDiffuserControlClick,
                                    diffuser = diffuser,
                                )
                            },
                            modifier = Modifier.padding(
                                start = PuraTheme.globalDimens.paddingSmall,
                                top = PuraTheme.globalDimens.paddingLarge,
                                end = PuraTheme.globalDimens.paddingLarge,
                            ),
                        )
                    }
                    else -> {
                        // The safe cast makes a diffuser that is neither home nor car show as not
                        // connected instead of throwing.
                        BluetoothStatusButtonEntry(
                            isConnected = (diffuser as? CarDiffuser)?.isConnected ?: false,
                            onBluetoothClicked = remember(onOpenCarDiffuserControlClick, diffuser) {
                                CarDiffuserSelectAction(
                                    onSelect = onOpenCarDiffuserControlClick,
                                    diffuser = diffuser,
                                )
                            },
                            modifier = Modifier.padding(
                                top = PuraTheme.globalDimens.paddingSmallPlus,
                                end = PuraTheme.globalDimens.paddingSmallPlus,
                            ),
                        )
                    }
                }

                if (diffuser is HomeDiffuser && diffuser.diffuserModel != DiffuserModel.PURA_PLUS) {
                    // The light button is disabled only when away mode is both active and outside;
                    // for example, active but not outside leaves it enabled.
                    val isAwayMode = diffuser.awayMode.isActive && diffuser.awayMode.isOutside
                    // Without active light settings, the default light settings are shown with
                    // pulsating switched off.
                    OpenLightControlButtonEntry(
                        onLightControlClick = onOpenLightControlClick,
                        isEnabled = !isAwayMode,
                        settings = diffuser.activeLightSettings
                            ?: diffuser.defaultSettings.lightSettings.copy(lightPulsating = false),
                        modifier = Modifier.padding(
                            start = PuraTheme.globalDimens.paddingSmall,
                            end = PuraTheme.globalDimens.paddingLarge,
                            bottom = PuraTheme.globalDimens.paddingLarge,
                        ),
                    )
                }
            },
        )
        // A different value after both columns are declared schedules onHelpersChanged through
        // SideEffect, so it runs after this composition is applied, not while it is in progress.
        if (scope.p() != previousHelpersHashCode) {
            SideEffect(onHelpersChanged)
        }
    }
}
