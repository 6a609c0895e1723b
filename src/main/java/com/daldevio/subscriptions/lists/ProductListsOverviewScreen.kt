/*
 * Renders the product-lists overview. The screen composable drives loading through a view model
 * and coordinator flows, and two content composables draw the populated and empty states.
 * ProductListsOverviewScreen collects force-reload and list-creation events, observes the view
 * model's UI state, and picks an error placeholder, the populated content or the empty content,
 * with a fading progress overlay on top. Both content composables turn card taps into
 * ProductListInfoDto values and create-button taps into a set of taken list names, which the
 * screen wraps into ProductListsAction values for onListsAction. Each tap hands an event builder
 * to the optional trackTap before its callback runs.
 */
package com.daldevio.subscriptions.lists

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ProductListItemTapped
import com.daldevio.base.analytics.ProductListType as AnalyticsProductListType
import com.daldevio.base.utility.contentDescription
import com.daldevio.datasources.entity.productlists.ProductListOverview
import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.entity.productlists.QueueListOverview
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.components.UnableToLoadContentPlaceholder
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.FadeAnimatedVisibility

import kotlinx.coroutines.flow.collectLatest

import org.koin.compose.viewmodel.koinViewModel

import com.daldevio.subscriptions.R
import unnamed.CoordinatorViewModel
import unnamed.ProductListCard
import unnamed.PurchaseSelection
import unnamed.ProductListsAction
import unnamed.resetOnError

/**
 * Outlined button with a tinted plus icon and a label. A tap first hands trackTap a builder for a
 * DefaultButtonTappedEvent, then calls onClick. With a null trackTap, only onClick runs.
 */
@Composable
fun CreateListButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    trackTap: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)? = null,
) {
    // Resolved once so the visible button text and the label in the tapped event are always the
    // same string.
    val label = stringResource(R.string.subscriptions_list_overview_create_list_btn)
    OutlinedButton(
        onClick = {
            trackTap?.invoke { baseEvent, map ->
                DefaultButtonTappedEvent(baseEvent, label, map)
            }
            onClick()
        },
        modifier = modifier.contentDescription(stringResource(R.string.cd_subscriptions_overview_create_list_btn)),
        enabled = enabled,
    ) {
        val icon = ImageVector.vectorResource(R.drawable.ic_add_thin)
        val contentDescription = stringResource(R.string.cd_add_item_button)
        // Tinted with the theme's primary text color so the icon matches the label color.
        val filter = ColorFilter.tint(PuraTheme.colors.textPrimary)
        Image(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(dimensionResource(R.dimen.product_list_add_item_button_icon_size)),
            colorFilter = filter,
        )
        Spacer(Modifier.width(PuraTheme.globalDimens.paddingSmall))
        ButtonText(label)
    }
}

/**
 * Builds the favorites tap event at analytics position 0. A null overview reports an item count of
 * 0.
 */
private fun DefaultScreenViewedEvent.favoritesTappedEvent(
    name: String,
    overview: ProductListOverview?,
    screenEvent: DefaultScreenViewedEvent,
    map: Map<String, Any>?,
) = ProductListItemTapped(screenEvent, AnalyticsProductListType.FAVORITES, name, overview?.itemCount ?: 0, 0)

/**
 * Same as the favorites builder but with the QUEUE type and position 1, so the two fixed cards
 * keep positions 0 and 1.
 */
private fun DefaultScreenViewedEvent.queueTappedEvent(
    name: String,
    overview: ProductListOverview?,
    screenEvent: DefaultScreenViewedEvent,
    map: Map<String, Any>?,
) = ProductListItemTapped(screenEvent, AnalyticsProductListType.QUEUE, name, overview?.itemCount ?: 0, 1)

/**
 * Populated overview: an optional create button above a LazyColumn with the favorites card, the
 * queue card, then one card per custom list. Card taps log through trackTap and then pass a
 * ProductListInfoDto to onProductListClick. The create button passes all current list names to
 * onNamesChanged.
 */
