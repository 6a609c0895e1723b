/*
 * Draws a full-size, centred placeholder showing a black-tinted offline icon above a centred
 * message, sized and styled from the theme's dimensions and typography. A preview renders it
 * inside the theme.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

@Composable
fun OfflinePlaceholder(modifier: Modifier = Modifier) {
    // Scroll is applied before padding, so the padding sits inside the scrollable content, and the
    // icon and text stay reachable when the screen is shorter than they are.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(PuraTheme.globalDimens.paddingNormal),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon is decorative, so it has no content description, and the tint makes it black.
        // Its bottom padding falls inside the fixed size, so it shrinks the drawn icon rather than
        // adding space below it.
        Image(
            painter = painterResource(id = R.drawable.ic_offline),
            contentDescription = null,
            modifier = Modifier
                .size(PuraTheme.globalDimens.placeholderOfflineIconSize)
                .padding(bottom = PuraTheme.globalDimens.paddingLarge),
            colorFilter = ColorFilter.tint(color = colorResource(id = R.color.pura_black))
        )
        // Centred text keeps wrapped lines aligned with the icon above.
        Text(
            text = stringResource(id = R.string.placeholder_offline),
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.bodyLarge
        )
    }
}

@Composable
@Preview(showBackground = true)
fun OfflinePlaceholderPreview() {
    // The theme wrapper provides the dimensions and typography that the placeholder reads.
    PuraTheme {
        OfflinePlaceholder()
    }
}
