package com.daldevio.designsystem.components.topbar

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.daldevio.designsystem.components.ProgressPlaceholderSmallNoFullScreen
import com.daldevio.designsystem.components.PuraButtonDefaults
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.theme.PuraTheme
import unnamed.DimenRes

@Composable
private fun ConstraintLayoutContent.content() =
    @Composable
    fun ConstraintLayoutScope.() {
        contentTracker.value = Unit
        // Only the first composition marks the source as Content; a source already set stays as it
        // is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        q()

        val refs = u()
        val leftButton = refs.a()
        val title = refs.i()
        val rightButton = refs.j()
        val left = f(0.025f)
        val right = h(0.025f)

        val paddingXxlarge = dimensionResource(id = DimenRes.padding_xxlarge)

        // Shared by the progress indicator and the right button
        val progressIndicatorModifier = s(
            Modifier,
            rightButton,
            ConstrainStartToStartAnchor(left),
        )

        // No left button is composed at all while leftButtonDetails is null.
        if (leftButtonDetails != null) {
            TextButton(
                modifier = s(Modifier, leftButton, StartAlignedConstraints(right)),
                onClick = DebouncedButtonAction(clickDebouncer, leftButtonDetails),
                size = buttonSize,
                isEnabled = leftButtonDetails.isEnabled(),
                marginValues = PaddingValues(
                    bottom = PuraTheme.globalDimens.paddingSmall
                ),
                horizontalPadding = PuraTheme.globalDimens.paddingNone,
                buttonColors = PuraButtonDefaults.textButtonColors(),
                buttonContent = ProgressTextButtonContent(leftButtonDetails),
            )
        }

        // An empty title composes no Text, rather than an empty one.
        if (navBarTitleText.isNotEmpty()) {
            // The title is kept to one centred line, and longer text is ellipsized instead of
            // wrapped.
            Text(
                modifier = s(
                    Modifier,
                    title,
                    TitleConstraintAlt(paddingXxlarge)
                ).padding(
                    PaddingValues(
                        horizontal = dimensionResource(DimenRes.padding_normal),
                        vertical = dimensionResource(id = DimenRes.padding_normal)
                    )
                ),
                text = navBarTitleText,
                style = navBarTitleTextStyle.copy(color = textColor),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                textAlign = TextAlign.Center,
            )
        }

        // The progress indicator takes the right button's place. While it shows, the right button
        // is not composed even if rightButtonDetails is set. Both use the same modifier, so they
        // occupy the same position.
        if (isShowProgressIndicator) {
            ProgressPlaceholderSmallNoFullScreen(modifier = progressIndicatorModifier)
        } else if (rightButtonDetails != null) {
            TextButton(
                modifier = progressIndicatorModifier,
                onClick = DebouncedButtonAction(clickDebouncer, rightButtonDetails),
                size = buttonSize,
                isEnabled = rightButtonDetails.isEnabled(),
                marginValues = PaddingValues(
                    bottom = PuraTheme.globalDimens.paddingSmall
                ),
                horizontalPadding = PuraTheme.globalDimens.paddingNone,
                buttonColors = PuraButtonDefaults.textButtonColors(),
                buttonContent = TextButtonContent(rightButtonDetails),
            )
        }

        // SideEffect runs only after a composition is applied, so the snapshot is taken from the
        // constraints set up in this pass.
        SideEffect {
            val setNextValue = SnapshotCaptureAction(this, start, end, channel)
            setNextValue()
        }

    }
