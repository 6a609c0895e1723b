/*
 * Renders the discover tab. It collects the view model's screen state, unread-card flag, pending
 * deep link and content cards, then draws a collapsing title above a pull-to-refresh area that
 * shows a placeholder or the full content depending on the state. ExploreScreenContent sends each
 * item or card tap to one of five places: the external browser, an in-app web view sheet, a modal
 * bottom sheet, a deep link or the video player. It logs analytics through toTappedEvent and
 * toViewedEvent. The in-app web view follows a visibility flag owned by the view model: taps set
 * the flag, an effect shows or hides the sheet to match, and the bottom bar and back handling
 * follow the same flag. Taps that leave the main screen, and closing a sheet or the web view, are
 * reported to the auto-pairing view model.
 */
package com.daldevio.android.discover

import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.offset
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.max
import androidx.core.net.toUri
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.android.discover.analytics.DiscoverItemTapped
import com.daldevio.android.main.navigation.MainDLAction
import com.daldevio.autodetect.AutoPairingViewModel
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DiscoverItemViewed
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.datasources.entity.discover.DiscoverSection
import com.daldevio.datasources.entity.discover.DiscoverSectionItem
import com.daldevio.datasources.entity.discover.DiscoverSectionType
import com.daldevio.datasources.entity.discover.items.CarouselItem
import com.daldevio.datasources.entity.discover.items.ContentCardItem
import com.daldevio.datasources.entity.discover.items.GroupedIconItem
import com.daldevio.datasources.entity.discover.items.HorizontalCardItem
import com.daldevio.datasources.entity.discover.items.ItemAction
import com.daldevio.datasources.entity.discover.items.ModalItem
import com.daldevio.datasources.entity.discover.items.VerticalCardItem
import com.daldevio.datasources.entity.discover.items.VideoCardItem
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.OfflinePlaceholder
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.components.UnableToLoadContentPlaceholder
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.ITCGaramondStdLtCond
import com.daldevio.designsystem.theme.LocalTopBarContentOffset
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getStatusBarHeight
import com.daldevio.explore.ExploreScreenMainContent
import com.daldevio.explore.BottomSheetSection
import com.daldevio.explore.inspire.VideoPlayerScreen
import com.daldevio.explore.inspire.VideoPlayerViewModel
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import androidx.activity.compose.BackHandler
import unnamed.R