@Composable
fun ProductListsOverviewContent(
    lists: Map<ProductListType, List<ProductListOverview>>,
    onNamesChanged: (Set<String>) -> Unit,
    onProductListClick: (ProductListInfoDto) -> Unit,
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(),
    trackTap: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)? = null,
    hideCreateButton: Boolean,
) {
    // Only the first overview under each fixed type is used. A missing key or empty list gives
    // null, and the card still renders with no previews and a null count.
    val favorites = lists[ProductListType.FAVORITES]?.firstOrNull()
    val queue = lists[ProductListType.QUEUE]?.firstOrNull()
    // Null when the map has no CUSTOM entry; then no custom cards are added and no custom names
    // are collected.
    val custom = lists[ProductListType.CUSTOM]
    val favoritesName = stringResource(R.string.subscriptions_list_favorites_name)
    val queueName = stringResource(R.string.subscriptions_list_queue_name)

    // Built at click time from the fixed localized names plus every custom display name. Being a
    // set, a repeated name appears once: a custom list named like the favorites list adds nothing
    // new.
    fun collectListNames(): Set<String> = buildSet {
        add(favoritesName)
        add(queueName)
        custom?.let { addAll(it.map { list -> list.displayName }) }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (!hideCreateButton) {
            CreateListButton(
                onClick = {
                    onNamesChanged(collectListNames())
                },
                trackTap = trackTap,
            )
        }

        Spacer(Modifier.height(PuraTheme.globalDimens.paddingNormal))

        // The caller's padding values are folded into the content padding so items can scroll
        // under insets. Start and end are resolved with LayoutDirection.Ltr whatever the real
        // direction. The top gets paddingSmall added and the bottom gets padding40 added.
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(
                start = values.calculateStartPadding(LayoutDirection.Ltr),
                top = values.calculateTopPadding() + PuraTheme.globalDimens.paddingSmall,
                end = values.calculateEndPadding(LayoutDirection.Ltr),
                bottom = values.calculateBottomPadding() + PuraTheme.globalDimens.padding40,
            ),
            verticalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingLarge),
        ) {
            // Favorites card, always first. The DTO carries a null listId when no favorites
            // overview exists, and the item count falls back to 0.
            item {
                ProductListCard(
                    name = favoritesName,
                    previewImages = favorites?.previewImages ?: emptyList(),
                    onClick = {
                        trackTap?.invoke { baseEvent, map ->
                            baseEvent.favoritesTappedEvent(favoritesName, favorites, baseEvent, map)
                        }
                        onProductListClick(
                            ProductListInfoDto(
                                listId = favorites?.listId,
                                listName = favoritesName,
                                listType = ProductListType.FAVORITES,
                                itemsCount = favorites?.itemCount ?: 0,
                            ),
                        )
                    },
                    count = favorites?.itemCount,
                    modifier = Modifier,
                )
            }

            // Queue card, always second, with a tint that reflects the queue's state.
            item {
                ProductListCard(
                    name = queueName,
                    previewImages = queue?.previewImages ?: emptyList(),
                    onClick = {
                        trackTap?.invoke { baseEvent, map ->
                            baseEvent.queueTappedEvent(queueName, queue, baseEvent, map)
                        }
                        onProductListClick(
                            ProductListInfoDto(
                                listId = queue?.listId,
                                listName = queueName,
                                listType = ProductListType.QUEUE,
                                itemsCount = queue?.itemCount ?: 0,
                            ),
                        )
                    },
                    count = queue?.itemCount,
                    modifier = Modifier,
                    tint = if ((queue as? QueueListOverview)?.isQueueActive == true) {
                        // The success color is used only when the overview is a QueueListOverview
                        // with isQueueActive true. A null queue, another subtype or an inactive
                        // queue falls to grey.
                        colorResource(R.color.system_success)
                    } else {
                        colorResource(R.color.grey_smoke)
                    },
                )
            }

            // Custom cards are keyed by listId, so Compose keeps each item's state when lists
            // move. Duplicate listIds in customList would break LazyColumn's unique-key rule. The
            // analytics position offsets the index by two: the first custom list reports position
            // 2.
            custom?.let { customList ->
                itemsIndexed(
                    items = customList,
                    key = { _, list -> list.listId },
                    contentType = { _, _ -> null },
                ) { index, overview ->
                    ProductListCard(
                        name = overview.displayName,
                        previewImages = overview.previewImages,
                        onClick = {
                            trackTap?.invoke { baseEvent, _ ->
                                // Positions 0 and 1 belong to the favorites and queue lists
                                ProductListItemTapped(
                                    baseEvent,
                                    AnalyticsProductListType.CUSTOM,
                                    overview.displayName,
                                    overview.itemCount,
                                    index + 2,
                                )
                            }
                            onProductListClick(
                                ProductListInfoDto(
                                    listId = overview.listId,
                                    listName = overview.displayName,
                                    listType = ProductListType.CUSTOM,
                                    itemsCount = overview.itemCount,
                                ),
                            )
                        },
                        count = overview.itemCount,
                        modifier = Modifier,
                    )
                }
            }
        }
    }
}

