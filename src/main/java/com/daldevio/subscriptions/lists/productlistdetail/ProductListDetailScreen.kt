/*
 * Renders the detail screen for one product list and the bottom sheets it opens.
 * ProductListDetailScreen collects uiState and menuOpState from the view model, logs a screen
 * event, and hosts a modal bottom sheet whose content is chosen by the current
 * ProductListDetailSheet: add items, product detail, rename, clear or delete.
 * ProductListDetailContent draws the body and a collapsible top bar, and turns taps into sheet
 * requests through onShowSheet or into view model calls through the callbacks the screen passes
 * down. Menu operations run in the view model, and their outcome comes back through menuOpState,
 * which drives closing the sheet, notifying the caller and, after a delete, leaving the screen.
 * getMenuItems builds the overflow menu from whether the list is empty and whether it is custom.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ProductListType as AnalyticsProductListType
import com.daldevio.base.analytics.ScreenEvents.AnalyticsInfoSheetType
import com.daldevio.base.analytics.ScreenEvents.ConfirmationSheetEvent
import com.daldevio.base.analytics.ScreenEvents.ProductListDetailScreenEvent
import com.daldevio.base.analytics.ScreenEvents.RenameProductListScreenEvent
import com.daldevio.datasources.entity.productlists.ProductDetailItem
import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ContentPaddingBehindTopBar
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.components.UnableToLoadContentPlaceholder
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberBottomSheetHandler
import com.daldevio.designsystem.components.dropdownmenu.DropdownMenuItemData
import com.daldevio.designsystem.components.dropdownmenu.PuraDropdownMenu
import com.daldevio.designsystem.components.topbar.CollapsibleTopBar
import com.daldevio.designsystem.components.topbar.rememberCollapsibleTopBarResizeState
import com.daldevio.designsystem.theme.LocalTopBarContentOffset
import com.daldevio.designsystem.theme.ProvideTopBarContentOffset
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.getStatusBarHeight
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.subscriptions.lists.productlistdetail.additemtolist.AddItemToProductListScreen
import com.daldevio.subscriptions.lists.productlistdetail.additemtolist.AddItemToProductListViewModel
import com.daldevio.subscriptions.lists.productlistdetail.renamelist.RenameListBottomSheet
import com.daldevio.subscriptions.productdetail.ProductDetailViewState
import com.daldevio.subscriptions.productdetail.ProductDetailScreen
import com.daldevio.subscriptions.productdetail.ProductDetailSheetParams

import org.koin.compose.viewmodel.koinViewModel

import androidx.activity.compose.BackHandler as BackHandlerEffect
import unnamed.ConfirmationBottomSheet
import com.daldevio.subscriptions.R
import unnamed.UiStateEffects as GenericErrorDialog
import unnamed.IconsProvider
import androidx.lifecycle.compose.LocalLifecycleOwner as LocalAnalyticsLogger
import unnamed.SubscriptionsFlowLocal as LocalSubscriptionsFlow
import unnamed.ProductListContent
import unnamed.ProductListDetailUiState
import unnamed.toProduct
import unnamed.toProductDetail

/**
 * Stateful entry point that owns the view models, the sheet handler and the effects, so
 * ProductListDetailContent below works only from uiState and callbacks. onListUpdated can fire
 * from two places: a successful menu operation and a change of uiState.listUpdatedAt.
 */
