/*
 * Shows an empty diffuser list with a set-up button and a shop button, in one of two layouts
 * chosen by a remote feature flag. EmptyDiffuserListScreen reads the flag and builds tap handlers
 * that log an analytics event before calling the caller's callback. It passes these handlers and
 * the flag to EmptyDiffuserListContent, which only lays out the UI and knows nothing of analytics.
 * With the flag on, a full-width image is drawn under a column whose tall top spacer pushes the
 * buttons down. With the flag off, the image sits inline in the column above the buttons, on a
 * colored background.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.DiffusersScreenEvent
import com.daldevio.base.analytics.SetUpDiffuserTapped
import com.daldevio.base.analytics.ShopDiffusersTapped
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.designsystem.components.ButtonSize
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.theme.PuraTheme

/** Wraps both clicks so that their tap events are logged under DIFFUSER_LIST_V2. */
@Composable
fun EmptyDiffuserListScreen(
    onSetupDiffuserClick: () -> Unit,
    onShopDiffusersClick: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
) {
    // One event context is built here and shared by both tap events, so set-up and shop taps
    // report the same flow.
    val setupEvent = DiffusersScreenEvent(
        AnalyticsAppFlow.DIFFUSER_LIST_V2,
    )
    // The flag is read here and passed down as a plain Boolean, so the content composable never
    // reads FeatureFlags itself.
    val useNewLandingPage = FeatureFlags.Remote.useNewEmptyDiffusersLandingPage
    // Each handler logs its event first and then calls the caller's callback, so the event is
    // logged on every tap before any action the callback takes.
    val onSetupTapped = {
        logEvent(SetUpDiffuserTapped(setupEvent))
        onSetupDiffuserClick()
    }
    val onShopTapped = {
        logEvent(ShopDiffusersTapped(setupEvent))
        onShopDiffusersClick()
    }
    EmptyDiffuserListContent(
        useNewLandingPage = useNewLandingPage,
        onSetupDiffuserClick = onSetupTapped,
        onShopDiffusersClick = onShopTapped,
    )
}

@Suppress("LongMethod")
@Composable
fun EmptyDiffuserListContent(
    useNewLandingPage: Boolean,
    onSetupDiffuserClick: () -> Unit,
    onShopDiffusersClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .run {
                // Only the old layout paints the empty-state background color. The new layout adds
                // no background to the Box.
                if (useNewLandingPage) {
                    fillMaxSize()
                } else {
                    // The background comes before fillMaxSize in the chain, yet it still covers
                    // the full box, because it is drawn at the size the later modifier measures.
                    background(color = colorResource(R.color.empty_state_background_color))
                        .fillMaxSize()
                }
            },
    ) {
        // Box draws its children in order, so this image goes down first and the button Column is
        // drawn on top of it.
        if (useNewLandingPage) {
            Image(
                painter = painterResource(R.drawable.ic_2024_diffusers_group),
                contentDescription = stringResource(R.string.cd_empty_diffuser_list_image),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        bottom = dimensionResource(R.dimen.empty_diffuser_list_image_bottom_offset),
                    ),
                alignment = Alignment.Center,
                contentScale = ContentScale.FillWidth,
            )
        }

        Column(
            Modifier
                .fillMaxSize()
                .padding(
                    top = PuraTheme.globalDimens.paddingLarge,
                )
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (useNewLandingPage) {
                // With Arrangement.Center the spacer and buttons are centred as one block, so the
                // buttons end up below the middle. For example, a screen height of 800dp gives a
                // spacer of 800 / 2.2 ≈ 363.6dp.
                Spacer(
                    modifier = Modifier.height(LocalConfiguration.current.screenHeightDp.dp / 2.2f),
                )
            } else {
                // In the old layout the image is part of the column and is centred together with
                // the buttons, not drawn behind them.
                Image(
                    painter = painterResource(R.drawable.ic_group_diffusers_v4),
                    contentDescription = stringResource(R.string.cd_empty_diffuser_list_image),
                    modifier = Modifier
                        .padding(horizontal = PuraTheme.globalDimens.paddingNormal)
                        .padding(
                            bottom = dimensionResource(R.dimen.empty_diffuser_list_image_bottom_offset),
                        )
                        .fillMaxWidth(),
                    alignment = Alignment.BottomCenter,
                    contentScale = ContentScale.FillWidth,
                )
            }

            // stringResource is a composable call, so the text is read here, outside the semantics
            // lambda.
            val setUpDescription = stringResource(R.string.cd_set_up_diffuser_button)
            FilledButton(
                onClick = onSetupDiffuserClick,
                modifier = Modifier
                    .semantics {
                        // Screen readers get this description for the button node instead of only
                        // its visible label.
                        contentDescription = setUpDescription
                    },
                size = ButtonSize.Medium(),
            ) {
                Text(text = stringResource(R.string.set_up_diffuser))
            }

            Spacer(
                modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal),
            )

            val shopDescription = stringResource(R.string.cd_shop_diffusers_button)
            // unbounded = true lets the button measure wider than the padded column allows when
            // its label needs more room.
            OutlinedButton(
                onClick = onShopDiffusersClick,
                modifier = Modifier
                    .wrapContentWidth(unbounded = true)
                    .semantics {
                        contentDescription = shopDescription
                    },
            ) {
                Text(text = stringResource(R.string.shop_diffusers))
            }
        }
    }
}
