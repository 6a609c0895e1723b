/*
 * Shows a pull-to-refresh list of educational cards loaded by the view model, and a details sheet
 * that slides over the list when a card is tapped. GettingStartedWithPuraListScreen triggers the
 * load when the lifecycle reaches creation and switches on the view model's screen state. It also
 * keeps the selected card and the sheet's visibility in local state. Loaded content flows down to
 * GettingStartedWithPuraListContent, which draws a header, one ListItem per card and, if asked, a
 * FooterItem. Card taps travel back up to log the view and open the sheet, while collapse and
 * deep-link requests go out through the caller's callbacks.
 */
package com.daldevio.android.gettingstartedwithpura

import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImagePainter
import coil3.compose.rememberAsyncImagePainter
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.GettingStartedWithPuraScreen
import com.daldevio.datasources.entity.gettingstartedwithpura.ActionTypeEnum
import com.daldevio.datasources.entity.gettingstartedwithpura.CardItem
import com.daldevio.datasources.entity.gettingstartedwithpura.GettingStartedWithPuraContent
import com.daldevio.datasources.entity.gettingstartedwithpura.ItemDetails
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.FullScreenLoading
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.fontDimenResource
import com.daldevio.designsystem.utility.nonScaledSp
import org.koin.androidx.compose.koinViewModel
import androidx.activity.compose.BackHandler as BackHandlerEffect
import com.daldevio.android.R
import unnamed.ItemDetailsSheet

/**
 * @param showFooter, if true, this screen will have a footer with a clickable text.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun GettingStartedWithPuraListScreen(
    onCollapseClicked: () -> Unit,
    onDeepLinkClicked: (Uri) -> Unit,
    showFooter: Boolean,
    model: GettingStartedWithPuraViewModel = koinViewModel()
) {
    // While this screen is composed, system back is intercepted and routed to onCollapseClicked,
    // so back acts like the header chevron instead of the default back handling.
    BackHandlerEffect {
        onCollapseClicked()
    }

    // Reports this screen to analytics under the DIFFUSER_LIST_V2 flow and passes the current
    // lifecycle owner along with the event.
    AnalyticsScreenLog(
        GettingStartedWithPuraScreen(AnalyticsAppFlow.DIFFUSER_LIST_V2),
        LocalLifecycleOwner.current
    )

    // Collection pauses while the lifecycle is below STARTED, and the last value stays in the
    // State that the when below reads.
    val screenState = model.gettingStartedWithPuraScreenState.collectAsStateWithLifecycle()
    // rememberUpdatedState holds the latest model function reference. The long-lived lifecycle
    // observer and the pull-refresh state therefore call the current model even if recomposition
    // supplies a different one.
    val refreshContents by rememberUpdatedState(model::getGettingStartedWithPuraContents)
    // A swipe calls refreshContents. The refreshing flag is passed as false, so this state does
    // not track a load in progress; the swipe only fires the reload.
    val pullRefreshState = rememberPullRefreshState(false, refreshContents)

    // load the contents once the screen's lifecycle is created
    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect is keyed on the lifecycle owner, so a new owner removes the old observer and adds
    // a fresh one. addObserver replays past events up to the current state, so a new observer
    // still gets ON_CREATE when the owner is already started. Contents therefore load once each
    // time this effect starts, including when the screen re-enters composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_CREATE) {
                refreshContents()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose keeps the lifecycle from holding this composition's
        // callback after it leaves.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // selectedItem and sheetVisible are kept apart on purpose. dismissSheet only clears
    // visibility, so selectedItem keeps the last card and the sheet still has content while its
    // exit animation runs. The next tap overwrites it.
    var selectedItem by remember { mutableStateOf<CardItem?>(null) }
    var sheetVisible by remember { mutableStateOf(false) }
    val dismissSheet = { sheetVisible = false }
    // Each tap logs the card's id as viewed before it stores the card and shows the sheet, so
    // every opening of the sheet from the list produces one log call.
    val onItemClicked: (CardItem) -> Unit = { cardItem ->
        model.logGettingStartedWithPuraEducationalItemViewed(cardItem.id)
        selectedItem = cardItem
        sheetVisible = true
    }

    // Box children draw in order: the state content first, the refresh indicator above it, and the
    // details sheet last, which covers everything when visible. pullRefresh is enabled here, so
    // the swipe works in every state, including Loading and Error.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pullRefresh(pullRefreshState, true)
    ) {
        // Loading shows a small placeholder. LocationRangeState and Error each compose an empty
        // Box, which leaves the area blank apart from the pull-refresh indicator.
        when (screenState.value) {
            is GettingStartedWithPuraScreenState.Loading -> {
                ProgressPlaceholderSmall()
            }

            is GettingStartedWithPuraScreenState.LocationRangeState -> {
                Box(modifier = Modifier) { }
            }

            is GettingStartedWithPuraScreenState.Error -> {
                Box(modifier = Modifier) { }
            }

            is GettingStartedWithPuraScreenState.Loaded -> {
                // screenState.value is read again and cast because a State property cannot be
                // smart-cast after the is check. It is the same value the when matched in this
                // composition.
                GettingStartedWithPuraListContent(
                    (screenState.value as GettingStartedWithPuraScreenState.Loaded).content,
                    onCollapseClicked,
                    onItemClicked,
                    onDeepLinkClicked,
                    showFooter
                )
            }
        }

        // The indicator is aligned to the top centre and drawn above the list content. Because
        // refreshing is fixed at false, it only reflects the user's drag.
        PullRefreshIndicator(
            refreshing = false,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter),
            backgroundColor = PuraTheme.colors.background,
            contentColor = PuraTheme.colors.onSurface
        )

        // The sheet fills the whole Box with the surface colour, slides in from the right over 300
        // ms while fading in, and reverses on exit. Offsets of { it } equal the full width, so the
        // sheet starts and ends completely off screen.
        AnimatedVisibility(
            visible = sheetVisible,
            modifier = Modifier
                .fillMaxSize()
                .background(PuraTheme.colors.surface),
            enter = slideInHorizontally(
                animationSpec = tween(300), // Custom animation duration.
                initialOffsetX = { it } // Slide in from the right.
            ) + fadeIn(),
            exit = slideOutHorizontally(
                animationSpec = tween(300),
                targetOffsetX = { it } // Slide out to the right.
            ) + fadeOut(),
            content = {
                ItemDetailsSheet(selectedItem, dismissSheet, onDeepLinkClicked)
            }
        )
    }
}

/**
 * Lays out a fixed header row above a vertically scrolling column that holds every card and, when
 * showFooter is true, the footer at the end. Cards come from a plain forEach rather than a lazy
 * list, so all of them are composed at once.
 */
