package com.daldevio.designsystem.components.topbar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.constraintlayout.compose.ConstraintLayout
import com.daldevio.designsystem.components.BackButton
import com.daldevio.designsystem.components.CloseButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ClickDebouncer
import com.daldevio.designsystem.utility.rememberClickDebouncer
import unnamed.ColorRes

@Composable
fun TopNavigationTransparentBar(
    modifier: Modifier = Modifier,
    rightButton: (@Composable () -> Unit)? = null,
    onBackButtonClicked: (() -> Unit)? = null,
    useCloseInsteadOfBackButton: Boolean = false,
    onRightButtonClicked: (() -> Unit)? = null,
    tintColor: Color = PuraTheme.colors.onSurface,
    backgroundColor: Color = colorResource(ColorRes.white),
    transparent: Boolean = true
) {
    // All three buttons share this one debouncer instance, so every click in the bar passes
    // through the same executeIfAllowed gate.
    val debouncer = rememberClickDebouncer()

    // backgroundColor is used only when transparent is false. With the default transparent = true
    // it is ignored.
    val alphaValue = if (transparent.not()) backgroundColor else Color.Transparent
    val modifier = modifier
        .fillMaxWidth()
        .background(alphaValue)

    ConstraintLayout(modifier = modifier) {

        val (navIcon, avatarIcon, rightIcon) = createRefs()
        // The spans are fixed by position, not by the guideline names. The right slot runs from 2%
        // of the width after the start to the parent end. The back or close button runs from the
        // parent start to 2% before the end.
        val rightHitBox = createGuidelineFromStart(0.02f)
        val leftHitBox = createGuidelineFromEnd(0.02f)

        // Close and back are mutually exclusive. If onBackButtonClicked is null, neither is shown.
        if (useCloseInsteadOfBackButton) {
            onBackButtonClicked?.let {
                // Keyed on debouncer and callback, so a new wrapper is built only when one of them
                // changes.
                val onClick = remember(debouncer, it) {
                    DebouncedClickAction(debouncer, it)
                }

                CloseButton(
                    onClick,
                    modifier = Modifier.constrainAs(avatarIcon) {
                        start.linkTo(parent.start)
                        end.linkTo(leftHitBox)
                        centerVerticallyTo(parent)
                    },
                    tint = tintColor
                )
            }
        } else {
            onBackButtonClicked?.let {
                val onClick = remember(debouncer, it) {
                    DebouncedNavigationCallback(debouncer, it)
                }

                BackButton(
                    onClick,
                    modifier = Modifier.constrainAs(navIcon) {
                        end.linkTo(leftHitBox)
                        start.linkTo(parent.start)
                        centerVerticallyTo(parent)
                    },
                    tint = tintColor
                )
            }
        }

        // The right slot is only shown when both its content and its click handler are given
        rightButton?.let { button ->
            onRightButtonClicked?.let {
                val onClick = remember(debouncer, it) {
                    DebouncedClickAction(debouncer, it)
                }

                Column(
                    modifier = Modifier
                        .clickable(onClick = onClick)
                        .constrainAs(rightIcon) {
                            start.linkTo(rightHitBox)
                            end.linkTo(parent.end)
                            centerVerticallyTo(parent)
                        }.padding(end = PuraTheme.globalDimens.paddingNormal),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    button()
                }
            }
        }
    }
}

/**
 * Runs onClick only when the debouncer allows it.
 */
class DebouncedClickAction(
    private val clickDebouncer: ClickDebouncer,
    private val onClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        clickDebouncer.executeIfAllowed(onClick)
    }
}

class DebouncedNavigationCallback(
    private val clickDebouncer: ClickDebouncer,
    private val onClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        clickDebouncer.executeIfAllowed(onClick)
    }
}
