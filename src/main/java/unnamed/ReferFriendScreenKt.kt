/*
 * Builds a two-tab refer-a-friend screen. ReferFriendScreen collects three view-model state flows
 * and passes them, together with view-model callbacks, into ReferFriendContent. ReferFriendContent
 * shows a Scaffold holding two tab buttons, an underline indicator and a horizontal pager. The
 * layout comes from a ConstraintSet rebuilt from the pager's current page, so every page change,
 * by tap or swipe, moves the indicator through an animated constraint change. Sharing wraps the
 * referral code in a plain-text send intent shown through a chooser.
 */
package unnamed

import android.content.Context
import android.content.Intent
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintSet
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.ExperimentalMotionApi
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.InviteCodeCopied
import com.daldevio.baseui.utility.ViewModelMessageHandler
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.launch

@Composable
fun ReferFriendScreen(
    onBackButtonClick: () -> Unit,
    viewModel: ReferFriendViewModel
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer requests referral details on ON_CREATE. A standard lifecycle registry replays
    // the events up to its current state to a newly added observer, so the fetch also runs when
    // the owner is already created. It runs again whenever this effect restarts for a new
    // lifecycleOwner.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_CREATE) {
                viewModel.fetchReferralDetails()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose keeps it from firing after this composable leaves the
        // composition.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Each flow is collected only while the lifecycle is at least STARTED.
    val sendReferralsUiState by viewModel.uiStateFlow.collectAsStateWithLifecycle()
    val pastReferralsUiState by viewModel.loadingStateFlow.collectAsStateWithLifecycle()
    val referralsLoadingUiState by viewModel.previewStateFlow.collectAsStateWithLifecycle()
    AppTheme {
        // The pair holds the loadingStateFlow value first and the uiStateFlow value second,
        // matching Pair<LoadingState, ReferralUiState>. The previewStateFlow value becomes
        // pastReferralsData.
        ReferFriendContent(
            referralsUiState = pastReferralsUiState to sendReferralsUiState,
            pastReferralsData = referralsLoadingUiState,
            onSendReferralsClick = viewModel::sendReferralEmails,
            onShareLinkClick = {
                val referralCode = viewModel.getReferralCode()
                if (referralCode != null) {
                    // When getReferralCode returns null, tapping share does nothing: no analytics
                    // event is logged and no chooser opens.
                    viewModel.analyticsRepository.logEvent(InviteCodeCopied())
                    shareReferral(context, referralCode)
                }
            },
            onResetSendReferralsUiState = viewModel::resetUiState,
            onReloadReferralData = viewModel::fetchReferralDetails,
            onBackButtonClick = onBackButtonClick
        )
    }
    ViewModelMessageHandler(viewModel)
}

/**
 * Fills the share text with the referral code and adds a separate subject string.
 * Intent.createChooser gets a null title, so the system picker uses its own heading.
 */
private fun shareReferral(context: Context, referralCode: String) {
    val text = context.getString(R.string.fragment_refer_friend_referrals_share_text, referralCode)
    val intent = Intent().apply {
        action = Intent.ACTION_SEND
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
        putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.fragment_refer_friend_referrals_share_subject))
    }
    ContextCompat.startActivity(context, Intent.createChooser(intent, null), null)
}