@Composable
fun GettingStartedWithPuraListContent(
    gettingStartedWithPuraContent: GettingStartedWithPuraContent,
    onCollapseClicked: () -> Unit,
    onItemClick: (CardItem) -> Unit,
    onDeepLinkClicked: (Uri) -> Unit,
    showFooter: Boolean,
) {
    Column(
        modifier = Modifier
            .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
            .padding(top = PuraTheme.globalDimens.paddingLarge)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // header content
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = PuraTheme.globalDimens.paddingLarge),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The title and the chevron share the row 3:1 by weight. For example, in a 320 dp row
            // the title gets 240 dp and the chevron box 80 dp. The title stays on one line and is
            // ellipsized when it is longer.
            Text(
                modifier = Modifier
                    .weight(3f)
                    .fillMaxWidth()
                    .padding(end = PuraTheme.globalDimens.paddingXsmall),
                textAlign = TextAlign.Start,
                text = gettingStartedWithPuraContent.title,
                style = PuraTheme.typography.bodyLarge,
                color = gettingStartedWithPuraContent.titleColor,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )

            // The chevron is right-aligned within its quarter of the row and tinted with the title
            // colour. Tapping it calls onCollapseClicked, the same as system back.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.CenterEnd,
                content = {
                    Image(
                        modifier = Modifier
                            .wrapContentSize()
                            .clickable {
                                onCollapseClicked()
                            },
                        painter = painterResource(id = R.drawable.ic_chevron_down_thin),
                        contentDescription = stringResource(id = R.string.cd_global_btn_expand_more),
                        contentScale = ContentScale.FillBounds,
                        colorFilter = ColorFilter.tint(color = gettingStartedWithPuraContent.titleColor)
                    )
                }
            )
        }

        // Only this inner column scrolls, so the header stays in place while the cards and footer
        // move. Each ListItem gets a lambda that ignores the ItemDetails argument the card passes
        // and sends the whole CardItem, captured from the loop, up to onItemClick.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = {
                gettingStartedWithPuraContent.cardItems.forEach { item ->
                    ListItem(
                        gettingStartedWithPuraContent = gettingStartedWithPuraContent,
                        cardDetails = item,
                        onItemClick = { onItemClick(item) }
                    )
                }

                // the footer is shown only when requested
                if (showFooter) {
                    // The footer receives both callbacks because its link collapses the screen
                    // before it forwards any deep link.
                    FooterItem(
                        gettingStartedWithPuraContent,
                        onCollapseClicked,
                        onDeepLinkClicked
                    )
                }
            }
        )
    }
}