@Composable
internal fun ProductListDetailScreen(
    onListUpdated: () -> Unit,
    onBackClick: () -> Unit,
    viewModel: ProductListDetailViewModel,
    modifier: Modifier = Modifier,
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes with the latest value, so changes made while the screen was hidden appear on return.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val menuOpState by viewModel.menuOpState.collectAsStateWithLifecycle()
    val analyticsFlow = LocalSubscriptionsFlow.current.asAnalyticsFlow()

    // The event is rebuilt only when the list name changes, so after a custom list is renamed,
    // AnalyticsScreenLog receives a new ProductListDetailScreenEvent carrying the new name.
    val screenEvent = remember(uiState.listDetail.listName) {
        ProductListDetailScreenEvent(
            when (viewModel.uiState.value.listDetail.listType) {
                ProductListType.QUEUE -> AnalyticsProductListType.QUEUE
                ProductListType.FAVORITES -> AnalyticsProductListType.FAVORITES
                ProductListType.CUSTOM -> AnalyticsProductListType.CUSTOM
            },
            uiState.listDetail.listName,
            analyticsFlow,
        )
    }
    AnalyticsScreenLog(screenEvent, LocalAnalyticsLogger.current)

    // Obtained at screen level, so the AddItem and ProductAdd sheets share one instance;
    // initialize runs from the AddItem sheet and markProductAsAdded from the ProductAdd sheet.
    val addItemToProductListModel = koinViewModel<AddItemToProductListViewModel>()

    // The sheets below change only through showSheet, goBack and hideSheet on this handler, and
    // current tells which ProductListDetailSheet to draw.
    val bottomSheetStateHandler = rememberBottomSheetHandler<ProductListDetailSheet>(
        allowClose = true,
    )

    // Once a menu operation has finished, close the sheet and notify the caller.
    LaunchedEffect(menuOpState) {
        // The effect also runs for busy, failed and reset states, and the success flag keeps those
        // runs from closing the sheet or notifying the caller.
        if (menuOpState.menuOpSuccess) {
            bottomSheetStateHandler.hideSheet()
            onListUpdated()
            // After a delete the list is gone, so the screen is left as well; rename and clear
            // keep the user on this screen.
            if (menuOpState.currentAction == ProductListDetailMenuAction.DELETE_LIST) {
                onBackClick()
            }
            // Reset runs after the callbacks, and since it changes menuOpState it relaunches this
            // effect, which acts again only if menuOpSuccess is true.
            viewModel.resetMenuOpState()
        }
    }

    // Keyed on the timestamp so each new list update notifies the caller; a null value never does.
    LaunchedEffect(uiState.listUpdatedAt) {
        if (uiState.listUpdatedAt != null) {
            onListUpdated()
        }
    }

    // Back presses are ignored while a menu operation is busy, so neither a sheet nor the screen
    // can be closed in the middle of a rename, clear or delete.
    BackHandlerEffect {
        if (!menuOpState.isMenuBusy) {
            // goBack is tried on the sheet first; the screen is left only when it reports that it
            // did not go back.
            bottomSheetStateHandler.goBack { didGoBack ->
                if (!didGoBack) {
                    onBackClick()
                }
            }
        }
    }

    // The caller's modifier is chained after the full-size background, adding to it rather than
    // replacing it.
    ModalBottomSheetLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(PuraTheme.colors.background)
            .then(modifier),
        sheetState = bottomSheetStateHandler.sheetState,
        sheetContent = {
            bottomSheetStateHandler.current?.let { currentSheet ->
                when (currentSheet) {
                    is ProductListDetailSheet.AddItem -> {
                        // Keyed on the sheet's timestamp, so the add-item view model is
                        // initialized for this sheet value rather than on every recomposition; a
                        // different timestamp reruns initialize.
                        LaunchedEffect(currentSheet.timestamp) {
                            // selectedProducts holds the variant ids already in the list, taken
                            // from uiState.items when the sheet was requested.
                            addItemToProductListModel.initialize(currentSheet.listId, currentSheet.listName, currentSheet.listType, currentSheet.selectedProducts)
                        }
                        AddItemToProductListScreen(
                            currentSheet.listName,
                            currentSheet.listType,
                            {
                                // Picking a product moves to a ProductAdd sheet that keeps the
                                // list id, name, type and the same timestamp, which onShown later
                                // passes back to markProductAsAdded.
                                bottomSheetStateHandler.showSheet(
                                    ProductListDetailSheet.ProductAdd(
                                        listId = currentSheet.listId,
                                        listName = currentSheet.listName,
                                        listType = currentSheet.listType,
                                        product = it,
                                        timestamp = currentSheet.timestamp,
                                    )
                                )
                            },
                            { viewModel.loadListItems(false) },
                            currentSheet.timestamp,
                            viewModel = addItemToProductListModel,
                        )
                    }
                    is ProductListDetailSheet.ProductAdd -> {
                        // The confirm label follows the list type, for example a FAVORITES list
                        // uses add_item_to_favorites_action.
                        val actionTextRes = when (currentSheet.listType) {
                            ProductListType.QUEUE -> R.string.add_item_to_queue_action
                            ProductListType.FAVORITES -> R.string.add_item_to_favorites_action
                            ProductListType.CUSTOM -> R.string.add_item_to_list_action
                        }
                        // A null listId goes through orEmpty(). onShown marks the product as added
                        // in the picker, reloads the list items without the initial flag and steps
                        // back one sheet, not closing the whole sheet.
                        val config = ProductDetailSheetParams(
                            ProductDetailViewState.ListAdd(
                                currentSheet.listId.orEmpty(),
                                currentSheet.listName,
                                currentSheet.listType,
                            ),
                            stringResource(actionTextRes),
                            false,
                            onShown = {
                                addItemToProductListModel.markProductAsAdded(
                                    currentSheet.product.variantId,
                                    currentSheet.timestamp,
                                )
                                viewModel.loadListItems(false)
                                bottomSheetStateHandler.goBack()
                            },
                        )
                        ProductDetailScreen(
                            currentSheet.product.toProductDetail(),
                            config,
                            onBack = bottomSheetStateHandler::goBack,
                            onClose = bottomSheetStateHandler::hideSheet,
                        )
                    }
                    is ProductListDetailSheet.FragranceAdd -> {
                        // Opened from a tap on an item in a non-queue list; the detail source
                        // carries viewModel.firstOrder, and onShown hides the whole sheet instead
                        // of stepping back.
                        val config = ProductDetailSheetParams(
                            ProductDetailViewState.ProductDetailSource(viewModel.firstOrder),
                            stringResource(R.string.add_fragrance_subscribe_action),
                            false,
                            onShown = bottomSheetStateHandler::hideSheet,
                        )
                        // The purchase option is fixed to SUBSCRIPTION for this sheet, unlike the
                        // ProductAdd sheet, which passes no option.
                        ProductDetailScreen(
                            currentSheet.product.toProductDetail(),
                            config,
                            onBack = bottomSheetStateHandler::goBack,
                            onClose = bottomSheetStateHandler::hideSheet,
                            option = ProductPurchaseOption.SUBSCRIPTION,
                        )
                    }
                    is ProductListDetailSheet.Rename -> {
                        // remember without keys keeps one rename event for as long as this sheet
                        // branch stays composed.
                        val renameEvent = remember { RenameProductListScreenEvent(analyticsFlow) }
                        // The spinner shows only when the busy action is RENAME, so a busy clear
                        // or delete never marks this sheet as loading; the result of renameList
                        // returns through menuOpState to the effect at the top.
                        RenameListBottomSheet(
                            currentSheet.listName,
                            uiState.existingListNames,
                            { newName ->
                                viewModel.renameList(currentSheet.listId, newName)
                            },
                            isLoading = menuOpState.isMenuBusy && menuOpState.currentAction == ProductListDetailMenuAction.RENAME,
                            logEvent = { eventGenerator -> viewModel.logEvent(eventGenerator(renameEvent, emptyMap())) },
                        )
                    }
                    is ProductListDetailSheet.ClearList -> {
                        // Clear and delete each build their own ConfirmationSheetEvent with a
                        // different AnalyticsInfoSheetType, remembered while the sheet is
                        // composed.
                        val confirmationEvent = remember {
                            ConfirmationSheetEvent(AnalyticsInfoSheetType.CLEAR_PRODUCT_LIST, analyticsFlow)
                        }
                        // The list name is a format argument of the title; the confirm button
                        // starts clearList, and success later closes the sheet through the
                        // menuOpState effect.
                        ConfirmationBottomSheet(
                            stringResource(R.string.clear_list_title, currentSheet.listName),
                            {
                                Text(
                                    text = stringResource(R.string.clear_list_message),
                                    style = PuraTheme.typography.bodySmall.copy(color = PuraTheme.colors.textSecondary),
                                )
                            },
                            ButtonDetails(
                                stringResource(R.string.clear_list_clear_all),
                                { viewModel.clearList(currentSheet.listId) },
                                stringResource(R.string.cd_clear_list_clear_all_btn),
                            ),
                            isLoading = menuOpState.isMenuBusy && menuOpState.currentAction == ProductListDetailMenuAction.CLEAR_ALL,
                            logEvent = { eventGenerator -> viewModel.logEvent(eventGenerator(confirmationEvent, null)) },
                        )
                    }
                    is ProductListDetailSheet.DeleteList -> {
                        val confirmationEvent = remember {
                            ConfirmationSheetEvent(AnalyticsInfoSheetType.DELETE_PRODUCT_LIST, analyticsFlow)
                        }
                        // Unlike the clear sheet, the title is fixed and the list name is the body
                        // text; a successful deleteList makes the menuOpState effect also call
                        // onBackClick.
                        ConfirmationBottomSheet(
                            stringResource(R.string.delete_list_title),
                            {
                                Text(
                                    text = currentSheet.listName,
                                    style = PuraTheme.typography.bodySmall.copy(color = PuraTheme.colors.textSecondary),
                                )
                            },
                            ButtonDetails(
                                stringResource(R.string.global_delete),
                                { viewModel.deleteList(currentSheet.listId) },
                                stringResource(R.string.cd_global_delete_btn),
                            ),
                            isLoading = menuOpState.isMenuBusy && menuOpState.currentAction == ProductListDetailMenuAction.DELETE_LIST,
                            logEvent = { eventGenerator -> viewModel.logEvent(eventGenerator(confirmationEvent, null)) },
                        )
                    }
                }
            }
        },
    ) {
        // Reposition and remove requests are dropped when the list has no id yet, because both
        // view model calls need one. The last callback applies a generator to the screen event
        // with null params.
        ProductListDetailContent(
            uiState,
            bottomSheetStateHandler::showSheet,
            { from, to, item ->
                val listId = uiState.listDetail.listId
                if (listId != null) {
                    viewModel.repositionItem(listId, from, to, item)
                }
            },
            { position, item ->
                val listId = uiState.listDetail.listId
                if (listId != null) {
                    viewModel.removeListItem(listId, position, item)
                }
            },
            { viewModel.loadInitialData() },
            onBackClick,
            { analyticsEventGenerator -> viewModel.logEvent(analyticsEventGenerator(screenEvent, null)) },
        )
        // For a list with items an error is a dialog over the content; with no items it shows
        // inline in ProductListDetailContent as a retry placeholder. For a list with items, a UI
        // error is shown before any menu error, which appears once resetUiStateError clears it.
        if (uiState.hasItems && uiState.uiError != null) {
            GenericErrorDialog(viewModel::resetUiStateError)
        } else if (menuOpState.menuError != null) {
            GenericErrorDialog(viewModel::resetMenuOpState)
        }
    }
}

