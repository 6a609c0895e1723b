/*
 * Builds a single-row banner: a tinted leading icon, a label with a tappable info icon, and a
 * trailing toggle switch, all placed with a ConstraintLayout. The banner holds no state of its
 * own. The caller passes the current toggle value and gets the requested new value through a
 * callback. The switch only changes when the caller recomposes the banner with the updated value.
 * One colour tints both icons and the label.
 */
package com.daldevio.designsystem.components.autoalternatefragrances

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.daldevio.designsystem.components.PuraSwitchNew
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.nonScaledSp
import com.daldevio.base.R

/**
 * Default values let callers leave the toggle off and keep theme-scaled text. When
 * isBannerTextSizeNonScale is true, the label uses the nonScaledSp variant of the same theme font
 * size.
 */
@Composable
fun AutoAlternateFragrancesBanner(
    onAutoAlternateFragranceInfoIconClicked: () -> Unit,
    bannerTextColor: Color,
    isBannerTextSizeNonScale: Boolean = false,
    modifier: Modifier = Modifier,
    onAutoAlternateFragrancesToggleClicked: (Boolean) -> Unit,
    isAutoAlternateFragrancesModeToggledOn: Boolean = false,
) {
    // The caller's modifier is applied first, then fillMaxWidth and wrapContentHeight. The
    // banner's height therefore follows its tallest child.
    ConstraintLayout(modifier = modifier
        .fillMaxWidth()
        .wrapContentHeight()) {
        // The three references are used only by the constrainAs blocks below to tie each child to
        // the parent or to its neighbours.
        val (auto_alternate_fragrances_icon, auto_alternate_fragrances_text, auto_alternate_fragrances_toggle_switch) = createRefs()
        Image(
            painter = painterResource(id = R.drawable.ic_auto_alternate_fragrances),
            contentDescription = stringResource(R.string.cd_auto_alternate_fragrances_image),
            modifier = Modifier
                .size(PuraTheme.globalDimens.smallIcon)
                .constrainAs(auto_alternate_fragrances_icon) {
                    // Linking both top and bottom to the parent centres the icon vertically at the
                    // start edge.
                    start.linkTo(parent.start)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                },
            colorFilter = ColorFilter.tint(bannerTextColor),
        )
        Row(
            modifier = Modifier.constrainAs(auto_alternate_fragrances_text) {
                // The label row is stretched between the icon's end and the switch's start. A
                // horizontalBias of 0 keeps a narrower row against the icon. With
                // preferredWrapContent, the row wraps its content but never exceeds that gap.
                start.linkTo(auto_alternate_fragrances_icon.end)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
                end.linkTo(auto_alternate_fragrances_toggle_switch.start)
                horizontalBias = 0f
                width = Dimension.preferredWrapContent
            },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // With fill set to false, weight only caps each child's width. For example, in a 220
            // dp row the label may take up to 200 dp and the info icon up to 20 dp, but each can
            // be smaller. A label that still doesn't fit is cut to two lines with an ellipsis.
            Text(
                text = stringResource(R.string.auto_alternate_fragrances_banner_text),
                modifier = Modifier
                    .weight(
                        weight = 2f,
                        fill = false,
                    )
                    .padding(start = PuraTheme.globalDimens.paddingSmall, end = PuraTheme.globalDimens.padding6),
                color = bannerTextColor,
                fontSize = if (isBannerTextSizeNonScale) PuraTheme.globalDimens.fontSizeBodySmall.nonScaledSp else PuraTheme.globalDimens.fontSizeBodySmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = PuraTheme.typography.bodySmall,
            )
            // Tapping the info icon calls the caller's callback directly. The icon is 16 dp inside
            // its weight cap.
            Image(
                painter = painterResource(id = R.drawable.ic_info),
                contentDescription = stringResource(R.string.cd_auto_alternate_fragrances_image),
                modifier = Modifier
                    .weight(
                        weight = 0.2f,
                        fill = false,
                    )
                    .size(PuraTheme.globalDimens.size16)
                    .clickable(onClick = onAutoAlternateFragranceInfoIconClicked),
                colorFilter = ColorFilter.tint(bannerTextColor),
            )
        }
        // Linked to the parent's end with a bias of 1, the switch sits at the trailing edge,
        // vertically centred. Its track and thumb sizes come from theme dimensions.
        PuraSwitchNew(
            checked = isAutoAlternateFragrancesModeToggledOn,
            // Every tap on the switch reports the switch's new state, the opposite of the current one.
            onCheckedChange = { onAutoAlternateFragrancesToggleClicked(!isAutoAlternateFragrancesModeToggledOn) },
            modifier = Modifier.constrainAs(auto_alternate_fragrances_toggle_switch) {
                end.linkTo(parent.end)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
                end.linkTo(parent.end)
                horizontalBias = 1f
                width = Dimension.preferredWrapContent
            },
            thumbSize = PuraTheme.globalDimens.autoAlternateFragrancesToggleSwitchThumbSize,
            trackHeight = PuraTheme.globalDimens.autoAlternateFragrancesToggleSwitchHeight,
            trackWidth = PuraTheme.globalDimens.autoAlternateFragrancesToggleSwitchWidth,
        )
    }
}