/**
 * Empty-state variant: a centered description, an optional create button, and fixed favorites and
 * queue cards in a scrolling column. No custom lists are shown.
 */
@Composable
fun ProductListsOverviewEmptyContent(
    lists: Map<ProductListType, List<ProductListOverview>>,
    onNamesChanged: (Set<String>) -> Unit,
    onProductListClick: (ProductListInfoDto) -> Unit,
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(),
    trackTap: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)? = null,
    hideCreateButton: Boolean,
) {
    // Recomputed only when the lists map changes. The result supplies just the listIds for the two
    // fixed cards.
    val (favorites, queue) = remember(lists) {
        Pair(
            lists[ProductListType.FAVORITES]?.firstOrNull(),
            lists[ProductListType.QUEUE]?.firstOrNull(),
        )
    }
    val favoritesName = stringResource(R.string.subscriptions_list_favorites_name)
    val queueName = stringResource(R.string.subscriptions_list_queue_name)

    // Scrolling is applied before padding(values), so the caller's insets sit inside the
    // scrollable area. The caller's modifier comes after both.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(values)
            .then(modifier),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = stringResource(R.string.subscriptions_list_overview_empty_description),
            style = PuraTheme.typography.body,
            textAlign = TextAlign.Center,
        )

        Spacer(Modifier.height(PuraTheme.globalDimens.paddingNormal))

        // Only the two fixed names are reported as taken, since this state shows no custom lists.
        if (!hideCreateButton) {
            CreateListButton(
                onClick = {
                    onNamesChanged(buildSet {
                        add(favoritesName)
                        add(queueName)
                    })
                },
                trackTap = trackTap,
            )
        }

        Spacer(Modifier.height(PuraTheme.globalDimens.paddingLarge))

        // Favorites card with no previews and a count of 0 in both the event and the DTO, whatever
        // the overview holds. Only its listId comes from the data.
        ProductListCard(
            name = favoritesName,
            previewImages = emptyList(),
            onClick = {
                trackTap?.invoke { baseEvent, _ ->
                    ProductListItemTapped(baseEvent, AnalyticsProductListType.FAVORITES, favoritesName, 0, 0)
                }
                onProductListClick(
                    ProductListInfoDto(
                        listId = favorites?.listId,
                        listName = favoritesName,
                        listType = ProductListType.FAVORITES,
                        itemsCount = 0,
                    ),
                )
            },
            modifier = Modifier,
        )

        Spacer(Modifier.height(PuraTheme.globalDimens.paddingLarge))

        // Queue card with the same zeroed values. It is always grey, so the active state is never
        // shown here.
        ProductListCard(
            name = queueName,
            previewImages = emptyList(),
            onClick = {
                trackTap?.invoke { baseEvent, _ ->
                    ProductListItemTapped(baseEvent, AnalyticsProductListType.QUEUE, queueName, 0, 1)
                }
                onProductListClick(
                    ProductListInfoDto(
                        listId = queue?.listId,
                        listName = queueName,
                        listType = ProductListType.QUEUE,
                        itemsCount = 0,
                    ),
                )
            },
            modifier = Modifier,
            tint = colorResource(R.color.grey_smoke),
        )
    }
}

/**
 * Entry point of the overview. It wires coordinator events to view-model loads, turns UI state
 * into one of the content variants, and maps their callbacks to ProductListsAction values for
 * onListsAction. Opened lists carry the first upcoming order, or null when firstUpcomingOrder is
 * null.
 */
