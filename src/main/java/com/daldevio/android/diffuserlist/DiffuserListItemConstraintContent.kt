/*
 * Composes one diffuser list item as the content of a ConstraintLayout scope and records a
 * snapshot of that scope after each composition. Each call marks the tracker state, moves the
 * composition source from Unknown to Content, then emits two constrained columns: a left one with
 * the diffuser name and its bays, and a right one with the control button and, for some home
 * diffusers, a light control button. Click callbacks are wrapped in remembered handler objects
 * keyed on their inputs. A SideEffect then seeds the start and end snapshot states once and sends
 * every later snapshot to the channel.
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
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.compose.ui.node.Ref
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.entity.diffuser.Diffuser
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSnapshot
import unnamed.DiffuserBays

/**
 * All inputs are fixed constructor fields, so showing different data takes a new instance; the
 * instance itself is the composable lambda handed over as layout content.
 */
class DiffuserListItemConstraintContent constructor(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSnapshot>,
    private val start: MutableState<ConstraintSnapshot?>,
    private val end: MutableState<ConstraintSnapshot?>,
    private val diffuser: Diffuser,
    private val diffuserAlpha: Float,
    private val diffuserStatus: DiffuserListItemStatus?,
    private val onDiffuserStatusClick: (DiffuserListItemStatus?) -> Unit,
    private val onOpenHomeAddFragrance: (Int, Int, Int) -> Unit,
    private val onOpenDiffuserControlClick: (String, Int, String, Int) -> Unit,
    private val onOpenCarDiffuserControlClick: (Diffuser, Int, Int) -> Unit,
    private val onOpenQuickBayActionsClick: (String) -> Unit,
    private val onOpenLightControlClick: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        contentTracker.value = Unit
        // Only Unknown is replaced, so a source that is already set stays unchanged across
        // recompositions.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        scope.q()
        val refs = scope.u()
        val contentRef = refs.a()
        val actionsRef = refs.i()
        // remember with no keys reads the shared instance once and returns that same object on
        // every later recomposition of this slot.
        val parentConstraints = remember { ParentConstraintsBlock.instance }
        Column(
            modifier = with(scope) {
                // constrainAs is a member of ConstraintLayoutScope, which is why it sits inside
                // with(scope); the vertical padding is chained after the constraint modifier.
                Modifier.constrainAs(
                    contentRef,
                    parentConstraints
                )
            }
                .padding(
                    vertical = PuraTheme.globalDimens.paddingLarge,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The name stays on one line and is ellipsized when too long; diffuserAlpha fades only
            // this text, not the bays beneath it.
            Text(
                text = diffuser.diffuserName.name.value,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = PuraTheme.globalDimens.paddingSmallPlus,
                        end = PuraTheme.globalDimens.padding48,
                    )
                    .alpha(diffuserAlpha),
                style = PuraTheme.typography.body,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Row(
                modifier = Modifier.fillMaxHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // With fill set to false the bays may take up to the remaining row width but are
                // not stretched to fill it.
                val modifier = Modifier.weight(
                    1f,
                    false
                )
                val diffuser = diffuser
                // The handler is rebuilt only when one of these six keys changes, so DiffuserBays
                // gets the same instance across recompositions with unchanged inputs.
                val onDiffuserStatusClickHandler = remember(
                    diffuser,
                    diffuserStatus,
                    onDiffuserStatusClick,
                    onOpenHomeAddFragrance,
                    onOpenDiffuserControlClick,
                    onOpenCarDiffuserControlClick
                ) {
                    BayClickHandler(
                        diffuser,
                        diffuserStatus,
                        onDiffuserStatusClick,
                        onOpenHomeAddFragrance,
                        onOpenDiffuserControlClick,
                        onOpenCarDiffuserControlClick
                    )
                }
                // Rebuilt only when the diffuser or the quick bay callback changes.
                val bayPositionClickHandler = remember(diffuser, onOpenQuickBayActionsClick) {
                    BayPositionHandler(diffuser, onOpenQuickBayActionsClick)
                }
                DiffuserBays(
                    modifier,
                    diffuser,
                    onDiffuserStatusClickHandler,
                    bayPositionClickHandler
                )
            }
        }
        val actionsConstraints = remember { ItemConstraintSet.instance }
        // SpaceBetween pushes the first button to the top and the optional light button to the
        // bottom of this column.
        Column(
            modifier = with(scope) {
                Modifier.constrainAs(
                    actionsRef,
                    actionsConstraints
                )
            },
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // Any diffuser that is not a HomeDiffuser, not just a CarDiffuser, takes the else
            // branch and gets the Bluetooth button.
            if (diffuser is HomeDiffuser) {
                OpenDiffuserControlButtonEntry(
                    onOpenDiffuserControlClick = remember(onOpenDiffuserControlClick, diffuser) {
                        HomeDiffuserSelectAction(
                            onOpenDiffuserControlClick,
                            diffuser
                        )
                    },
                    modifier = Modifier.padding(
                        start = PuraTheme.globalDimens.paddingSmall,
                        end = PuraTheme.globalDimens.paddingLarge,
                        top = PuraTheme.globalDimens.paddingLarge,
                    )
                )
            } else {
                // Falls back to false for non-car diffusers; for example, a Diffuser that is
                // neither home nor car shows as not connected.
                val isConnected = (diffuser as? CarDiffuser)?.isConnected
                    ?: false
                BluetoothStatusButtonEntry(
                    isConnected = isConnected,
                    onOpenDiffuserControlClick = remember(onOpenCarDiffuserControlClick, diffuser) {
                        CarDiffuserSelectAction(
                            onOpenCarDiffuserControlClick,
                            diffuser
                        )
                    },
                    modifier = Modifier.padding(
                        top = PuraTheme.globalDimens.paddingSmallPlus,
                        end = PuraTheme.globalDimens.paddingSmallPlus,
                    ),
                )
            }
            if (diffuser is HomeDiffuser) {
                if (diffuser.diffuserModel != DiffuserModel.PURA_PLUS) {
                    // True unless away mode is both active and outside; for example, active true
                    // with outside false gives true.
                    val isOff =
                        !(diffuser.awayMode.isActive && diffuser.awayMode.isOutside)
                    val activeSettings = diffuser.activeLightSettings
                    // Without active settings, a copy of the default light settings with its first
                    // parameter set to false is shown.
                    val lightSettings =
                        activeSettings ?: diffuser.defaultSettings.lightSettings.copy(false)
                    OpenLightControlButtonEntry(
                        onOpenLightControlClick = onOpenLightControlClick,
                        isWaterBowl = isOff,
                        lightSettings = lightSettings,
                        modifier = Modifier.padding(
                            start = PuraTheme.globalDimens.paddingSmall,
                            end = PuraTheme.globalDimens.paddingLarge,
                            bottom = PuraTheme.globalDimens.paddingLarge,
                        )
                    )
                }
            }
        }
        // Runs after each successful composition, so the snapshot reflects the scope as this
        // composition left it.
        SideEffect {
            // A clone is stored, not the object returned by scope.o() itself.
            val snapshot = ConstraintSnapshot(scope.o().clone())
            // Once both states are seeded, later snapshots go through the channel
            if (start.value != null && end.value != null) {
                // trySend does not suspend, which lets it be called from SideEffect, a
                // non-coroutine block; its result is not checked here.
                channel.trySend(snapshot)
                return@SideEffect
            }
            this.start.value = snapshot
            // start.value was just assigned, so on the first pass both states hold the same
            // snapshot; for example, S1 seeds start and end, and S2 on the next pass goes to the
            // channel.
            this.end.value = start.value
        }
    }
}