@Composable
fun ExploreScreen(
    viewModel: DiscoverViewModel = koinViewModel(),
    showExternalWebView: (Uri) -> Unit,
    mainPaddingTop: Dp? = null,
    isScreenVisible: Boolean = true,
    changeBottomNavBarVisibility: (Boolean) -> Unit,
    onDeepLinkClicked: (Uri) -> Unit,
    onUnreadCardsChange: (Boolean) -> Unit,
    mainDLAction: MainDLAction.OpenDiscover?,
    onReportScreenEvent: (AnalyticsEvent) -> Unit,
    autoPairingViewModel: AutoPairingViewModel = koinViewModel(),
) {
    // Reading .value here makes the whole composable recompose on each new state, and this
    // snapshot is what the visibility effect below inspects.
    val exploreScreenState = viewModel.discoverScreenState.collectAsStateWithLifecycle().value
    // Collected while in composition regardless of lifecycle state, unlike the other flows here,
    // which are lifecycle-aware.
    val internalWebViewVisible = viewModel.isInternalWebViewVisible.collectAsState()

    val isPullToRefresh by viewModel.isPullToRefreshEnabled.collectAsStateWithLifecycle()
    // refreshing is fixed at false, so the indicator only follows the drag. A release past the
    // threshold calls refresh, and the visible change comes from the next screen state.
    val pullRefreshState =
        rememberPullRefreshState(
            refreshing = false,
            onRefresh = viewModel::refresh,
        )
    val pendingDeepLinkAction by viewModel.pendingDeepLink.collectAsStateWithLifecycle()
    val contentCards by viewModel.contentCards.collectAsStateWithLifecycle()
    val anyUnreadContentCard by viewModel.containsSomeUnreadCard.collectAsStateWithLifecycle()

    // The remote flag gives the title a smaller start padding when the newer navigation is on.
    val titlePadding =
        if (FeatureFlags.Remote.isNewNavigationWithMyProfileEnabled()) {
            PuraTheme.globalDimens.paddingNormal
        } else {
            PuraTheme.globalDimens.paddingLarge
        }

    // Keyed on visibility only. It reruns whenever the tab becomes visible or hidden and inspects
    // the state captured at that moment, not later updates.
    LaunchedEffect(isScreenVisible) {
        if (isScreenVisible) {
            val currentState = exploreScreenState
            // Reload when the loaded content has no video section yet
            if (currentState is DiscoverScreenState.Content &&
                currentState.sections.none { it.type == DiscoverSectionType.VIDEO_HORIZONTAL_CARDS }
            ) {
                viewModel.refresh()
            }
        }
    }

    // Forwards every change of the unread flag, including its first value, so the parent's badge
    // starts in sync.
    LaunchedEffect(anyUnreadContentCard) {
        onUnreadCardsChange(anyUnreadContentCard)
    }

    // Runs once per distinct action object, and null is ignored, so clearing the action later
    // undoes nothing.
    LaunchedEffect(mainDLAction) {
        mainDLAction?.let {
            viewModel.processDeepLinkAction(it)
        }
    }

    // The bottom bar is hidden exactly while the in-app web view is shown and reappears when it
    // closes.
    LaunchedEffect(internalWebViewVisible.value) {
        changeBottomNavBarVisibility(!internalWebViewVisible.value)
    }

    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
        modifier =
            Modifier
                .background(colorResource(R.color.explore_background)),
    ) {
        // The title box height and the title's vertical shift both follow this offset from the
        // theme's top-bar local.
        val topBarOffset = LocalTopBarContentOffset.current.value
        val targetHeight: Dp =
            PuraTheme.globalDimens.mainTopBarCollapsedHeight +
                getStatusBarHeight()

        // The title hides along with the bottom bar whenever the in-app web view is open.
        AnimatedVisibility(visible = !internalWebViewVisible.value) {
            // The box is never shorter than the status bar, and its top padding keeps the title
            // below it. clipToBounds cuts the title off as the offset shrinks the box.
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(max(topBarOffset, getStatusBarHeight()))
                        .padding(top = getStatusBarHeight())
                        .clipToBounds(),
            ) {
                // Once the offset falls below targetHeight plus the small padding, the title moves
                // up by the shortfall. With a target of 80dp, a small padding of 8dp and an offset
                // of 70dp, y is -8 + (70 - 88) = -26dp. Any offset above 88dp leaves y at -8dp.
                Text(
                    text = stringResource(R.string.title_discover),
                    modifier =
                        Modifier
                            .align(Alignment.BottomStart)
                            .padding(start = titlePadding)
                            .offset(
                                x = PuraTheme.globalDimens.paddingNone,
                                y =
                                    if (topBarOffset <= targetHeight + PuraTheme.globalDimens.paddingSmall) {
                                        -PuraTheme.globalDimens.paddingSmall +
                                            (topBarOffset - (targetHeight + PuraTheme.globalDimens.paddingSmall))
                                    } else {
                                        -PuraTheme.globalDimens.paddingSmall
                                    },
                            ),
                    style = PuraTheme.typography.headerLarge,
                    fontFamily = ITCGaramondStdLtCond,
                    letterSpacing = PuraTheme.globalDimens.mainTopBarExpandedTitleLetterSpacing,
                )
            }
        }

        Box(
            modifier = Modifier.fillMaxSize().pullRefresh(pullRefreshState, isPullToRefresh),
            contentAlignment = Alignment.TopStart,
        ) {
            // Empty and Error both show the same placeholder with a retry that calls refresh.
            // Offline shows a placeholder without a retry button.
            when (val state = exploreScreenState) {
                is DiscoverScreenState.Loading -> {
                    ProgressPlaceholder()
                }

                is DiscoverScreenState.Empty -> {
                    UnableToLoadContentPlaceholder(onRetry = viewModel::refresh)
                }

                is DiscoverScreenState.Error -> {
                    UnableToLoadContentPlaceholder(onRetry = viewModel::refresh)
                }

                is DiscoverScreenState.Offline -> {
                    OfflinePlaceholder()
                }

                is DiscoverScreenState.Content -> {
                    ExploreScreenContent(
                        sections = state.sections,
                        modals = state.modals,
                        contentCards = contentCards,
                        setContentCardAsClicked = viewModel::setContentCardAsClicked,
                        containsUnreadCard = anyUnreadContentCard,
                        showExternalWebView = showExternalWebView,
                        shouldShowInternalWebView = internalWebViewVisible.value,
                        changeWebViewVisibility = viewModel::setInternalWebViewVisible,
                        isScreenVisible = isScreenVisible,
                        paddingTop = mainPaddingTop,
                        deeplinkAction = pendingDeepLinkAction,
                        onMainScreenMovedBackToFocus = autoPairingViewModel::onMainScreenEntered,
                        logEvent = {
                            if (isScreenVisible) {
                                // Events raised while the tab is hidden are dropped here, so they
                                // never reach the view model.
                                viewModel.logEvent(it)
                            }
                        },
                        onDeepLinkClicked = onDeepLinkClicked,
                        onReportScreenEvent = onReportScreenEvent,
                        onMainScreenMovedOutOfFocus = { autoPairingViewModel.onMainScreenLeft(true) },
                    )
                }
            }
            // Drawn after the content in the same Box, so it sits above it, centred at the top
            // edge.
            PullRefreshIndicator(
                refreshing = false,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter),
                backgroundColor = PuraTheme.colors.background,
                contentColor = PuraTheme.colors.onSurface,
            )
        }
    }
}