@Composable
fun ProductListsOverviewScreen(
    firstUpcomingOrder: PurchaseSelection?,
    onListsAction: (ProductListsAction) -> Unit,
    coordinator: CoordinatorViewModel,
    modifier: Modifier = Modifier,
    viewModel: ProductListsOverviewViewModel = koinViewModel(),
    values: PaddingValues = PaddingValues(),
    trackTap: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)? = null,
    hideCreateButton: Boolean = false,
) {
    // The effect restarts only if the flow instance changes. collectLatest restarts the block on
    // each emission, so a newer value cancels any work still suspended for an older one. The
    // emitted value is passed through as forceReload, and the loading overlay is requested.
    LaunchedEffect(coordinator.forceReloadsFlow) {
        coordinator.forceReloadsFlow.collectLatest { forceRefresh ->
            viewModel.loadLists(showLoading = true, forceReload = forceRefresh)
            // Called after each load request has been issued for the emitted value.
            coordinator.clearForceReloads()
        }
    }

    // After a list is created, the overview reloads without the loading overlay and the new list
    // opens at once. It opens as CUSTOM with count 0, carrying the first upcoming order,
    // or null if there is none.
    LaunchedEffect(coordinator.listEventsFlow) {
        // Only CreateListRequested is handled; the when ignores any other action type.
        coordinator.listEventsFlow.collectLatest { action ->
            when (action) {
                is ListActions.CreateListRequested -> {
                    viewModel.loadLists(showLoading = false)
                    onListsAction(
                        ProductListsAction.OpenList(
                            ProductListInfoDto(
                                listId = action.id,
                                listName = action.name,
                                listType = ProductListType.CUSTOM,
                                itemsCount = 0,
                            ),
                            firstUpcomingOrder?.order,
                        ),
                    )
                }
            }
        }
    }

    // Lifecycle-aware collection: state updates stop reaching this composable while the lifecycle
    // is below STARTED.
    val screenState by viewModel.uiState.collectAsStateWithLifecycle()

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The full-screen error placeholder appears only when nothing has loaded yet. Retry forces
        // a reload. Once loaded, errors go through resetOnError instead and the content stays
        // visible.
        if (!screenState.isLoaded && screenState.error != null) {
            UnableToLoadContentPlaceholder(onRetry = {
                viewModel.loadLists(forceReload = true)
            },
                modifier = Modifier.padding(bottom = PuraTheme.globalDimens.padding80),
                logEvent = trackTap,
            )
        }
        if (screenState.isLoaded) {
            // isEmpty picks the variant; both receive the same callbacks and differ in layout and
            // top padding.
            if (!screenState.isEmpty) {
                ProductListsOverviewContent(
                    lists = screenState.lists,
                    onNamesChanged = { names ->
                        onListsAction(ProductListsAction.CreateList(names))
                    },
                    onProductListClick = {
                        onListsAction(ProductListsAction.OpenList(it, firstUpcomingOrder?.order))
                    },
                    modifier = Modifier.padding(
                        start = PuraTheme.globalDimens.paddingNormal,
                        top = PuraTheme.globalDimens.paddingSmall,
                        end = PuraTheme.globalDimens.paddingNormal,
                    ),
                    values = values,
                    trackTap = trackTap,
                    hideCreateButton = hideCreateButton,
                )
            } else {
                // Uses paddingSmallPlus at the top where the populated variant uses paddingSmall.
                ProductListsOverviewEmptyContent(
                    lists = screenState.lists,
                    onNamesChanged = { names ->
                        onListsAction(ProductListsAction.CreateList(names))
                    },
                    onProductListClick = {
                        onListsAction(ProductListsAction.OpenList(it, firstUpcomingOrder?.order))
                    },
                    modifier = Modifier.padding(
                        start = PuraTheme.globalDimens.paddingNormal,
                        top = PuraTheme.globalDimens.paddingSmallPlus,
                        end = PuraTheme.globalDimens.paddingNormal,
                    ),
                    values = values,
                    trackTap = trackTap,
                    hideCreateButton = hideCreateButton,
                )
            }

            // An error after a successful load calls resetOnError with the view model's
            // resetUiState, while the loaded lists stay on screen.
            if (screenState.error != null) {
                resetOnError(onReset = viewModel::resetUiState)
            }
        }
        // Drawn last in the Box so the progress overlay sits above the placeholder or content. It
        // fades in and out with isLoading.
        FadeAnimatedVisibility(
            modifier = Modifier.fillMaxSize(),
            visible = screenState.isLoading,
        ) { ProgressPlaceholderSmall() }
    }
}
