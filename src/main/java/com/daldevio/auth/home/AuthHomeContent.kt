/*
 * Declares the auth home screen inside a ConstraintLayout scope: a full-size placeholder image and
 * looping background video, then a tinted logo, a scrollable title, a get-started button and a
 * shop-as-guest button, each tied to guidelines or to another item's reference. Clicks go to the
 * view model first, then to the analytics event, and the get-started click also sends a navigation
 * command. The scope's helpers hash is compared before and after declaring children, and a change
 * is reported after composition.
 */
package com.daldevio.auth.home

import android.content.ContentResolver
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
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
import com.daldevio.auth.R.dimen as AuthDimenRes
import unnamed.AuthHomeButtonContents
import com.daldevio.auth.R.color as ColorRes
import com.daldevio.auth.R.dimen as DimenRes
import unnamed.DrawableRes
import com.daldevio.auth.R.drawable as LogoDrawableRes
import unnamed.RawRes
import com.daldevio.auth.R.string as StringRes

internal class AuthHomeContent(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val logoTitleMargin: Dp,
    private val contentPadding: PaddingValues,
    private val authHomeViewModel: AuthHomeViewModel,
    private val screenEvent: DefaultScreenViewedEvent,
    private val onNavigationCommand: (Any) -> Unit
) {
    @Composable
    operator fun invoke() {
        // Written at the start of every run of this content, before any child is declared, so
        // readers of contentTracker can observe that the content was recomposed.
        contentTracker.value = Unit
        with(scope) {
            // The hash is captured before reset() starts a fresh declaration pass, so the
            // comparison at the end is between the previous helpers and the ones declared below.
            val previousHelpersHashCode = helpersHashCode
            reset()

            // The raw video's numeric id is turned to text and used as the path; no authority is
            // set, so the URI holds only the scheme and that id.
            val playerUri = Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .path(RawRes.auth_home_bg.toString())
                .build()

            // img_placeholder
            Image(
                painter = painterResource(DrawableRes.ic_auth_home_placeholder),
                contentDescription = stringResource(StringRes.screen_auth_home_placeholder_img_desc),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )

            // Background video for auth home screen
            LoopingVideoPlayer(
                modifier = Modifier.fillMaxSize(),
                videoUri = playerUri,
                thumbnailRes = DrawableRes.ic_auth_home_placeholder
            )

            // Reference anchors/guides from the constraints DSL.
            val (bottomAnchorText, centerHorizontalText, columnConstrainStart,
                columnConstrainBottom) = u()
            // Going by the constrainAs calls below, bottomAnchorText is the logo's reference,
            // centerHorizontalText the title column's, columnConstrainStart the get-started
            // button's and columnConstrainBottom the guest button's; the title links to the
            // get-started button, which links to the guest button, which uses only guidelines.
            val startGuideline = i(0.064f)
            // All three references come from i, f and h with the same 0.064f value; startGuideline
            // is used only by the logo, the other two by the title and both buttons.
            val topGuideline = f(0.064F)
            val endGuideline = h(0.064f)

            // Both title lines share this single span, so colour, size and typeface match; the
            // size comes from a font dimension passed through getNonScaledSp rather than a literal
            // sp value.
            val screenTitleSpanStyle = SpanStyle(
                color = colorResource(ColorRes.white),
                fontSize = getNonScaledSp(fontDimenResource(id = AuthDimenRes.auth_title_text_size)),
                fontFamily = ITCGaramondStdLtCond
            )

            // img pura logo
            Image(
                painter = painterResource(LogoDrawableRes.ic_pura_logo),
                contentDescription = stringResource(StringRes.screen_auth_home_placeholder_img_desc),
                modifier = Modifier.constrainAs(bottomAnchorText, LogoTitleConstraint(startGuideline, logoTitleMargin)),
                contentScale = ContentScale.Fit,
                colorFilter = ColorFilter.tint(Color.White)
            )

            // Remembered so the title's scroll position survives recomposition; padding comes
            // after verticalScroll in the chain, so the top content padding scrolls with the
            // title.
            val topAnchorsScrollState = rememberScrollState()
            // Scrollable container for the screen title
            Column(
                modifier = Modifier
                    .verticalScroll(topAnchorsScrollState)
                    .constrainAs(
                        centerHorizontalText,
                        ButtonConstraintsBlock(leftAnchor = endGuideline, topAnchor = topGuideline, startAnchor = bottomAnchorText, endAnchor = columnConstrainStart)
                    )
                    .padding(top = contentPadding.calculateTopPadding()),
                verticalArrangement = Arrangement.Bottom
            ) {
                // Screen title
                Text(
                    text = buildAnnotatedString {
                        // The two lines are appended with no separator, so any line break between
                        // them must come from the string resources themselves.
                        withStyle(screenTitleSpanStyle) {
                            append(stringResource(StringRes.auth_screen_title_line_one))
                            append(stringResource(StringRes.auth_screen_title_line_two))
                        }
                    },
                    style = LocalTextStyle.current.merge(
                        TextStyle(
                            lineHeight = getNonScaledSp(
                                fontDimenResource(id = AuthDimenRes.auth_title_line_height)
                            )
                        )
                    ),
                    textAlign = TextAlign.Start
                )
            }

            // stringResource is composable and cannot be called inside onClick, so both strings
            // are resolved here; the visible label goes to analytics and the navigation command,
            // while the cd_ string only becomes the accessibility content description.
            val getStartedContentDesc: String = stringResource(StringRes.auth_home_get_started_btn)
            val getStartedActualContentDesc: String = stringResource(StringRes.cd_get_started_btn)
            // On click the view model is told first, then the analytics event, then
            // onNavigationCommand receives the label string; padding_normal is added above and
            // below the button.
            FilledButton(
                onClick = {
                    authHomeViewModel.onAuthMethodsNavigationClick()
                    screenEvent.onAction(getStartedContentDesc)
                    onNavigationCommand.invoke(getStartedContentDesc)
                },
                modifier = Modifier.constrainAs(
                    columnConstrainStart, LinkedConstraintsBlock(
                        startAnchor = endGuideline, topAnchor = topGuideline, endAnchor = columnConstrainBottom
                    )
                )
                    .padding(
                        top = dimensionResource(id = DimenRes.padding_normal),
                        bottom = dimensionResource(id = DimenRes.padding_normal)
                    )
                    .semantics { contentDescription = getStartedActualContentDesc },
                size = ButtonSize.Medium(),
                colors = PuraButtonDefaults.filledButtonColors(
                    containerColor = colorResource(ColorRes.white)
                ),
                content = AuthHomeButtonContents.getStartedButtonContent
            )

            // Resolved during composition for the same reason as the get-started strings; the
            // guest click reaches the view model and analytics only and sends no navigation
            // command.
            val shopAsGuestString = stringResource(StringRes.shop_as_guest)
            val shopAsGuestContentDescription = stringResource(StringRes.cd_shop_as_guest_btn)
            // Its bottom padding is padding_40 plus the caller's bottom content padding, so a 40dp
            // dimension with a 24dp bottom inset gives 64dp; it is constrained only to
            // endGuideline and topGuideline.
            TextButton(
                onClick = {
                    authHomeViewModel.onGuestShopClick()
                    screenEvent.onAction(shopAsGuestString)
                },
                modifier = Modifier
                    .constrainAs(
                        columnConstrainBottom, CenteredConstraintsBlock(
                            startAnchor = endGuideline, topAnchor = topGuideline
                        )
                    )
                    .padding(
                        bottom = dimensionResource(id = DimenRes.padding_40)
                                + contentPadding.calculateBottomPadding()
                    )
                    .semantics { contentDescription = shopAsGuestContentDescription },
                size = ButtonSize.Medium(true),
                content = AuthHomeButtonContents.shopAsGuestButtonContent
            )

            // SideEffect is registered only when the helpers hash changed in this pass;
            // onHelpersChanged then runs after the composition is applied, not while it is being
            // built.
            if (helpersHashCode != previousHelpersHashCode) {
                SideEffect(onHelpersChanged)
            }
        }
    }
}
