package com.daldevio.designsystem.components.topbar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.constraintlayout.compose.ConstraintLayout

import com.daldevio.designsystem.components.ButtonSize
import com.daldevio.designsystem.components.ProgressPlaceholderSmallNoFullScreen
import com.daldevio.designsystem.components.PuraButtonDefaults
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.rememberClickDebouncer

import unnamed.Dimens

@Composable
fun TopNavigationBarWithTextButtonsAndProgressIndicator(
    modifier: Modifier = Modifier,
    leftButtonDetails: ButtonDetails? = null,
    rightButtonDetails: ButtonDetails? = null,
    buttonSize: ButtonSize = ButtonSize.Small(true),
    isShowProgressIndicator: Boolean = false,
    navBarTitleText: String = "",
    navBarTitleTextStyle: TextStyle = PuraTheme.typography.toolbar,
    navBarTitleTextColor: Color = PuraTheme.colors.onSurface,
) {
    // Both buttons route their clicks through this one debouncer instance, so whatever throttling
    // it applies spans the left and right buttons together rather than each separately.
    val clickDebouncer = rememberClickDebouncer()

    ConstraintLayout(
        modifier =
            modifier.fillMaxWidth()
    ) {
        val (leftButton, navBarTitle, rightButton) = createRefs()
        // The guidelines inset the buttons by 2.5% of the bar width, e.g. a 400dp-wide bar puts
        // each button 10dp from its edge.
        val guidelineEnd = createGuidelineFromEnd(.025f)
        val guidelineStart = createGuidelineFromStart(.025f)
        val navBarTitleMargin = dimensionResource(id = Dimens.padding_xxlarge)

        // The progress indicator and the right button share the same slot
        val rightSlotModifier =
            Modifier
                .constrainAs(rightButton) {
                    end.linkTo(guidelineEnd)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                }

        if (leftButtonDetails != null) {
            // Read once so the button's enabled state and the half-alpha tint of its icon and
            // label always agree.
            val enabled = leftButtonDetails.isEnabled
            TextButton(
                modifier =
                    Modifier
                        .constrainAs(leftButton) {
                            start.linkTo(guidelineStart)
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                        },
                onClick = {
                    clickDebouncer.click {
                        leftButtonDetails.onClick()
                    }
                },
                buttonSize = buttonSize,
                horizontalPadding = PuraTheme.globalDimens.paddingNone,
                paddingValues =
                    PaddingValues(
                        bottom = PuraTheme.globalDimens.paddingSmall
                    ),
                colors = PuraButtonDefaults.textButtonColors(),
                isEnabled = enabled
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingXSmall)
                ) {
                    // On the left the icon comes before the label; the right button mirrors this
                    // with the label first.
                    leftButtonDetails.imageVector?.let {
                        Icon(
                            imageVector = it,
                            tint =
                                if (enabled) {
                                    PuraTheme.colors.primaryVariant
                                } else {
                                    PuraTheme.colors.primaryVariant.copy(alpha = .5f)
                                },
                            contentDescription = leftButtonDetails.content
                        )
                    }
                    // An empty label is skipped, which allows an icon-only button when imageVector
                    // is set.
                    if (leftButtonDetails.content.isNotEmpty()) {
                        Text(
                            text = leftButtonDetails.content,
                            color =
                                if (enabled) {
                                    PuraTheme.colors.primaryVariant
                                } else {
                                    PuraTheme.colors.primaryVariant.copy(alpha = .5f)
                                },
                            style =
                                PuraTheme.typography.body.copy(
                                    fontWeight = FontWeight.W500
                                )
                        )
                    }
                }
            }
        }
        // An empty title, the default, composes no title Text at all, leaving only the buttons.
        if (navBarTitleText.isNotEmpty()) {
            Text(
                modifier =
                    Modifier
                        .constrainAs(navBarTitle) {
                            // The title is linked to the parent edges with equal margins, not to
                            // the buttons, so it stays centred whether or not either button is
                            // present; navBarTitleMargin on each side reserves room for them.
                            start.linkTo(parent.start, margin = navBarTitleMargin)
                            end.linkTo(parent.end, margin = navBarTitleMargin)
                            top.linkTo(parent.top)
                            bottom.linkTo(parent.bottom)
                        }
                        .padding(
                            PaddingValues(
                                horizontal = dimensionResource(id = Dimens.padding_normal),
                                vertical = dimensionResource(id = Dimens.padding_normal)
                            )
                        ),
                text = navBarTitleText,
                textAlign = TextAlign.Center,
                style = navBarTitleTextStyle.copy(color = navBarTitleTextColor),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // While loading, the indicator takes the right slot instead of the button, so the right
        // button is not composed and its click cannot fire until this flag is false.
        if (isShowProgressIndicator) {
            ProgressPlaceholderSmallNoFullScreen(
                modifier = rightSlotModifier
            )
        } else {
            // With no progress indicator and no rightButtonDetails, the right slot is simply left
            // empty.
            if (rightButtonDetails != null) {
                val enabled = rightButtonDetails.isEnabled
                TextButton(
                    modifier = rightSlotModifier,
                    onClick = {
                        clickDebouncer.click {
                            rightButtonDetails.onClick()
                        }
                    },
                    buttonSize = buttonSize,
                    horizontalPadding = PuraTheme.globalDimens.paddingNone,
                    paddingValues =
                        PaddingValues(
                            bottom = PuraTheme.globalDimens.paddingSmall
                        ),
                    colors = PuraButtonDefaults.textButtonColors(),
                    isEnabled = enabled
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingXSmall)
                    ) {
                        if (rightButtonDetails.content.isNotEmpty()) {
                            Text(
                                text = rightButtonDetails.content,
                                color =
                                    if (enabled) {
                                        PuraTheme.colors.primaryVariant
                                    } else {
                                        PuraTheme.colors.primaryVariant.copy(alpha = .5f)
                                    },
                                style =
                                    PuraTheme.typography.body.copy(
                                        fontWeight = FontWeight.W500
                                    )
                            )
                        }
                        // The icon trails the label here, mirroring the left button's order.
                        rightButtonDetails.imageVector?.let {
                            Icon(
                                imageVector = it,
                                tint =
                                    if (enabled) {
                                        PuraTheme.colors.primaryVariant
                                    } else {
                                        PuraTheme.colors.primaryVariant.copy(alpha = .5f)
                                    },
                                contentDescription = rightButtonDetails.content
                            )
                        }
                    }
                }
            }
        }
    }
}
