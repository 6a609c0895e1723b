/*
 * Composes the firmware-update progress view inside a constraint layout: a centred title, a
 * description, a progress bar filled from otaUpdateProgress, and a box whose text depends on the
 * diffuser model and OTA state. All element references and both guidelines come from the shared
 * ConstraintLayoutScope, and each element gets its constrain block through its modifier. After
 * composing, a remembered effect built from the scope, the start and end states and the channel is
 * passed to SideEffect.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.e
import androidx.constraintlayout.compose.l
import androidx.constraintlayout.compose.q
import androidx.constraintlayout.compose.w

import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.base.entities.OTAStatus
import com.daldevio.designsystem.theme.PuraTheme

import kotlinx.coroutines.channels.Channel

import com.daldevio.base.R.color as CarColors
import com.daldevio.base.R.color as Colors
import com.daldevio.base.R.dimen as Dimens
import com.daldevio.base.R.string as Strings

/**
 * Constraint layout content shown while a firmware update is running: a title, a description,
 * a progress bar and, depending on the diffuser model, the remaining or elapsed update time.
 */
class OtaInProgressConstraintContent(
    private val contentTracker: MutableState<Any?>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Int>,
    private val start: MutableState<Float>,
    private val end: MutableState<Float>,
    private val otaUpdateProgress: Float,
    private val diffuserModel: DiffuserModel,
    private val otaStatus: OTAStatus?,
    private val otaStartTimestamp: Long?,
) : Function2<Composer, Int, Unit> {

    @Composable
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // The body is skipped only when the low two bits of changed equal 2 and the composer is
        // skipping. For example, changed = 2 may skip, while changed = 3 or 0 always composes.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-74958949, changed, -1, "androidx.constraintlayout.compose.ConstraintLayout.<anonymous> (ConstraintLayout.kt:371)")
        }
        // Writing the tracker invalidates everything that reads it
        contentTracker.value = Unit
        // The source is changed to Content only while it is still Unknown, so a value set
        // elsewhere is kept.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        scope.q()
        with(scope) {
            // The four references are named by the element each one constrains, and the chain
            // below lists them in the same order.
            val refs = scope.u()
            val title = refs.a()
            val description = refs.i()
            val progressBar = refs.j()
            val remainingTime = refs.k()
            val startGuideline = scope.f(0.15f)
            val endGuideline = scope.h(0.15f)
            val chain = scope.m(arrayOf<q>(title, description, progressBar, remainingTime), e.Companion.b())
            scope.d(chain) { }
            // The title's horizontal calls use values from this.d() instead of the guidelines that
            // the other three elements use.
            Text(
                modifier = Modifier
                    .s(title) {
                        w.b(this.e(), this.d().e(), 0.0f, 0.0f, 6, null)
                        w.b(this.c(), this.d().d(), 0.0f, 0.0f, 6, null)
                    }
                    .padding(bottom = dimensionResource(id = Dimens.padding_normal)),
                text = stringResource(id = Strings.car_diffuser_firmware_update_title),
                style = PuraTheme.typography.headerSmall,
                textAlign = TextAlign.Center
            )
            // The description, progress bar and remaining-time box run the same three calls with
            // the same guidelines, so editing one block without the others makes them differ.
            Text(
                modifier = Modifier
                    .s(description) {
                        w.b(this.e(), startGuideline, 0.0f, 0.0f, 6, null)
                        w.b(this.c(), endGuideline, 0.0f, 0.0f, 6, null)
                        this.n(l.Companion.a())
                    }
                    .padding(bottom = dimensionResource(id = Dimens.padding_56)),
                text = stringResource(id = Strings.car_diffuser_firmware_update_description),
                style = PuraTheme.typography.body,
                textAlign = TextAlign.Center
            )
            val progressModifier = Modifier
                .s(progressBar) {
                    w.b(this.e(), startGuideline, 0.0f, 0.0f, 6, null)
                    w.b(this.c(), endGuideline, 0.0f, 0.0f, 6, null)
                    this.n(l.Companion.a())
                }
                .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusNormal))
            val progressColor = colorResource(id = Colors.pura_black_filled)
            val trackColor = colorResource(id = CarColors.car_fw_update_progress_banner_track_color)
            // Progress is read through a lambda, and Material3 expects a value from 0 to 1: 0.4f
            // fills two fifths of the track. With the empty drawStopIndicator, no stop indicator
            // is drawn.
            LinearProgressIndicator(
                progress = { otaUpdateProgress },
                modifier = progressModifier,
                color = progressColor,
                trackColor = trackColor,
                strokeCap = StrokeCap.Butt,
                gapSize = PuraTheme.globalDimens.paddingNone,
                drawStopIndicator = {}
            )
            Box(
                modifier = Modifier
                    .s(remainingTime) {
                        w.b(this.e(), startGuideline, 0.0f, 0.0f, 6, null)
                        w.b(this.c(), endGuideline, 0.0f, 0.0f, 6, null)
                        this.n(l.Companion.a())
                    }
                    .padding(top = dimensionResource(id = Dimens.padding_normal)),
                contentAlignment = Alignment.Center
            ) {
                // The branches are checked in order and at most one shows; if none matches, the
                // box stays empty. The is-check smart-casts otaStatus so estimatedTimeRemaining
                // can be read, and a remaining time of 3 min 45 s gives minutes = 3. A PURA_CAR
                // whose status is not Progress falls through to the last check.
                if (diffuserModel == DiffuserModel.PURA_CAR && otaStatus is OTAStatus.Progress) {
                    // Only the whole minutes of the remaining time are shown
                    otaStatus.estimatedTimeRemaining.toComponents { minutes, _, _ ->
                        showRemainingUpdateTime(minutes.toInt(), Modifier)
                    }
                } else if (diffuserModel == DiffuserModel.PURA_CAR_PRO && otaStartTimestamp != null) {
                    // This branch is reached only for PURA_CAR_PRO with a non-null timestamp,
                    // which the smart cast passes on as a plain Long.
                    showTimeSinceStart(otaUpdateProgress, otaStartTimestamp, Modifier)
                } else if (otaUpdateProgress == 1.0f && otaStatus == null) {
                    // The check uses exact float equality, so a progress of 0.999f does not show
                    // this text.
                    Text(
                        modifier = Modifier,
                        text = stringResource(id = Strings.car_diffuser_firmware_update_remaining_time_less_than_minute),
                        style = PuraTheme.typography.bodySmall,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
        // Keyed on scope and channel, the effect object is built once and reused until either key
        // changes. Start and end are not keys, so replacing only those state objects keeps the old
        // effect.
        SideEffect(
            effect = remember(scope, channel) {
                OtaInProgressConstraintContentEffect(
                    scope,
                    start,
                    end,
                    channel
                )
            }
        )
        // The early return above happens before any trace start, so this end pairs only with the
        // start opened in this call.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
