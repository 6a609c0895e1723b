/*
 * Builds the auth home screen inside a constraint layout scope. A placeholder image and a looping
 * background video fill the screen first. A white-tinted logo, a scrolling title column, a filled
 * "get started" button and a "shop as guest" text button are then each placed through scope.s with
 * their own component reference and constraint block. Clicks go to ToAuthMethodsClick and
 * ShopAsGuestClick, which get the view model, the screen event and the button label. After each
 * successful composition a SideEffect turns the scope's constraint set into a
 * ConstraintSetSnapshot and stores it in the start and end states or sends it on the channel.
 */
package com.daldevio.auth.home

import android.net.Uri

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.baseui.utility.video.LoopingVideoPlayer
import com.daldevio.designsystem.components.ButtonSize
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.PuraButtonDefaults
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.theme.ITCGaramondStdLtCond
import com.daldevio.designsystem.utility.fontDimenResource
import com.daldevio.designsystem.utility.getNonScaledSp

import kotlinx.coroutines.channels.Channel

import com.daldevio.auth.R.dimen as AuthDimenRes
import unnamed.AuthDrawableRes
import unnamed.AuthHomeButtonContents
import unnamed.AuthRawRes
import com.daldevio.auth.R.string as AuthStringResources
import com.daldevio.auth.R.color as ColorRes
import unnamed.ConstraintSetSnapshot
import com.daldevio.auth.R.dimen as DimenRes
import com.daldevio.auth.R.drawable as LogoDrawableRes

/**
 * contentTracker and compositionSource are written at the start of every composition, and start,
 * end and channel receive constraint snapshots after it, so one instance must keep the same state
 * objects across recompositions.
 */
