/*
 * Shows a searchable two-column grid of shop products and routes the user's picks back to the
 * caller. ShopListScreen collects state from ShopListViewModel and starts a search session keyed
 * by searchSessionId. It also restores and saves the grid scroll position, then turns the UI state
 * into plain parameters for ShopListScreenContent. The content composable holds the typed query,
 * scrolls to the top when the query or sort changes, and asks for the next page as the last items
 * compose. Product taps go to the caller's callbacks, while every other action goes to the view
 * model; SearchProductComponent draws the search row.
 */
package com.daldevio.subscriptions.shoplist

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.utility.EMPTY
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.ProductSearchSortOptions
import com.daldevio.datasources.entity.subscriptions.SearchProductsModel
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.components.SearchTextInput
import com.daldevio.designsystem.components.dropdownmenu.DropdownMenuItemData
import com.daldevio.designsystem.components.dropdownmenu.PuraDropdownMenu
import com.daldevio.designsystem.theme.PuraTheme
import org.koin.androidx.compose.koinViewModel
import com.daldevio.subscriptions.R
import unnamed.ShopProductItem
import unnamed.ShopProductListItem
import unnamed.labelRes

/**
 * Composes the screen and wires it to the view model. hideOneTimePurchaseProducts and
 * searchSessionId are sent to the view model only through SessionStarted, and they are also used
 * to build a fallback search model when no Loaded state exists yet.
 */
@Composable
fun ShopListScreen(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String,
    actionButtonText: String,
    hideOneTimePurchaseProducts: Boolean,
    onProductSelected: (ShopifyProductData) -> Unit = {},
    onProductDetailsRequested: (ShopifyProductData) -> Unit = {},
    onFilterClick: () -> Unit,
    hideFilters: Boolean = true,
    searchSessionId: Long? = null,
    onButtonTapped: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)? = null,
    viewModel: ShopListViewModel = koinViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen reads the latest state
    // again once it becomes visible.
    val uiState by viewModel.shopListUiState.collectAsStateWithLifecycle()
    // The effect restarts only when searchSessionId changes; hideOneTimePurchaseProducts is not a
    // key, so changing it alone does not send another SessionStarted.
    LaunchedEffect(searchSessionId) {
        // A null session id is replaced by the current time in milliseconds, so each entry into
        // composition with a null id starts a session with a new id.
        viewModel.dispatcherViewAction(ShopListAction.SessionStarted(searchSessionId ?: System.currentTimeMillis(), hideOneTimePurchaseProducts))
    }
    // Computed once per composition. Because infix `to` binds tighter than the elvis, this reads
    // as saved ?: (0 to 0), giving a (item index, pixel offset) pair; a null session id or a null
    // answer from the view model starts at the top.
    val initialScrollIndex = remember { searchSessionId?.let { viewModel.getInitialScrollPosition(it) } ?: 0 to 0 }
    // These initial values apply only when the state is first created; after a saved-state
    // restore, rememberLazyGridState uses its saved position instead.
    val listState = rememberLazyGridState(
        initialFirstVisibleItemIndex = initialScrollIndex.first,
        initialFirstVisibleItemScrollOffset = initialScrollIndex.second
    )
    // Keyed on Unit, so onDispose runs exactly once, when the screen leaves composition.
    DisposableEffect(key1 = Unit) {
        onDispose {
            viewModel.saveScrollPosition(listState.firstVisibleItemIndex, listState.firstVisibleItemScrollOffset)
        }
    }
    // Only a Loaded state supplies products, the loading-more flag, the search model and
    // hasNextPage. Any other state gives an empty list, false flags and a new model built from the
    // session id and hide flag. A state that is neither Idle nor Loaded therefore shows the
    // empty-list text. ProductSelected and ProductDetailsRequested are handed to the caller's
    // callbacks and never reach the view model, while every other action does.
    ShopListScreenContent(
        title = title,
        subtitle = subtitle,
        actionButtonText = actionButtonText,
        list = (uiState as? ShopListUiState.Loaded)?.products ?: emptyList(),
        onFilterClick = onFilterClick,
        isIdle = uiState is ShopListUiState.Idle,
        isLoadingMore = (uiState as? ShopListUiState.Loaded)?.isLoadingMore ?: false,
        searchProductsModel = ((uiState as? ShopListUiState.Loaded)?.searchProductsModel) ?: SearchProductsModel(
            searchSessionId = searchSessionId,
            hideOneTimePurchaseProducts = hideOneTimePurchaseProducts
        ),
        hasNextPage = (uiState as? ShopListUiState.Loaded)?.hasNextPage ?: false,
        hideFilters = hideFilters,
        dispatcherViewAction = { action ->
            when (action) {
                is ShopListAction.ProductSelected -> onProductSelected(action.product)
                is ShopListAction.ProductDetailsRequested -> onProductDetailsRequested(action.product)
                else -> viewModel.dispatcherViewAction(action)
            }
        },
        searchSessionId = searchSessionId,
        modifier = modifier,
        onButtonTapped = onButtonTapped,
        gridState = listState
    )
}