/**
 * Draws the body and top bar from uiState alone and reports every action through its callbacks;
 * its only own state is select-to-delete mode and whether the overflow menu is open.
 */
@Composable
fun ProductListDetailContent(
    uiState: ProductListDetailUiState,
    onShowSheet: (ProductListDetailSheet) -> Unit,
    onItemRepositioned: (Int, Int, ProductDetailItem) -> Unit,
    onItemRemoved: (Int, ProductDetailItem) -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    logEvent: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)? = null,
) {
    // The same resize state goes to ProvideTopBarContentOffset and to CollapsibleTopBar, so the
    // offset read from LocalTopBarContentOffset below and the bar come from one source.
    val topBarResizeState = rememberCollapsibleTopBarResizeState(
        {},
        {},
        expandedHeight = dimensionResource(R.dimen.product_list_detail_top_bar_expanded_height),
    )

    // The menu shows when the list has items or is custom, matching getMenuItems: an empty
    // FAVORITES list yields no entries and so no button, while an empty custom list can still be
    // renamed or deleted.
    val showMenu by remember(uiState) {
        derivedStateOf {
            val listInfo = uiState.listDetail
            listInfo.itemsCount != 0 || listInfo.listType == ProductListType.CUSTOM
        }
    }
    // Select-to-delete mode is local UI state; turning it on swaps the back icon for a Done action
    // and is passed to both list bodies.
    var isSelectToDeleteEnabled by remember { mutableStateOf(false) }
    var isMenuExpanded by remember { mutableStateOf(false) }

    // Leave select-to-delete mode once the list has become empty.
    LaunchedEffect(uiState.listDetail.itemsCount) {
        // Without this, removing or clearing the last item would leave the top bar showing Done
        // with nothing left to select.
        if (uiState.listDetail.itemsCount == 0) {
            isSelectToDeleteEnabled = false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            // Edge-to-edge layouts: keep list content clear of the status bar
            // and gesture-nav area so the body doesn't draw under system chrome.
            .padding(top = getStatusBarHeight())
            .padding(bottom = getNavigationBarHeight()),
        contentAlignment = Alignment.TopStart,
    ) {
        ProvideTopBarContentOffset(topBarResizeState) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Reserves space under the overlaid top bar from the current offset plus
                // padding56; the status bar is left out because the Box already pads for it.
                ContentPaddingBehindTopBar(
                    LocalTopBarContentOffset.current.value,
                    extraPadding = PuraTheme.globalDimens.padding56,
                    includeStatusBar = false,
                )

                // itemsCount is both the plural selector and the format argument, so in English 1
                // picks the singular form and 3 the plural form showing 3.
                Text(
                    text = pluralStringResource(
                        R.plurals.subscriptions_list_item_fragrances_count_label,
                        uiState.listDetail.itemsCount,
                        uiState.listDetail.itemsCount
                    ),
                    style = PuraTheme.typography.body.copy(color = PuraTheme.colors.textSecondary),
                    modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge),
                )

                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))

                // Loading takes priority; an error replaces the list only when there are no items,
                // otherwise the items stay and ProductListDetailScreen shows a dialog instead.
                when {
                    uiState.isLoading -> ProgressPlaceholderSmall()
                    !uiState.hasItems && uiState.uiError != null -> {
                        UnableToLoadContentPlaceholder(onRetry, logEvent = logEvent)
                    }
                    else -> when (uiState.listDetail.listType) {
                        // Only queue lists receive onItemRepositioned; other types use
                        // ProductListContent, which takes no reposition callback but can open a
                        // subscribe sheet for a tapped item.
                        ProductListType.QUEUE -> {
                            QueueListDetailScreen(
                                uiState.items,
                                onItemRepositioned,
                                onItemRemoved,
                                {
                                    // The list fields are read when the add button is tapped, from
                                    // the uiState of the latest composition, and the current
                                    // variant ids become selectedProducts.
                                    val listId = uiState.listDetail.listId
                                    val listName = uiState.listDetail.listName
                                    val listType = uiState.listDetail.listType
                                    onShowSheet(
                                        ProductListDetailSheet.AddItem(
                                            listId = listId,
                                            listName = listName,
                                            listType = listType,
                                            selectedProducts = uiState.items.itemList.map { it.variantId },
                                        )
                                    )
                                },
                                isSelectToDeleteEnabled,
                                onTrackEvent = logEvent,
                            )
                        }
                        else -> {
                            ProductListContent(
                                uiState.items,
                                {
                                    val listId = uiState.listDetail.listId
                                    val listName = uiState.listDetail.listName
                                    val listType = uiState.listDetail.listType
                                    onShowSheet(
                                        ProductListDetailSheet.AddItem(
                                            listId = listId,
                                            listName = listName,
                                            listType = listType,
                                            selectedProducts = uiState.items.itemList.map { it.variantId },
                                        )
                                    )
                                },
                                { item ->
                                    if (uiState.listDetail.listId != null) {
                                        // A tap does nothing while the list has no id; otherwise
                                        // the item is converted with toProduct for the
                                        // FragranceAdd sheet.
                                        onShowSheet(ProductListDetailSheet.FragranceAdd(product = item.toProduct()))
                                    }
                                },
                                onItemRemoved,
                                isSelectToDeleteEnabled,
                                logEvent = logEvent,
                            )
                        }
                    }
                }
            }
        }

        // While selecting, the back icon is removed, so leaving the mode goes through Done; the
        // back tap goes through a click debouncer before reaching onBack.
        val navigationIcon: (@Composable () -> Unit)? = if (!isSelectToDeleteEnabled) {
            {
                val clickDebouncer = rememberClickDebouncer()
                IconButton(
                    onClick = {
                        clickDebouncer.debounce(onBack)
                    },
                    modifier = Modifier.padding(start = PuraTheme.globalDimens.paddingSmall),
                ) {
                    IconsProvider.back()
                }
            }
        } else {
            null
        }

        // The actions slot shows Done while selecting, the overflow menu when showMenu is true and
        // nothing otherwise, for example an empty QUEUE list gets no actions.
        val actions: (@Composable () -> Unit)? = if (isSelectToDeleteEnabled) {
            {
                val doneText = stringResource(R.string.global_done)
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier
                        .padding(
                            top = PuraTheme.globalDimens.paddingXsmall,
                            end = PuraTheme.globalDimens.paddingSmall,
                        )
                        .clickable {
                            // The tap is logged with the Done text as its label before the mode
                            // ends; without logEvent the tap still ends the mode.
                            logEvent?.invoke { screenEvent, params ->
                                DefaultButtonTappedEvent(screenEvent, doneText, params)
                            }
                            isSelectToDeleteEnabled = false
                        }
                        .padding(
                            horizontal = PuraTheme.globalDimens.paddingNormal,
                            vertical = PuraTheme.globalDimens.paddingSmall,
                        ),
                ) {
                    Text(
                        text = doneText,
                        style = PuraTheme.typography.bodySmallSemiBold,
                    )
                }
            }
        } else if (showMenu) {
            {
                Box {
                    IconButton(
                        onClick = { isMenuExpanded = true },
                        modifier = Modifier.padding(end = PuraTheme.globalDimens.paddingSmall),
                    ) {
                        IconsProvider.more()
                    }

                    // RENAME, CLEAR_ALL and DELETE_LIST open their sheets only when the list has
                    // an id, while SELECT_TO_DELETE only flips local state. The last argument
                    // adapts logEvent for the menu, whose generator takes a non-null map, by
                    // replacing null params with an empty map through orEmpty().
                    PuraDropdownMenu(
                        isMenuExpanded,
                        { isMenuExpanded = false },
                        getMenuItems(
                            uiState.listDetail.itemsCount == 0,
                            uiState.listDetail.listType == ProductListType.CUSTOM,
                        ) { action ->
                            when (action) {
                                ProductListDetailMenuAction.RENAME -> {
                                    val listId = uiState.listDetail.listId
                                    if (listId != null) {
                                        onShowSheet(
                                            ProductListDetailSheet.Rename(
                                                listId = listId,
                                                listName = uiState.listDetail.listName
                                            )
                                        )
                                    }
                                }
                                ProductListDetailMenuAction.SELECT_TO_DELETE -> {
                                    isSelectToDeleteEnabled = true
                                }
                                ProductListDetailMenuAction.CLEAR_ALL -> {
                                    val listId = uiState.listDetail.listId
                                    if (listId != null) {
                                        onShowSheet(
                                            ProductListDetailSheet.ClearList(
                                                listId = listId,
                                                listName = uiState.listDetail.listName
                                            )
                                        )
                                    }
                                }
                                ProductListDetailMenuAction.DELETE_LIST -> {
                                    val listId = uiState.listDetail.listId
                                    if (listId != null) {
                                        onShowSheet(
                                            ProductListDetailSheet.DeleteList(
                                                listId = listId,
                                                listName = uiState.listDetail.listName,
                                            )
                                        )
                                    }
                                }
                            }
                        },
                        logEvent?.let { log -> { generator -> log { screenEvent, params -> generator(screenEvent, params.orEmpty()) } } },
                    )
                }
            }
        } else {
            null
        }

        // QUEUE and FAVORITES use fixed localized titles; only a CUSTOM list shows its own name.
        val title = when (uiState.listDetail.listType) {
            ProductListType.QUEUE -> stringResource(R.string.subscriptions_list_queue_name)
            ProductListType.FAVORITES -> stringResource(R.string.subscriptions_list_favorites_name)
            ProductListType.CUSTOM -> uiState.listDetail.listName
        }

        // The background alpha of 0.95 leaves the bar slightly translucent over content scrolled
        // beneath it.
        CollapsibleTopBar(
            title,
            topBarResizeState,
            Modifier.background(PuraTheme.colors.background.copy(alpha = 0.95f)),
            navigationIcon,
            navigationIcon,
            actions,
            actions,
        )
    }
}