/**
 * Holds the short-lived UI state for the modal sheet, the web view URI and the playing video, and
 * wires the tap handlers into ExploreScreenMainContent. Everything it emits stacks inside the
 * caller's Box, so later children draw over earlier ones.
 */
@Composable
fun ExploreScreenContent(
    sections: List<DiscoverSection>,
    modals: List<ModalItem>,
    contentCards: List<ContentCardItem>,
    setContentCardAsClicked: (ContentCardItem) -> Unit,
    containsUnreadCard: Boolean,
    showExternalWebView: (Uri) -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
    shouldShowInternalWebView: Boolean,
    changeWebViewVisibility: (Boolean) -> Unit,
    isScreenVisible: Boolean,
    paddingTop: Dp?,
    deeplinkAction: DiscoverDLAction?,
    onDeepLinkClicked: (Uri) -> Unit,
    onReportScreenEvent: (AnalyticsEvent) -> Unit,
    onMainScreenMovedOutOfFocus: () -> Unit,
    onMainScreenMovedBackToFocus: () -> Unit,
) {
    // isBottomSheetVisible, currentModalLocation and selectedModal together describe the open
    // modal sheet, and resetBottomSheet clears all three at once.
    var isBottomSheetVisible by remember { mutableStateOf(false) }
    var currentModalLocation by remember { mutableStateOf("") }
    var selectedModal by remember { mutableIntStateOf(0) }
    val inAppWebViewBottomSheetState =
        rememberModalBottomSheetStateWrapper(
            ModalBottomSheetValue.Hidden,
            true,
        )
    // rememberSaveable keeps the web view URI across configuration changes, while the title and
    // the other fields here return to their initial values.
    var inAppWebViewUri by rememberSaveable { mutableStateOf("") }
    var bottomSheetTitle by remember { mutableStateOf("") }
    // The tapped video card's title and video, played over the tab until closed.
    var video by remember { mutableStateOf<Pair<String, String>?>(null) }
    val scope = rememberCoroutineScope()

    // Every tap with an action first reports that the main screen lost focus. Only closing the
    // modal sheet or the web view reports focus back. The tapped event is logged after routing,
    // for items with or without an action.
    val onItemClick: (DiscoverSectionItem) -> Unit = { item ->
        if (item.action != null) {
            onMainScreenMovedOutOfFocus()
        }
        when (val action = item.action) {
            is ItemAction.ShowExternalWebView -> {
                showExternalWebView(action.uri.toUri())
            }

            is ItemAction.ShowInternalWebView -> {
                // The URI and title are set before the visibility flag, so the sheet already has
                // its content when the effect below opens it.
                inAppWebViewUri = action.uri
                bottomSheetTitle = action.title ?: ""
                changeWebViewVisibility(true)
            }

            is ItemAction.OpenModal -> {
                currentModalLocation = action.modal
                // A missing index falls back to 0. BottomSheetSection later receives this value
                // minus one.
                selectedModal = action.index ?: 0
                isBottomSheetVisible = true
            }

            is ItemAction.OpenDeepLink -> {
                onDeepLinkClicked(action.uri.toUri())
            }

            is ItemAction.OpenVideo -> {
                // Any item carrying this action that is not a VideoCardItem plays with an empty
                // title.
                video = ((item as? VideoCardItem)?.title ?: "") to action.uri
            }

            else -> {
                // no action to handle
            }
        }
        toTappedEvent(item)?.also { logEvent(it) }
    }

    // A card without a URL only reports the focus change. It is neither opened nor marked as
    // clicked.
    val contentCardClicked: (ContentCardItem) -> Unit = { card ->
        onMainScreenMovedOutOfFocus()

        card.takeIf { it.url != null }?.let { cardItem ->
            val itemUrl = cardItem.url
            itemUrl?.let { url ->
                if (cardItem.openUriInWebView) {
                    inAppWebViewUri = itemUrl
                    bottomSheetTitle = cardItem.title ?: ""
                    changeWebViewVisibility(true)
                } else {
                    // These are plain substring checks. Any URL containing one of these hosts
                    // anywhere, path or query included, is routed as a deep link instead of
                    // opening externally.
                    if (url.contains("mobile.brand.example") ||
                        url.contains("mobile.brandalt.example") ||
                        url.contains("brand.example/")
                    ) {
                        onDeepLinkClicked(url.toUri())
                    } else {
                        showExternalWebView(url.toUri())
                    }
                }
            }
            // Runs after routing for every card that has a URL, whichever branch opened it.
            setContentCardAsClicked(cardItem)
        }
    }

    // Nothing is logged when the item's class does not match its declared type, because the safe
    // cast in toViewedEvent then yields null.
    val onViewed: (DiscoverSectionItem) -> Unit = { item ->
        toViewedEvent(item)?.let { logEvent(it) }
    }

    // Passed to BottomSheetSection. Besides clearing the modal selection, it reports focus back to
    // the main screen.
    val resetBottomSheet: () -> Unit = {
        isBottomSheetVisible = false
        currentModalLocation = ""
        selectedModal = 0
        onMainScreenMovedBackToFocus()
    }

    val showBottomSheetInAppWebView = {
        scope.launch {
            inAppWebViewBottomSheetState.show()
        }
    }

    // The URI is cleared only after hide() returns, so the web view keeps its page while the sheet
    // is hiding.
    val closeBottomSheetInAppWebView: () -> Unit = {
        scope.launch {
            inAppWebViewBottomSheetState.hide()
            inAppWebViewUri = ""
            onMainScreenMovedBackToFocus()
        }
    }

    // Only GroupedIcon actions are handled. The first grouped-icons section is searched for an
    // item with the action's id, and a miss in either lookup returns without doing anything. A hit
    // goes through onItemClick, so it behaves like a real tap, analytics included.
    LaunchedEffect(deeplinkAction) {
        deeplinkAction?.consume { action, _ ->
            when (val discoverAction = action as DiscoverDLAction) {
                is DiscoverDLAction.GroupedIcon -> {
                    val groupedIconSection =
                        sections.firstOrNull {
                            it.type == DiscoverSectionType.GROUPED_ICONS
                        } ?: return@consume

                    val foundItem =
                        groupedIconSection.content.firstOrNull {
                            it.id == discoverAction.id
                        } ?: return@consume

                    onItemClick(foundItem)
                }
            }
        }
    }

    // Enabled only while the web view is shown, so back closes the web view first. Otherwise back
    // falls through to outer handlers.
    BackHandler(shouldShowInternalWebView) {
        changeWebViewVisibility(false)
    }

    ExploreScreenMainContent(
        sections,
        modals,
        contentCards,
        containsUnreadCard,
        logEvent,
        shouldShowInternalWebView,
        changeWebViewVisibility,
        isScreenVisible,
        paddingTop,
        onItemClick,
        contentCardClicked,
        onReportScreenEvent,
    )
    // Only modals whose location matches the tapped action are passed in, with the stored index
    // reduced by one: an index of 3 arrives as 2.
    if (isBottomSheetVisible) {
        BottomSheetSection(
            modals.filter { it.location == currentModalLocation },
            selectedModal - 1,
            onItemClick,
            onViewed,
            resetBottomSheet,
        )
    }

    // Also runs on first composition, so a hidden web view triggers closeBottomSheetInAppWebView
    // and its back-to-focus callback at start.
    LaunchedEffect(shouldShowInternalWebView) {
        if (shouldShowInternalWebView) {
            showBottomSheetInAppWebView()
        } else {
            closeBottomSheetInAppWebView()
        }
    }

    // The layout's own body is empty. Its sheet is the in-app web view, shown and hidden only
    // through inAppWebViewBottomSheetState. The close lambda is remembered per callback, so
    // recomposition does not create a new one.
    ModalBottomSheetLayout(
        sheetContent = {
            InAppWebView(
                urlToLoad = inAppWebViewUri,
                onCloseButtonClicked = remember(changeWebViewVisibility) { { changeWebViewVisibility(false) } },
                titleOverride = bottomSheetTitle,
            )
        },
        sheetState = inAppWebViewBottomSheetState,
    ) {}

    // Emitted last, so the player draws above the content and sheets. onClose clears video, which
    // removes the player.
    video?.let { (title, uri) ->
        VideoPlayerScreen(title, uri, onClose = { video = null }, viewModel = koinViewModel<VideoPlayerViewModel>())
    }
}

