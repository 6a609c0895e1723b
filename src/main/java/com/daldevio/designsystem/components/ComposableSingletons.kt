package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import unnamed.DimenRes

// Sample contents showing every button variant of the design system.
object ComposableSingletons {
    /**
     * Each content lambda is held in this object, so it is created once and the same instance is
     * passed on every recomposition.
     */
    val filledButtonContent: (@Composable RowScope.() -> Unit) = {
        ButtonText(text = "Filled Button")
    }
    /**
     * Differs from startTimerContent only in showProgressIndicator, so both states of the same
     * label can be compared.
     */
    val startTimerLoadingContent: (@Composable (RowScope.() -> Unit)) = {
        ButtonTextWithProgressIndicator(text = "Start Timer", showProgressIndicator = true)
    }
    val startTimerContent: (@Composable (RowScope.() -> Unit)) = {
        ButtonTextWithProgressIndicator(text = "Start Timer", showProgressIndicator = false)
    }
    val outlinedButtonContent: (@Composable (RowScope.() -> Unit)) = {
        ButtonText(text = "Outlined Button")
    }
    val roundedButtonContent: (@Composable (RowScope.() -> Unit)) = {
        ButtonText(text = "Rounded")
    }
    val outlineButtonContent: (@Composable (RowScope.() -> Unit)) = {
        ButtonText(text = "Outline")
    }
    val textButtonContent: (@Composable (RowScope.() -> Unit)) = {
        ButtonText(text = "Text Button")
    }
    val underlinedButtonNewContent: (@Composable (RowScope.() -> Unit)) = {
        UnderlinedButtonTextNew(text = "Underlined Button New")
    }
    /**
     * Matches the content above except for startPadding, so the two previews show the default gap
     * next to the no-gap one.
     */
    val underlinedButtonNewNoGapContent: (@Composable (RowScope.() -> Unit)) = {
        UnderlinedButtonTextNew(
            text = "Underlined Button New",
            startPadding = PuraButtonDefaults.underlinedButtonNoGap
        )
    }
    val uppercaseUnderlinedButtonContent: (@Composable (RowScope.() -> Unit)) = {
        UppercaseUnderlinedButtonText(text = "Underlined uppercased Button")
    }
    val uppercaseUnderlinedMultilineButtonContent: (@Composable (RowScope.() -> Unit)) = {
        UppercaseUnderlinedButtonText(
            text = """Underlined uppercased
multiline Button"""
        )
    }
    val buttonsPreviewContent: (@Composable () -> Unit) = {
        Column(
            modifier = Modifier.padding(vertical = dimensionResource(DimenRes.padding_large)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            FilledButton(
                onClick = { },
                content = filledButtonContent
            )
            // Every button is separated by the same padding_normal gap, so a change to that
            // dimension resizes all gaps at once.
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            FilledButton(
                onClick = { },
                content = startTimerLoadingContent
            )
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            FilledButton(
                onClick = { },
                content = startTimerContent
            )
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            OutlinedButton(
                onClick = { },
                content = outlinedButtonContent
            )
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            // The rounded pair sits in one row with no Spacer between them, so any gap comes from
            // the buttons themselves.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                FilledRoundedButton(
                    onClick = { },
                    content = roundedButtonContent
                )
                OutlineRoundedButton(
                    onClick = { },
                    content = outlineButtonContent
                )
            }
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            TextButton(
                onClick = { },
                content = textButtonContent
            )
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            // Each underlined and uppercase text button uses ButtonSize.Large(), while the plain
            // text button above uses its default size.
            TextButton(
                onClick = { },
                size = ButtonSize.Large(),
                content = underlinedButtonNewContent
            )
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            TextButton(
                onClick = { },
                size = ButtonSize.Large(),
                content = underlinedButtonNewNoGapContent
            )
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            TextButton(
                onClick = { },
                size = ButtonSize.Large(),
                content = uppercaseUnderlinedButtonContent
            )
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            TextButton(
                onClick = { },
                size = ButtonSize.Large(),
                content = uppercaseUnderlinedMultilineButtonContent
            )
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            // The modifier is passed as the bare Modifier, which adds no layout changes.
            CloseButton(onClick = { }, modifier = Modifier)
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            BackButton(onClick = { }, modifier = Modifier)
        }
    }
}