private class ConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSetSnapshot>,

    private val start: MutableState<ConstraintSetSnapshot?>,

    private val end: MutableState<ConstraintSetSnapshot?>,
    private val logoTitleMargin: Float,
    private val contentPadding: PaddingValues,
    private val authHomeViewModel: AuthHomeViewModel,
    private val screenEvent: DefaultScreenViewedEvent,
    private val onNavigationCommand: (Any) -> Unit
) {

    @Composable
    operator fun invoke() {
        // This write happens on every invocation, before any child is emitted.
        val changedIds = this.contentTracker
        changedIds.value = Unit
        val compositionSource1 = this.compositionSource
        // The source moves only from Unknown to Content; any other value already set is left as it
        // is.
        if (compositionSource1.value === CompositionSource.Unknown) {
            compositionSource1.value = CompositionSource.Content
        }
        val scope = this.scope
        // Called on scope before the component references are taken from scope.u() below.
        scope.q()
        val modifier = Modifier


        // Emitted before the video player, so the player draws over it; the same drawable id is
        // also handed to the player.
        Image(
            painter = painterResource(
                id = AuthDrawableRes.ic_auth_home_placeholder,
            ),
            contentDescription = stringResource(
                id = AuthStringResources.screen_auth_home_placeholder_img_desc,
            ),
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds,
        )
        // The Uri uses the android.resource scheme with the raw resource's numeric id, in decimal
        // text, as its path.
        LoopingVideoPlayer(
            Modifier.fillMaxSize(),
            Uri.Builder().scheme("android.resource")
                .path(AuthRawRes.auth_home_bg.toString()).build(),
            AuthDrawableRes.ic_auth_home_placeholder,
        )
        // Four references, used in order for the logo, the title column, the get-started button
        // and the shop-as-guest button.
        val constrainScope = scope.u()
        val component1 = constrainScope.a()
        val component2 = constrainScope.i()
        val component3 = constrainScope.j()
        val component4 = constrainScope.k()

        // All three calls take the same 0.064 fraction; y1 feeds only the logo constraint, while
        // x1 and x2 go to the column and both buttons.
        val y1 = scope.i(0.064f)

        val x1 = scope.f(0.064f)

        val x2 = scope.h(0.064f)

        // The title size and, further down, the title line height both pass through getNonScaledSp
        // before use.
        val auth_title_text_size = fontDimenResource(AuthDimenRes.auth_title_text_size)

        // One span style covers both title lines, so they share colour, size and font family.
        val spanStyle = SpanStyle(
            color = colorResource(ColorRes.white),
            fontSize = getNonScaledSp(auth_title_text_size),
            fontFamily = ITCGaramondStdLtCond,
        )


        // The unmodified Modifier is the base, joined to component1 and a logo constraint built
        // from y1 and logoTitleMargin.
        val layoutId =
            scope.s(modifier, component1, LogoTitleConstraint(y1, logoTitleMargin))

        // The logo reuses the placeholder image's content description string.
        Image(
            painter = painterResource(
                id = LogoDrawableRes.ic_pura_logo,
            ),
            contentDescription = stringResource(
                id = AuthStringResources.screen_auth_home_placeholder_img_desc,
            ),
            modifier = layoutId,
            contentScale = ContentScale.Fit,
            colorFilter = ColorFilter.tint(Color.White),
        )

        // The top inset is chained after the modifier returned by scope.s, so it pads the column's
        // content within its constrained area.
        val topPadding = contentPadding.calculateTopPadding()

        // Its constraint block receives both horizontal values plus the logo and get-started
        // references; Arrangement.Bottom pushes the title to the bottom of the column.
        Column(
            modifier = scope.s(
                Modifier.verticalScroll(
                    state = rememberScrollState(), enabled = true, flingBehavior = null,
                ),
                component2,
                ButtonConstraintsBlock(x2, x1, component1, component3),
            ).padding(
                top = topPadding,
            ),
            verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.Start,
        ) {

            // The two title lines are appended with no separator, so any line break has to come
            // from the string resources themselves.
            Text(
                text = buildAnnotatedString(
                    builder = {
                        withStyle(
                            style = spanStyle,
                            block = {

                                append(
                                    stringResource(
                                        id = AuthStringResources.auth_screen_title_line_one,
                                    )
                                )
                                append(
                                    stringResource(
                                        id = AuthStringResources.auth_screen_title_line_two,
                                    )
                                )
                            },
                        )
                    },
                ),
                textAlign = TextAlign.Start,
                style = LocalTextStyle.current.merge(
                    other = TextStyle(
                        lineHeight = getNonScaledSp(
                            fontDimenResource(
                                AuthDimenRes.auth_title_line_height,
                            )
                        )
                    ),
                ),
            )
        }

        // The visible label goes to the click handler, while the separate description is set as
        // the button's accessibility text.
        val getStartedText = stringResource(
            id = AuthStringResources.auth_home_get_started_btn,
        )
        val getStartedDescription = stringResource(
            id = AuthStringResources.cd_get_started_btn,
        )

        val filledButtonColors = PuraButtonDefaults.filledButtonColors(
            colorResource(
                id = ColorRes.white,
            ),
        )

        val medium = ButtonSize.Medium()

        // The click handler gets the navigation callback; the shop-as-guest handler below does
        // not.
        FilledButton(
            onClick = ToAuthMethodsClick(
                authHomeViewModel = authHomeViewModel,
                screenEvent = screenEvent,
                getStartedBtnTxt = getStartedText,
                onNavigationCommand = onNavigationCommand
            ),
            modifier = scope.s(
                modifier,
                component3,
                LinkedConstraintsBlock(x2, x1, component4),
            ).padding(
                top = dimensionResource(
                    id = DimenRes.padding_normal,
                ),
                bottom = dimensionResource(
                    id = DimenRes.padding_normal,
                ),
            ).semantics(
                mergeDescendants = false,
                properties = ContentDescriptionSemantics(contentDescription = getStartedDescription),
            ),
            size = medium,
            colors = filledButtonColors,
            content = AuthHomeButtonContents.getStartedButtonContent(),
        )

        val shopAsGuestText = stringResource(
            id = AuthStringResources.shop_as_guest,
        )
        val shopAsGuestDescription = stringResource(
            id = AuthStringResources.cd_shop_as_guest_btn,
        )

        // The bottom inset is added only to the last button, on top of padding_40, so a 16dp inset
        // and a 40dp resource would give 56dp.
        val bottomPadding = contentPadding.calculateBottomPadding()

        // Unlike the get-started button, this one passes true to ButtonSize.Medium and gives no
        // button colours.
        TextButton(


            onClick = ShopAsGuestClick(
                authHomeViewModel = authHomeViewModel,
                screenEvent = screenEvent,
                shopAsGuestButtonText = shopAsGuestText
            ),

            modifier = scope.s(
                modifier,
                component4,
                CenteredConstraintsBlock(x2, x1),
            ).padding(
                bottom = dimensionResource(
                    id = DimenRes.padding_40,
                ) + bottomPadding,
            ).semantics(
                mergeDescendants = false,
                properties = DescriptionSemantics(contentDescription = shopAsGuestDescription),
            ),
            size = ButtonSize.Medium(true),
            content = AuthHomeButtonContents.shopAsGuestButtonContent(),
        )
        // The first pass seeds both states; later passes hand the new constraint set to the channel.
        SideEffect {

            // A fresh clone is taken on every pass, so the stored or sent snapshot is not affected
            // by later changes to the scope's set.
            val clone = scope.o().clone()
            // If either state is still null, both are overwritten rather than sending anything.
            if (
                start.value != null
                && end.value != null
            ) {
                // trySend does not suspend, and its result is not checked, so a snapshot the
                // channel cannot accept is dropped.
                channel.trySend(ConstraintSetSnapshot(clone))
                return@SideEffect
            }
            // Start and end hold the same snapshot object after the first pass.
            val snapshot = ConstraintSetSnapshot(clone)
            start.value = snapshot
            end.value = snapshot
        }
    }
}