/**
 * Draws one card, with an image loaded through Coil on the left and the category and title on the
 * right. A tap passes cardDetails.itemDetails to onItemClick.
 */
@Composable
fun ListItem(
    gettingStartedWithPuraContent: GettingStartedWithPuraContent,
    cardDetails: CardItem,
    onItemClick: (ItemDetails) -> Unit
) {
    val context = LocalContext.current
    // The request for cardDetails.imageUrl enables both the disk and memory caches, so the fetched
    // image can be reused when the card is composed again.
    val imagePainter = rememberAsyncImagePainter(
        model = ImageRequest.Builder(context)
            .data(cardDetails.imageUrl)
            .diskCachePolicy(CachePolicy.ENABLED)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .build()
    )
    // The painter's state is observed so the image slot can switch between the loader, the error
    // icon and the picture as the load moves on.
    val imageState = imagePainter.state.collectAsStateWithLifecycle()
    // IntrinsicSize.Max gives the Box the tallest child's maximum intrinsic height, so the
    // fillMaxHeight children in the row have a definite height to fill. In the Card, clickable
    // comes before the bottom padding, so the gap under each card is also part of its tap area.
    Box(
        modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Max),
        contentAlignment = Alignment.TopStart,
        content = {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onItemClick(cardDetails.itemDetails) }
                    .padding(bottom = PuraTheme.globalDimens.paddingNormal),
                shape = RoundedCornerShape(PuraTheme.globalDimens.paddingNormal),
                colors = CardDefaults.cardColors(gettingStartedWithPuraContent.cardBackgroundColor),
                content = {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The image slot takes the full height of the row, so the picture can
                        // match a taller text column.
                        Box(modifier = Modifier.fillMaxHeight()) {
                            // Loading and Empty share the loading indicator, and Error shows an
                            // icon. Any other state, which means a loaded image, draws the painter
                            // itself.
                            when (imageState.value) {
                                is AsyncImagePainter.State.Loading, is AsyncImagePainter.State.Empty -> {
                                    FullScreenLoading(
                                        color = colorResource(id = R.color.discover_screen_loading_background)
                                    )
                                }

                                is AsyncImagePainter.State.Error -> {
                                    // The error box uses the same width and minimum height as a
                                    // loaded image, so a failed card keeps its text column in the
                                    // same place as one that loaded.
                                    Box(
                                        modifier = Modifier
                                            .width(
                                                dimensionResource(id = R.dimen.getting_started_with_pura_screen_list_image_width)
                                            )
                                            .heightIn(
                                                min = dimensionResource(id = R.dimen.getting_started_with_pura_screen_list_image_height)
                                            )
                                            .align(Alignment.Center)
                                    ) {
                                        // The error icon is centred in the image-sized box at its
                                        // own fixed icon size.
                                        Image(
                                            painter = painterResource(id = R.drawable.ic_error),
                                            contentDescription = stringResource(id = R.string.no_internet_connection_content_description),
                                            modifier = Modifier
                                                .size(dimensionResource(id = R.dimen.no_internet_connection_icon_size))
                                                .align(alignment = Alignment.Center)
                                        )
                                    }
                                }

                                else -> {
                                    // FillBounds stretches the picture over the whole slot without
                                    // keeping its aspect ratio. heightIn sets only a minimum, so
                                    // fillMaxHeight lets a taller row stretch the image further.
                                    Image(
                                        modifier = Modifier
                                            .width(
                                                dimensionResource(id = R.dimen.getting_started_with_pura_screen_list_image_width)
                                            )
                                            .heightIn(
                                                min = dimensionResource(id = R.dimen.getting_started_with_pura_screen_list_image_height)
                                            )
                                            .fillMaxHeight()
                                            .scale(1f),
                                        contentScale = ContentScale.FillBounds,
                                        painter = imagePainter,
                                        contentDescription = stringResource(id = R.string.cd_pura_educational_image)
                                    )
                                }
                            }
                        }
                        // The text column is centred vertically, fills the rest of the card and
                        // paints the card background behind the text. The category is held to one
                        // line and the title to at most two, and both are ellipsized.
                        Column(
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .background(gettingStartedWithPuraContent.cardBackgroundColor)
                                .fillMaxSize()
                                .padding(
                                    horizontal = PuraTheme.globalDimens.paddingLarge,
                                    vertical = PuraTheme.globalDimens.padding32
                                ),
                            horizontalAlignment = Alignment.Start,
                            verticalArrangement = Arrangement.Center,
                            content = {
                                Text(
                                    modifier = Modifier.wrapContentHeight(),
                                    text = cardDetails.category,
                                    color = gettingStartedWithPuraContent.cardCategoryTextColor,
                                    overflow = TextOverflow.Ellipsis,
                                    softWrap = false,
                                    maxLines = 1,
                                    style = PuraTheme.typography.overline.copy(
                                        fontSize = fontDimenResource(id = R.dimen.font_size_caption)
                                            .nonScaledSp
                                    )
                                )

                                Text(
                                    modifier = Modifier
                                        .wrapContentHeight()
                                        .padding(top = PuraTheme.globalDimens.paddingXxsmall),
                                    text = cardDetails.title,
                                    color = gettingStartedWithPuraContent.cardTitleTextColor,
                                    overflow = TextOverflow.Ellipsis,
                                    softWrap = false,
                                    maxLines = 2,
                                    style = PuraTheme.typography.body
                                        .copy(
                                            fontSize = fontDimenResource(id = R.dimen.font_size_body)
                                                .nonScaledSp
                                        )
                                )
                            }
                        )
                    }
                }
            )
        }
    )
}