/**
 * Draws the header, the search row and then either a spinner, an empty message or the product
 * grid. Its own state is just the typed text and a first-run flag; gridState defaults to a new
 * remembered state when the caller gives none.
 */
@Composable
fun ShopListScreenContent(
    title: String,
    subtitle: String,
    actionButtonText: String,
    list: List<ShopProductItem>,
    onFilterClick: () -> Unit,
    isIdle: Boolean,
    isLoadingMore: Boolean,
    searchProductsModel: SearchProductsModel,
    hasNextPage: Boolean,
    hideFilters: Boolean,
    dispatcherViewAction: (ShopListAction) -> Unit,
    searchSessionId: Long?,
    modifier: Modifier = Modifier,
    onButtonTapped: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)? = null,
    gridState: LazyGridState = rememberLazyGridState()
) {
    val globalDimensions = PuraTheme.globalDimens
    // Lets the scroll-to-top effect skip its first run, so a scroll position restored by
    // ShopListScreen is not reset to zero right away.
    val initialCompositionState = remember { mutableStateOf(true) }

    // Keyed on searchSessionId, so a new session resets the field. The model's query is reused
    // only when it belongs to the same session: with a model for session 5 holding "mug", passing
    // 5 shows "mug" and passing 6 shows an empty field. After that, the field keeps its own text
    // and is not updated from later model changes.
    val searchText = remember(searchSessionId) {
        mutableStateOf(if (searchSessionId == searchProductsModel.searchSessionId) searchProductsModel.query else String.EMPTY)
    }
    // Fades the bottom spinner between 0 and 1 over 300 ms. The spinner item is always in the
    // grid, so only its opacity follows isLoadingMore.
    val loadingIndicatorAlpha = animateFloatAsState(
        targetValue = if (isLoadingMore) 1f else 0f,
        animationSpec = tween(
            durationMillis = 300,
            easing = FastOutSlowInEasing
        ),
        label = "loading_alpha"
    )
    // Scroll back to the top when the query or sort order changes, but not on the first composition
    LaunchedEffect(searchProductsModel.query, searchProductsModel.sortKey) {
        // The first run after entering composition only clears the flag; every later change of
        // query or sortKey restarts the effect and takes the else branch.
        if (initialCompositionState.value) {
            initialCompositionState.value = false
        } else {
            // scrollToItem suspends, so a further query change while it runs cancels this effect
            // and starts a new one.
            gridState.scrollToItem(0)
        }
    }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            title,
            modifier = Modifier.padding(
                horizontal = globalDimensions.paddingNormal,
                vertical = globalDimensions.paddingXsmall
            ),
            style = PuraTheme.typography.bodyXLarge
        )
        Spacer(modifier = Modifier.height(globalDimensions.paddingSmall))

        Text(
            subtitle,
            modifier = Modifier.padding(
                horizontal = globalDimensions.paddingNormal
            ),
            style = PuraTheme.typography.bodySmall.copy(
                color = PuraTheme.colors.textSecondary
            ),
        )

        Spacer(modifier = Modifier.height(globalDimensions.paddingNormal))
        // Each keystroke first updates the local text, so the field shows it at once, then
        // dispatches the model with the new query and offset 0 to restart from the first page; no
        // debounce is applied here. A sort change keeps the current query, resets offset to 0 and
        // leaves the typed text alone. activeFilterCount is fixed at 0, so the filter button
        // always uses its inactive colors and shows no count.
        SearchProductComponent(
            query = searchText.value,
            onQueryChange = { query ->
                searchText.value = query
                dispatcherViewAction(
                    ShopListAction.SearchQueryChanged(
                        searchProductsModel.copy(
                            query = query,
                            offset = 0
                        )
                    )
                )
            },
            onSortChange = { sortOption ->
                dispatcherViewAction(
                    ShopListAction.SearchQueryChanged(
                        searchProductsModel.copy(
                            offset = 0,
                            sortKey = sortOption
                        )
                    )
                )
            },
            onFilterClick = onFilterClick,
            activeFilterCount = 0,
            hideFilters = hideFilters
        )
        // Idle shows a centered spinner. Otherwise an empty list shows the placeholder text and a
        // non-empty list shows the grid.
        if (isIdle) {
            Box(
                modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center
            ) { ProgressPlaceholderSmall() }
        } else {
            if (list.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The Text's own align(Center) overrides the Box's TopStart alignment for this
                    // child.
                    Text(
                        stringResource(R.string.placeholder_empty),
                        modifier = Modifier
                            .padding(globalDimensions.padding40)
                            .align(Alignment.Center),
                        style = PuraTheme.typography.body
                    )
                }
            } else {
                // weight(1f) gives the grid whatever height is left in the Column after the title,
                // subtitle and search row.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(
                            top = globalDimensions.paddingSmallPlus,
                            start = globalDimensions.paddingNormal,
                            end = globalDimensions.paddingNormal
                        ),
                    state = gridState,
                    verticalArrangement = Arrangement.spacedBy(globalDimensions.paddingSmallPlus),
                    horizontalArrangement = Arrangement.spacedBy(globalDimensions.paddingSmallPlus)
                ) {
                    // Keys must be unique across the grid, because Compose lazy layouts reject a
                    // repeated key, so two items sharing both variantId and sku cannot be shown
                    // together. Stable keys also let items keep their place when the list grows.
                    itemsIndexed(
                        items = list,
                        key = { _, item ->
                            "${item.data.variantId}_${item.data.sku}"
                        }
                    ) { index, item ->
                        item.apply {
                            // Request the next page when nearing the end of the list
                            if (index >= list.lastIndex - 3 && hasNextPage && !isLoadingMore) {
                                // Fires for the last four indices: with 20 items, lastIndex is 19,
                                // so items 16 to 19 qualify, and with 3 items the threshold is -1,
                                // so all of them do. Keyed on index, each qualifying item
                                // dispatches once while it stays composed. It sends the current
                                // model as it is, not reset to offset 0 like the query and sort
                                // handlers do.
                                LaunchedEffect(key1 = index) {
                                    dispatcherViewAction(
                                        ShopListAction.SearchQueryChanged(searchProductsModel)
                                    )
                                }
                            }
                            // A tap first reports analytics, when a reporter is given, and then
                            // selects the product. ShopListScreen routes that selection to
                            // onProductSelected.
                            ShopProductListItem(
                                data = this,
                                actionButtonText = actionButtonText,
                                onClick = {
                                    onButtonTapped?.invoke { screenEvent, params ->
                                        DefaultButtonTappedEvent(
                                            screenEvent,
                                            actionButtonText,
                                            buildMap<String, Any> {
                                                // The caller's params go in first, so the two id
                                                // entries added after them replace any params with
                                                // the same names.
                                                if (params != null) {
                                                    putAll(params)
                                                }
                                                // Ids that are not plain integers, such as "12a", or
                                                // that exceed Int range, such as "9999999999", are
                                                // reported as -1.
                                                put("product_variant_id", item.data.variantId.toIntOrNull() ?: -1)
                                                put("product_id", item.data.productId.toIntOrNull() ?: -1)
                                            }
                                        )
                                    }
                                    dispatcherViewAction(
                                        ShopListAction.ProductSelected(
                                            product = this.data
                                        )
                                    )
                                },
                                onDetailsClick = {
                                    dispatcherViewAction(
                                        ShopListAction.ProductDetailsRequested(
                                            product = this.data
                                        )
                                    )
                                },
                            )
                        }
                    }
                    // Loading indicator for the next page
                    item(
                        span = { GridItemSpan(2) },
                    ) {
                        // Spans both columns and always stays last in the grid; only its alpha
                        // shows or hides it, so its space is always kept.
                        ProgressPlaceholderSmall(
                            modifier = Modifier
                                .padding(bottom = globalDimensions.paddingLarge)
                                .alpha(loadingIndicatorAlpha.value)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Lays out the search field across the remaining width. The filter button and sort menu appear
 * only when hideFilters is false, and ShopListScreen defaults hideFilters to true.
 */
@Composable
fun SearchProductComponent(
    query: String,
    onQueryChange: (String) -> Unit,
    onSortChange: (ProductSearchSortOptions) -> Unit,
    onFilterClick: () -> Unit,
    modifier: Modifier = Modifier,
    activeFilterCount: Int = 0,
    hideFilters: Boolean
) {
    // Used to take focus away from the search field before the filter or sort control acts.
    val focusManager = LocalFocusManager.current
    val globalDimensions = PuraTheme.globalDimens
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = globalDimensions.paddingNormal
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SearchTextInput(
            query = query,
            onQueryChanges = onQueryChange,
            modifier = Modifier
                .weight(1f)
                .height(dimensionResource(R.dimen.shop_list_search_input_height)),
            placeholder = stringResource(R.string.global_search)
        )
        // Everything up to the trailing spacer is drawn only when filters are shown.
        if (!hideFilters) {
            // Refine Search
            Spacer(modifier = Modifier.width(globalDimensions.paddingLarge))
            val refineSearchText = stringResource(R.string.cd_filter_products_button)
            // A positive count switches to the black background, white icon and a "(n)" label,
            // such as "(2)"; a zero or negative count keeps the theme colors.
            val isFilterActive = activeFilterCount > 0

            val backgroundColor = if (isFilterActive) {
                colorResource(R.color.primary_black)
            } else {
                PuraTheme.colors.background
            }

            val iconColor = if (isFilterActive) {
                colorResource(R.color.white)
            } else {
                PuraTheme.colors.textPrimary
            }

            // background and clickable come before padding, so both the tap area and the rounded
            // background include the padding. The Row's semantics carry the description, which is
            // why the Image's own contentDescription is null.
            Row(
                modifier = Modifier
                    .background(
                        color = backgroundColor,
                        shape = RoundedCornerShape(globalDimensions.cornerRadiusSmall)
                    )
                    .clickable {
                        // Focus is cleared before onFilterClick runs, so the search field no
                        // longer has focus when the filter flow starts.
                        focusManager.clearFocus()
                        onFilterClick.invoke()
                    }
                    .padding(all = globalDimensions.paddingSmall)
                    .semantics {
                        contentDescription = refineSearchText
                        role = Role.Button
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    imageVector = ImageVector.vectorResource(R.drawable.ic_filter_24),
                    contentDescription = null,
                    contentScale = ContentScale.FillHeight,
                    colorFilter = ColorFilter.tint(iconColor)
                )

                if (activeFilterCount > 0) {
                    Spacer(Modifier.width(globalDimensions.paddingSmall))
                    Text(
                        text = "($activeFilterCount)",
                        style = PuraTheme.typography.bodySmall.copy(color = iconColor)
                    )
                }
            }
            Spacer(modifier = Modifier.width(globalDimensions.paddingNormal))
            val sortSearchText = stringResource(R.string.cd_sort_products_button)
            // Local to this composable: a tap opens the menu and onDismiss closes it; choosing an
            // item only calls onSortChange.
            val isMenuExpanded = remember { mutableStateOf(false) }
            Row(
                modifier = Modifier
                    .clickable {
                        focusManager.clearFocus()
                        isMenuExpanded.value = true
                    }
                    .semantics {
                        contentDescription = sortSearchText
                        role = Role.Button
                    },
                verticalAlignment = Alignment.Top
            ) {
                Image(
                    imageVector = ImageVector.vectorResource(R.drawable.ic_sort_24),
                    contentDescription = null,
                    contentScale = ContentScale.FillHeight,
                )
                // Lists every ProductSearchSortOptions entry in declaration order, each labeled
                // through labelRes. A pick calls onSortChange, which in ShopListScreenContent
                // resets the offset and, by changing sortKey, scrolls the grid to the top.
                PuraDropdownMenu(
                    expanded = isMenuExpanded.value,
                    onDismiss = { isMenuExpanded.value = false },
                    menuItems = ProductSearchSortOptions.entries.map {
                        DropdownMenuItemData(
                            text = stringResource(it.labelRes()),
                            onClick = {
                                onSortChange(it)
                            }
                        )
                    }
                )
            }
            // Adds a small trailing gap after the sort control, inside the Row's horizontal
            // padding.
            Spacer(modifier = Modifier.width(PuraTheme.globalDimens.paddingSmallPlus))
        }
    }
}
