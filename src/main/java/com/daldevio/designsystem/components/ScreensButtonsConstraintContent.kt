/*
 * Composes the ConstraintLayout's children for the screen buttons. It records the composition in
 * the shared tracker and source ref, then creates two constraint references: the primary column is
 * placed at the start reference and the text button at the end reference. The state flags come
 * from the primary details, so progress on the primary button also greys out and disables the text
 * button. Click handlers, semantics and the side effect are remembered, so recomposition reuses
 * them until their keys change. After composition, the side effect hands the scope, the start and
 * end states and the channel to ConstraintContentSideEffect.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.semantics
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonType
import com.daldevio.designsystem.utility.IButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.designsystem.utility.SecondaryPrimaryButtonDetails
import com.daldevio.designsystem.utility.rememberClickDebouncer

import kotlinx.coroutines.channels.Channel

import com.daldevio.base.R.color as ColorRes2
import com.daldevio.base.R.dimen as DimenRes

/**
 * Content of the ConstraintLayout in ScreensButtonsTemplate: a column with the primary
 * (and optional secondary primary) button, followed by an optional secondary text button.
 */
class ScreensButtonsConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<*>,
    private val start: MutableState<*>,
    private val end: MutableState<*>,
    private val primaryButtonInfo: PrimaryButtonDetails?,
    private val secondaryButtonInfo: IButtonDetails?,
    private val secondaryPrimaryButtonInfo: SecondaryPrimaryButtonDetails?,
) : @Composable () -> Unit {

    @Composable
    @Suppress("ComposableLambdaRegistration")
    override fun invoke() {
        // Written on every run of the content, so the tracker shared with the layout sees each
        // composition.
        contentTracker.value = Unit
        // Only an Unknown source is replaced; a source already set elsewhere is kept.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        scope.q()
        val refs = scope.createRefs()
        // The start reference anchors the primary column and the end reference anchors the text
        // button.
        val startRef = refs.a()
        val endRef = refs.i()
        // Both flags are false when there are no primary details, so nothing is then disabled for
        // progress.
        val progressRunning =  primaryButtonInfo?.showProgressIndicator == true
        val disableButtonOnProgress =primaryButtonInfo?.disableButtonOnProgress == true

        // The text button is nested in this block, so without primary details nothing at all is
        // shown.
        primaryButtonInfo?.let {
            val contentDescription =  it.contentDescription
            val buttonModifier = with(scope) { Modifier.constrainAs(startRef, ::applyConstraintsPrimaryButton) }
                .padding(top = dimensionResource(id = it.topPadding), bottom = dimensionResource(id = it.bottomPadding))
                .semantics(properties = remember(contentDescription) { ButtonContentDescription(contentDescription) })
            val progressContent = PrimaryButtonProgressContent(it, progressRunning)
            //This is to avoid double click on button.
            val clickDebouncer= rememberClickDebouncer(debounceTimeMillis = 1000L)
            Column(
                modifier = buttonModifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Only the filled variant goes through the 1000 ms debouncer; the outlined one
                // calls the action directly. Either variant is disabled only when progress shows
                // and disableButtonOnProgress is set, e.g. with progress on and that flag off,
                // isEnabled still decides.
                if(it.buttonType == ButtonType.FILLED_BUTTON)
                    FilledButton(
                        onClick = remember(clickDebouncer,it) { DebouncedClickAction(clickDebouncer, it) },
                        enabled = if (progressRunning && disableButtonOnProgress) false else it.isEnabled,
                        colors = PuraButtonDefaults.filledButtonColors(),
                        content = FilledButtonContent(progressContent)
                    )
                else
                    OutlinedButton(
                        onClick = remember(it) { PrimaryClickAction(it) },
                        enabled = if (progressRunning && disableButtonOnProgress) false else it.isEnabled,
                        content = OutlinedButtonContent(progressContent)
                    )
                // Placed below the primary button in the same column with normal top padding; its
                // enabled state ignores the progress flags.
                secondaryPrimaryButtonInfo?.let {
                    val buttonModifier = Modifier
                        .padding(top = PuraTheme.globalDimens.paddingNormal)
                    if(it.buttonType == ButtonType.FILLED_BUTTON)
                        FilledButton(
                            modifier = buttonModifier,
                            onClick = remember(it) { SecondaryClickAction(it) },
                            enabled = it.isEnabled,
                            content = FilledButtonText(it),
                        )
                    else
                        OutlinedButton(
                            modifier = buttonModifier,
                            onClick = remember(it) { FilledButtonAction(it) },
                            enabled = it.isEnabled,
                            content = OutlinedButtonText(it)
                            )
                }
            }
            // Disabled and drawn with the grey disabled color whenever progress shows, whether or
            // not disableButtonOnProgress is set.
            secondaryButtonInfo?.let {
                val contentDescription =  it.contentDescription
                val linkModifier = with(scope) { Modifier.constrainAs(endRef, ::applyConstraintsTextButton) }
                    .semantics(properties = remember(contentDescription) { ContentDescriptionSemantics(contentDescription) })
                    .padding(
                        top = dimensionResource(id = DimenRes.padding_xsmall),
                        bottom = dimensionResource(id = DimenRes.padding_large)
                    )
                TextButton(
                    modifier = linkModifier,
                    onClick = remember(it) { TextButtonAction(it) },
                    enabled = if (progressRunning) false else it.isEnabled,
                    colors =  if (progressRunning) PuraButtonDefaults.textButtonColors(colorResource(id = ColorRes2.grey_disabled)) else PuraButtonDefaults.textButtonColors(),
                    content = TextButtonContent(it, it)
                )
            }
        }

        // Remembered on scope and channel only, so changing only the start or end states keeps the
        // earlier effect instance; SideEffect runs it after each applied composition.
        SideEffect(
            effect = remember(scope, channel) {
                ConstraintContentSideEffect(scope, start, end, channel)
            }
        )
    }
}
