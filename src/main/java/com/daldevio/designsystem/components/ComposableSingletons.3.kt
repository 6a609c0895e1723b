package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails

import unnamed.DimenRes
import unnamed.GlobalStrings

// Preview content for TipText and TipsScreenTemplate.
internal object ComposableSingletons {
    /**
     * Passes no colours, so TipText's defaults are shown.
     */
    val defaultTipTextPreview: @Composable () -> Unit = {
        Column(modifier = Modifier.padding(dimensionResource(DimenRes.padding_large))) {
            TipText("1", "Test text", Modifier.fillMaxWidth())
        }
    }

    val tipTextPreview: @Composable () -> Unit = {
        Column(modifier = Modifier.padding(dimensionResource(DimenRes.padding_large))) {
            TipText(
                "1",
                "Test text",
                Modifier.fillMaxWidth(),
                backgroundColor = Color.LightGray,
                numberColor = Color.Black
            )
        }
    }

    val multilineTipTextPreview: @Composable () -> Unit = {
        Column(modifier = Modifier.padding(dimensionResource(DimenRes.padding_large))) {
            // The explicit line break forces two lines, so CenterVertically has visible height to
            // centre the number against.
            TipText(
                "1",
                "Test text with\nmultiline text",
                Modifier.fillMaxWidth(),
                backgroundColor = Color.LightGray,
                numberColor = Color.Black,
                verticalAlignment = Alignment.CenterVertically
            )
        }
    }

    /**
     * Kept as its own value so helpLinkTipTextPreview can pass it as the content slot. The click
     * handler is empty, so tapping "help" does nothing here.
     */
    val helpTipContent: @Composable () -> Unit = {
        TextWithClickableSubstring("This is tip with help", "help") {}
    }

    val helpLinkTipTextPreview: @Composable () -> Unit = {
        Column(modifier = Modifier.padding(dimensionResource(DimenRes.padding_large))) {
            // This overload takes the modifier first and a content slot instead of a plain string.
            // No numberColor is passed, so it keeps its default.
            TipText(
                Modifier.fillMaxWidth(),
                "1",
                backgroundColor = Color.LightGray,
                content = helpTipContent
            )
        }
    }

    /**
     * The same spacing sets both the start padding and the gap between tips. The end padding uses
     * the larger xlarge size.
     */
    val multipleTipsPreview: @Composable () -> Unit = {
        val spacing = dimensionResource(DimenRes.padding_normal)
        val endPadding = dimensionResource(DimenRes.padding_xlarge)
        Column(
            modifier = Modifier.padding(start = spacing, end = endPadding),
            verticalArrangement = Arrangement.spacedBy(spacing)
        ) {
            TipText(
                "1",
                "Test text",
                Modifier.fillMaxWidth(),
                backgroundColor = Color.LightGray,
                numberColor = Color.Black
            )
            TipText(
                "2",
                "Test tips",
                Modifier.fillMaxWidth(),
                backgroundColor = Color.LightGray,
                numberColor = Color.Black
            )
            TipText(
                "3",
                "Test tips",
                Modifier.fillMaxWidth(),
                backgroundColor = Color.LightGray,
                numberColor = Color.Black
            )
        }
    }

    /**
     * The title and button label come from string resources, while the intro and steps are
     * literals. The close action is empty.
     */
    val tipsScreenPreview: @Composable () -> Unit = {
        TipsScreenTemplate(
            TipsDetails(
                stringResource(GlobalStrings.global_diffuser_setup_tips),
                "If you aren\u2019t able to connect to your diffuser, take the following steps:",
                listOf(
                    "Plug your diffuser into a power source. If the blue lights do not start breathing, continue to step 2",
                    "If these steps do not work, please contact support",
                    "If these steps do not work, please contact support"
                )
            ),
            PrimaryButtonDetails(
                buttonDetails = ButtonDetails(stringResource(GlobalStrings.global_close), {})
            )
        )
    }
}