/**
 * Composable because it reads string resources. With isCustom false and isEmpty true it returns an
 * empty list, which is why showMenu hides the button in that case.
 */
@Composable
private fun getMenuItems(
    isEmpty: Boolean,
    isCustom: Boolean,
    onMenuAction: (ProductListDetailMenuAction) -> Unit,
): List<DropdownMenuItemData> = buildList {
    // Non-custom lists are offered no rename or delete here, only select to delete and clear all,
    // and both only when the list has items.
    if (!isCustom) {
        if (!isEmpty) {
            add(
                DropdownMenuItemData(
                    stringResource(R.string.product_list_detail_menu_select_to_delete),
                    { onMenuAction(ProductListDetailMenuAction.SELECT_TO_DELETE) },
                )
            )
            add(
                DropdownMenuItemData(
                    stringResource(R.string.product_list_detail_menu_clear_all),
                    { onMenuAction(ProductListDetailMenuAction.CLEAR_ALL) },
                )
            )
        }
    } else {
        // Custom lists never get CLEAR_ALL; for example a custom list with 2 items yields rename,
        // select to delete and delete, in that order.
        add(
            DropdownMenuItemData(
                stringResource(R.string.product_list_detail_menu_rename),
                { onMenuAction(ProductListDetailMenuAction.RENAME) },
            )
        )
        if (!isEmpty) {
            add(
                DropdownMenuItemData(
                    stringResource(R.string.product_list_detail_menu_select_to_delete),
                    { onMenuAction(ProductListDetailMenuAction.SELECT_TO_DELETE) },
                )
            )
        }
        // Delete is added even when the list is empty, so an empty custom list still offers rename
        // and delete.
        add(
            DropdownMenuItemData(
                stringResource(R.string.product_list_detail_menu_delete),
                { onMenuAction(ProductListDetailMenuAction.DELETE_LIST) },
            )
        )
    }
}