/**
 * Draws a centred row with a plain title followed by a clickable text. Both are single lines sized
 * to their content, and the row sits between top and bottom padding at the end of the scrolling
 * list.
 */
@Composable
fun FooterItem(
    gettingStartedWithPuraContent: GettingStartedWithPuraContent,
    onCollapseClicked: () -> Unit,
    onDeepLinkClicked: (Uri) -> Unit
) {

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = PuraTheme.globalDimens.padding40)
            .padding(top = PuraTheme.globalDimens.paddingNormal),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
        content = {
            Text(
                modifier = Modifier
                    .wrapContentWidth()
                    .padding(end = PuraTheme.globalDimens.paddingXsmall),
                textAlign = TextAlign.Start,
                text = gettingStartedWithPuraContent.footer.title,
                style = PuraTheme.typography.body.copy(
                    fontSize = fontDimenResource(id = R.dimen.font_size_body)
                        .nonScaledSp
                ),
                color = gettingStartedWithPuraContent.footer.titleTextColor,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
            Text(
                modifier = Modifier
                    .clickable {
                        // dismiss screen and then perform action
                        onCollapseClicked()

                        // The click always collapses first. Only a DEEP_LINK action with a
                        // non-null androidUrl then goes on to open a link. Other action types, and
                        // a null URL, end with the collapse alone.
                        when (gettingStartedWithPuraContent.footer.action.type) {
                            ActionTypeEnum.DEEP_LINK -> {
                                gettingStartedWithPuraContent.footer.action.details.androidUrl?.let {
                                    // Uri.parse does not check the string, so whatever androidUrl
                                    // holds is passed on as a Uri.
                                    onDeepLinkClicked(Uri.parse(it))
                                }
                            }

                            else -> {

                            }
                        }
                    }
                    .wrapContentWidth()
                    .padding(end = PuraTheme.globalDimens.paddingXsmall),
                text = gettingStartedWithPuraContent.footer.clickableText,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                color = gettingStartedWithPuraContent.footer.clickableTextColor,
                softWrap = false,
                maxLines = 1,
                style = PuraTheme.typography.body
                    .copy(
                        fontSize = fontDimenResource(id = R.dimen.font_size_body)
                            .nonScaledSp
                    )
            )
        }
    )
}
