/*
 * Renders a past-referrals screen that switches on a three-value loading state: a progress
 * placeholder while loading, a scrollable list of referral emails with their status while showing
 * content, or an error panel with a retry button. The caller supplies the state, the data and a
 * reload callback; both a pull-to-refresh gesture and the retry button call that reload callback.
 * The content list is built from a shared two-column row composable, which also shows the
 * total-earned line, followed by a fixed block of redeem instructions.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Text
import com.daldevio.base.R
import com.daldevio.datasources.entity.PastReferralStatus
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.theme.PuraTheme
import java.util.Locale

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PastReferralsScreen(
    uiState: LoadingState,
    data: PastReferralsData?,
    onReloadReferralData: () -> Unit,
) {
    // Keyed on the callback, so the wrapper lambda keeps the same identity across recompositions
    // and is rebuilt only when the caller passes a different callback.
    val onReloadStable = remember(onReloadReferralData) {
        { onReloadReferralData.invoke() }
    }

    // Refreshing is fixed at false here; the spinning state of the indicator comes only from the
    // refreshing argument given to PullRefreshIndicator below.
    val pullToRefreshState = rememberPullRefreshState(
        refreshing = false,
        onRefresh = onReloadStable
    )
    Box(
        modifier = Modifier
            .pullRefresh(pullToRefreshState),
    ) {
        // The branches cover every value this code handles, and only one of them is emitted per
        // composition, so the indicator below is the only element that stays on screen across
        // states.
        when (uiState) {
            LoadingState.LOADING -> ProgressPlaceholder(
                modifier = Modifier.fillMaxSize(),
                thicknessRes = R.dimen.progress_bar_thickness_medium,
                sizeRes = R.dimen.progress_bar_size_xxsmall
            )
            // The content is also given the pull-refresh modifier, so the drag gesture is handled
            // both on this subtree and on the enclosing Box.
            LoadingState.CONTENT -> PastReferralsContent(
                data = data,
                modifier = Modifier
                    .pullRefresh(pullToRefreshState)
            )
            LoadingState.ERROR -> PastReferralsErrorState(
                onRetry = onReloadReferralData,
                modifier = Modifier.fillMaxSize()
            )
        }
        // Declared after the state content so it is drawn on top of it; it spins exactly while
        // uiState is LOADING.
        PullRefreshIndicator(
            refreshing = uiState == LoadingState.LOADING,
            state = pullToRefreshState,
            modifier = Modifier.align(Alignment.TopCenter),
            backgroundColor = PuraTheme.colors.background,
            contentColor = PuraTheme.colors.button,
        )
    }
}

@Composable
fun PastReferralsContent(
    data: PastReferralsData?,
    modifier: Modifier = Modifier,
) {
    // The vertical scroll makes the content a nested-scroll source, which is how a downward drag
    // past the top reaches the pullRefresh handlers above.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .background(colorResource(R.color.global_bg_back))
    ) {
        // True when data is null or its referrals are null or empty; in that case the empty-state
        // section replaces the list, but the total row and redeem section below still render.
        if (data?.referrals.isNullOrEmpty()) {
            NoPastReferralsSection()
        } else {
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))

            Column(
                modifier = Modifier
                    .background(Color.Transparent)
            ) {
                // The non-null assertion holds because this branch runs only when data?.referrals was
                // neither null nor empty.
                data!!.referrals.forEach { referralPage ->
                    val statusText = when (referralPage.status) {
                        PastReferralStatus.SENT -> stringResource(R.string.fragment_refer_friend_past_referrals_sent)
                        PastReferralStatus.PENDING -> stringResource(R.string.fragment_refer_friend_past_referrals_pending)
                        PastReferralStatus.SUCCESS -> stringResource(R.string.fragment_refer_friend_past_referrals_success)
                    }
                    ReferralItemRow(
                        leftText = referralPage.email,
                        rightText = statusText
                    )
                    // A 1 dp gray divider follows every row, including the last one.
                    Spacer(
                        modifier = Modifier
                            .background(Color.Gray)
                            .fillMaxWidth()
                            .height(1.dp)
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

        // Upper-cased with Locale.ROOT so the label does not change with device locale rules. The
        // amount falls back to "$0.00" when data or its rewardAmount is null. The shadow modifier
        // is applied before the row's own padding, so it covers the whole padded row.
        ReferralItemRow(
            leftText = stringResource(R.string.fragment_refer_friend_past_referrals_total_earned).uppercase(Locale.ROOT),
            rightText = data?.rewardAmount ?: "$0.00",
            modifier = Modifier.shadow(PuraTheme.globalDimens.elevation4),
        )

        // This section emits a Spacer and a Column with no wrapper, so both become direct children
        // of this scrolling Column.
        RedeemRewardsSection()
    }
}

@Composable
fun PastReferralsErrorState(
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Uses the caller's modifier, which from the screen is fillMaxSize, so the weighted inner
    // Column has a bounded height to share out.
    Column(
        modifier = modifier
            .padding(PuraTheme.globalDimens.paddingLarge)
    ) {
        // weight(1f) gives this block all the height the button does not use, so the message stays
        // centred in that space and the retry button sits at the bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null content description marks the warning icon as decorative for accessibility
            // services.
            Image(
                painter = painterResource(R.drawable.ic_warning_outlined),
                contentDescription = null,
                modifier = Modifier
                    .size(dimensionResource(R.dimen.past_referrals_empty_image_size)),
                colorFilter = ColorFilter.tint(PuraTheme.colors.button)
            )

            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingMedium))

            Text(
                text = stringResource(R.string.error_something_went_wrong),
                style = PuraTheme.typography.headerSmall,
            )

            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

            Text(
                text = stringResource(R.string.fragment_refer_friend_referrals_error_failed_to_fetch_referrals),
                style = PuraTheme.typography.body.copy(
                    color = PuraTheme.colors.textSecondary
                ),
                textAlign = TextAlign.Center
            )
        }

        // Calls the caller's callback directly, the same one that pull-to-refresh runs through its
        // remembered wrapper.
        FilledButton(
            onClick = onRetry,
            modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingLarge),
            content = {
                Text(text = stringResource(R.string.retry))
            }
        )
    }
}

@Composable
fun NoPastReferralsSection() {
    Column(
        modifier = Modifier
            .padding(vertical = PuraTheme.globalDimens.paddingXxlarge)
            .padding(horizontal = PuraTheme.globalDimens.paddingMedium),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // aspectRatio(1.3F) sets height to width divided by 1.3; for example, a width of 260 dp
        // gives a height of 200 dp.
        Image(
            imageVector = ImageVector.vectorResource(R.drawable.ic_empty_referrals),
            contentDescription = stringResource(R.string.cd_empty_shopping_cart_image),
            modifier = Modifier
                .aspectRatio(1.3F),
            colorFilter = ColorFilter.tint(Color.Black)
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingMedium))

        Text(
            text = stringResource(R.string.fragment_refer_friend_past_referrals_empty_title),
            style = PuraTheme.typography.headerSmall,
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

        Text(
            text = stringResource(R.string.fragment_refer_friend_past_referrals_empty_message),
            style = PuraTheme.typography.body,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun RedeemRewardsSection() {
    // This Spacer sits outside the Column below, so it adds space in the caller's layout before
    // the padded text block.
    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
    Column(
        modifier = Modifier
            .padding(vertical = PuraTheme.globalDimens.paddingSmall)
            .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
    ) {
        Text(
            text = stringResource(R.string.fragment_refer_friend_past_referrals_how_to_redeem),
            modifier = Modifier.fillMaxWidth(),
            style = PuraTheme.typography.bodyLarge
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
        Text(
            text = stringResource(R.string.fragment_refer_friend_past_referrals_how_to_redeem_description),
            modifier = Modifier.fillMaxWidth(),
            style = PuraTheme.typography.body
        )
    }
}
@Composable
fun ReferralItemRow(
    leftText: String,
    rightText: String,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first in the chain, so the caller's modifiers wrap the row's own
    // padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.Transparent)
            .padding(vertical = PuraTheme.globalDimens.paddingSmall)
            .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
    ) {
        // Takes 60% of the row's width inside its padding, so long emails wrap instead of pushing
        // into the status column; for example, a 300 dp inner width gives 180 dp here.
        Text(
            text = leftText,
            modifier = Modifier.fillMaxWidth(.6f),
            style = PuraTheme.typography.body,
        )
        Spacer(
            modifier = Modifier
                .weight(1f)
                .width(PuraTheme.globalDimens.paddingSmall)
        )
        // Fills the width still available after the earlier children, and end alignment puts the
        // status text flush against the right padding.
        Text(
            text = rightText,
            modifier = Modifier.fillMaxWidth(),
            color = Color.DarkGray,
            style = PuraTheme.typography.body,
            textAlign = TextAlign.End
        )
    }
}