@OptIn(ExperimentalMotionApi::class)
@Composable
fun ReferFriendContent(
    referralsUiState: Pair<LoadingState, ReferralUiState>,
    pastReferralsData: PastReferralsData?,
    onSendReferralsClick: (List<String>) -> Unit,
    onShareLinkClick: () -> Unit,
    onResetSendReferralsUiState: () -> Unit,
    onReloadReferralData: () -> Unit,
    onBackButtonClick: () -> Unit
) {
    // Page count comes from TabKind.entries.size. Pages are matched to tabs by ordinal, so the
    // enum order decides which page holds which screen.
    val pagerState = rememberPagerState { TabKind.entries.size }
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current

    // Drop the keyboard focus whenever the visible page changes
    LaunchedEffect(pagerState) {
        // snapshotFlow emits the starting page and then only changed values, so focus is cleared
        // once on entry and once per page switch.
        snapshotFlow { pagerState.currentPage }
            .collect { focusManager.clearFocus() }
    }

    Scaffold(
        backgroundColor = PuraTheme.colors.background,
        topBar = {
            TopNavigationBar(
                title = stringResource(R.string.title_refer_friend),
                onBackClick = onBackButtonClick,
            )
        }
    ) { paddingValues ->
        val constraintSet = tabConstraintSet(pagerState.currentPage, PuraTheme.globalDimens.paddingMedium)
        // When the selected page changes, a new constraint set is built and ConstraintLayout animates
        // to it over 200 ms. This is what slides the indicator.
        ConstraintLayout(
            constraintSet = constraintSet,
            animateChangesSpec = tween(durationMillis = 200),
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
        ) {
            // The scroll runs in the remembered scope so the animation is not tied to this click
            // lambda. A tab shows as selected when the pager's current page equals its ordinal.
            TabButton(
                text = stringResource(TabKind.TAB_REFERRALS.title),
                onClick = {
                    scope.launch { pagerState.animateScrollToPage(TabKind.TAB_REFERRALS.ordinal) }
                },
                selected = pagerState.currentPage == TabKind.TAB_REFERRALS.ordinal,
                modifier = Modifier.layoutId("referralTab")
            )
            TabButton(
                text = stringResource(TabKind.TAB_PAST_REFERRALS.title),
                onClick = {
                    scope.launch { pagerState.animateScrollToPage(TabKind.TAB_PAST_REFERRALS.ordinal) }
                },
                selected = pagerState.currentPage == TabKind.TAB_PAST_REFERRALS.ordinal,
                modifier = Modifier.layoutId("pastReferralTab")
            )
            // The indicator has no size of its own. Its 2dp height and its width both come from
            // tabConstraintSet.
            Box(
                modifier = Modifier
                    .layoutId("tabIndicator")
                    .clip(RoundedCornerShape(100))
                    .background(PuraTheme.colors.button)
            )
            BoxWithConstraints(
                modifier = Modifier.layoutId("pager")
            ) {
                // Pixel height available to the pager. ReferralsScreen receives it as an Int.
                val maxHeight = constraints.maxHeight
                // Keeping one page beyond the viewport composed means both pages stay composed.
                // Each page is keyed by its index.
                HorizontalPager(
                    state = pagerState,
                    beyondViewportPageCount = 1,
                    verticalAlignment = Alignment.Top,
                    key = { it }
                ) { page ->
                    when (page) {
                        // Both pages receive referralsUiState.first and the same reload callback.
                        // Only the referrals page gets the send and share callbacks and the
                        // measured height.
                        TabKind.TAB_REFERRALS.ordinal -> ReferralsScreen(
                            referralsUiState.first,
                            referralsUiState.second,
                            onSendReferralsClick,
                            onShareLinkClick,
                            onResetSendReferralsUiState,
                            onReloadReferralData,
                            maxHeight
                        )

                        TabKind.TAB_PAST_REFERRALS.ordinal -> PastReferralsScreen(
                            referralsUiState.first,
                            pastReferralsData,
                            onReloadReferralData
                        )
                    }
                }
            }
        }
    }
}

/**
 * The indicator's horizontal links are the only part that depends on selectedPage. Two calls with
 * different pages differ just there, and ConstraintLayout animates between them.
 */
private fun tabConstraintSet(selectedPage: Int, spacing: Dp): ConstraintSet = ConstraintSet {
    val referralTab = createRefFor("referralTab")
    val pastReferralTab = createRefFor("pastReferralTab")
    val tabIndicator = createRefFor("tabIndicator")
    val pager = createRefFor("pager")
    // A spread chain shares the parent's width between the two tabs, with equal free space around
    // each.
    constrain(createHorizontalChain(referralTab, pastReferralTab, chainStyle = ChainStyle.Spread)) {
        start.linkTo(parent.start)
        end.linkTo(parent.end)
    }
    constrain(referralTab) {
        top.linkTo(parent.top)
    }
    constrain(pastReferralTab) {
        top.linkTo(parent.top)
    }
    // The barrier follows whichever tab is taller, so the indicator never overlaps either tab's
    // text.
    val tabsBottom = createBottomBarrier(referralTab, pastReferralTab)
    constrain(tabIndicator) {
        top.linkTo(tabsBottom)
        bottom.linkTo(pager.top)
        // The indicator spans the selected tab, inset by the tab padding
        if (selectedPage == TabKind.TAB_REFERRALS.ordinal) {
            // Margins on both sides shrink the indicator to the tab's width minus twice the
            // spacing. For example, a 120dp tab with 16dp spacing gives an 88dp indicator. Since
            // the caller passes paddingMedium, the same inset TabButton uses, the indicator spans
            // the text area.
            start.linkTo(referralTab.start, spacing)
            end.linkTo(referralTab.end, spacing)
        } else {
            start.linkTo(pastReferralTab.start, spacing)
            end.linkTo(pastReferralTab.end, spacing)
        }
        height = Dimension.value(2.dp)
        width = Dimension.fillToConstraints
    }
    constrain(pager) {
        // The pager's top is linked to the indicator's bottom, and the indicator's bottom to the
        // pager's top. With the indicator's fixed 2dp height, this stacks the indicator directly
        // under the tabs and the pager directly under the indicator. Bias 0 pins the pager to the
        // top of its span.
        linkTo(top = tabIndicator.bottom, bottom = parent.bottom, bias = 0f)
        start.linkTo(parent.start)
        end.linkTo(parent.end)
        height = Dimension.fillToConstraints
        width = Dimension.fillToConstraints
    }
}

@Composable
private fun TabButton(
    text: String,
    onClick: () -> Unit,
    selected: Boolean,
    modifier: Modifier = Modifier
) {
    // The selected tab uses the theme's button color, which matches the indicator. Unselected tabs
    // use the inactive navigation color.
    val textColor = if (selected) {
        PuraTheme.colors.button
    } else {
        colorResource(R.color.bottom_bar_navigation_inactive)
    }
    // Padding comes after clickable, so the padded area is part of the touch target.
    Box(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(PuraTheme.globalDimens.paddingMedium)
    ) {
        Text(
            text = text,
            style = PuraTheme.typography.button.copy(color = textColor)
        )
    }
}