/**
 * Only carousel, grouped-icon, vertical-card and horizontal-card items yield a tapped event, and
 * grouped icons carry an empty description. Any other type, or a failed cast, gives null, so
 * nothing is logged.
 */
fun toTappedEvent(item: DiscoverSectionItem): DefaultButtonTappedEvent? =
    when (item.type) {
        DiscoverSectionType.CAROUSEL ->
            (item as? CarouselItem)?.let { DiscoverItemTapped(it.title, it.id, it.description) }

        DiscoverSectionType.GROUPED_ICONS ->
            (item as? GroupedIconItem)?.let { DiscoverItemTapped(it.title, it.id, "") }

        DiscoverSectionType.VERTICAL_CARDS ->
            (item as? VerticalCardItem)?.let { DiscoverItemTapped(it.title, it.id, it.description) }

        DiscoverSectionType.HORIZONTAL_CARDS ->
            (item as? HorizontalCardItem)?.let { DiscoverItemTapped(it.title, it.id, it.description) }

        else -> null
    }

/**
 * Unlike toTappedEvent, this when has no else branch, so it must cover every DiscoverSectionType
 * and a newly added type will not compile until handled. Null comes only from an item whose class
 * does not match its type.
 */
fun toViewedEvent(item: DiscoverSectionItem): DiscoverItemViewed? =
    when (item.type) {
        DiscoverSectionType.CAROUSEL ->
            (item as? CarouselItem)?.let { DiscoverItemViewed(it.id, it.title, it.sequence) }

        DiscoverSectionType.GROUPED_ICONS ->
            (item as? GroupedIconItem)?.let { DiscoverItemViewed(it.id, it.title, it.sequence) }

        DiscoverSectionType.VERTICAL_CARDS ->
            (item as? VerticalCardItem)?.let { DiscoverItemViewed(it.id, it.title, it.sequence) }

        DiscoverSectionType.HORIZONTAL_CARDS ->
            (item as? HorizontalCardItem)?.let { DiscoverItemViewed(it.id, it.title, it.sequence) }

        DiscoverSectionType.VIDEO_HORIZONTAL_CARDS ->
            (item as? VideoCardItem)?.let { DiscoverItemViewed(it.id, it.title, it.sequence) }

        DiscoverSectionType.MODAL ->
            (item as? ModalItem)?.let { DiscoverItemViewed(it.id, it.title, it.sequence) }
    }
