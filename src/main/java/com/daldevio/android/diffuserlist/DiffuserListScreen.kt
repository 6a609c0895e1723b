package com.daldevio.android.diffuserlist

import unnamed.DiffuserStatus3
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import com.daldevio.datasources.entity.diffuser.Diffuser
import com.daldevio.designsystem.components.draggablelazycolumn.DraggableItem
import com.daldevio.designsystem.components.draggablelazycolumn.DraggableLazyColumn
import com.daldevio.designsystem.components.draggablelazycolumn.rememberDragDropListState
import com.daldevio.designsystem.components.draggablelazycolumn.swap
import com.daldevio.designsystem.components.shimmer.rememberShimmerAnimationState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getNavigationBarHeight

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take

import com.daldevio.android.R.color as ColorRes
import unnamed.DiffuserListLoadingItem
import com.daldevio.designsystem.components.shimmer.ShimmerBrushDefaults
import unnamed.QuickBayActionData
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.android.R.dimen as DimenRes

@Composable
fun DiffuserListScreen(
    items: List<unnamed.DiffuserListItem>,
    isPullToRefreshEnabled: Boolean,
    onRefresh: () -> Unit,
    onCarSelected: (diffuserId: String, hwVersion: String, isFirstConnection: Boolean) -> Unit,
    onDiffuserSelected: (diffuserId: String, model: DiffuserModel, bayType: DiffuserBayType?, isFromPush: Boolean) -> Unit,
    onDiffuserClicked: (diffuser: Diffuser) -> Unit,
    onOpenQuickBay: (data: QuickBayActionData) -> Unit,
    onStatusClicked: (
        diffuser: Diffuser,
        status: DiffuserStatus3
    ) -> Unit,
    onEmptyBayClicked: (diffuserId: String, bayType: DiffuserBayType, model: DiffuserModel) -> Unit,
    onAddDiffuser: () -> Unit,
    onMoveItem: (
        diffuser: Diffuser,
        to: Int,
    ) -> Unit
) {
    // Applies the theme so the content can read PuraTheme dimensions and colors.
    PuraTheme {
        DiffuserListContent(
            items = items,
            isPullToRefreshEnabled = isPullToRefreshEnabled,
            onRefresh = onRefresh,
            onCarSelected = onCarSelected,
            onDiffuserSelected = onDiffuserSelected,
            onDiffuserClicked = onDiffuserClicked,
            onOpenQuickBay = onOpenQuickBay,
            onStatusClicked = onStatusClicked,
            onEmptyBayClicked = onEmptyBayClicked,
            onAddDiffuser = onAddDiffuser,
            onMoveItem = onMoveItem
        )
    }
}

@Composable
fun DiffuserListContent(
    items: List<unnamed.DiffuserListItem>,
    isPullToRefreshEnabled: Boolean,
    onRefresh: () -> Unit,
    onCarSelected: (diffuserId: String, hwVersion: String, isFirstConnection: Boolean) -> Unit,
    onDiffuserSelected: (diffuserId: String, model: DiffuserModel, bayType: DiffuserBayType?, isFromPush: Boolean) -> Unit,
    onDiffuserClicked: (diffuser: Diffuser) -> Unit,
    onOpenQuickBay: (data: QuickBayActionData) -> Unit,
    onStatusClicked: (
        diffuser: Diffuser,
        status: DiffuserStatus3
    ) -> Unit,
    onEmptyBayClicked: (diffuserId: String, bayType: DiffuserBayType, model: DiffuserModel) -> Unit,
    onAddDiffuser: () -> Unit,
    onMoveItem: (
        diffuser: Diffuser,
        to: Int,
    ) -> Unit
) {
    // Set on the first swap of a drag and cleared when the drag ends. While set, incoming lists
    // are held back so a refresh cannot reorder rows under the user's finger.
    var areUpdatesBlocked by remember { mutableStateOf(false) }
    val localDiffusers: SnapshotStateList<unnamed.DiffuserListItem> = remember { mutableStateListOf() }

    // Keyed on the incoming list: a newer list cancels this run, including a pending wait below,
    // so only the latest list is applied once dragging ends.
    LaunchedEffect(items) {
        if (!areUpdatesBlocked) {
            localDiffusers.apply {
                clear()
                addAll(items)
            }
        } else {
            // Wait until dragging has finished before taking over the new list
            snapshotFlow { areUpdatesBlocked }
                .filter { blocked -> !blocked }
                .take(1)
                .collectLatest {
                    // Restore all local positions before the UI update
                    items.forEach { newUiDiffuser ->
                        val localPosition = localDiffusers
                            .firstOrNull { oldUiDiffuser -> oldUiDiffuser.diffuserId == newUiDiffuser.diffuserId }
                            ?.diffuser?.position
                        // Copies the position from the drag onto the incoming item object itself.
                        // Items with no local match, such as newly added ones, keep their own
                        // position.
                        if (localPosition != null) {
                            newUiDiffuser.diffuser.position = localPosition
                        }
                    }
                    // The list is cleared and refilled rather than replaced, so the same state
                    // list stays in use by the column and by the drag callbacks.
                    localDiffusers.apply {
                        clear()
                        addAll(items)
                    }
                }
        }
    }

    // The shimmer runs while at least one item is still uninitialized and stops once every item is
    // initialized.
    val shouldShowPlaceholder = items.any { uiItem -> !uiItem.diffuser.isInitialized }
    val shimmerAlphaHome = rememberShimmerAnimationState(
        height = ShimmerBrushDefaults.HeightOfShimmerBrush,
        animated = shouldShowPlaceholder,
        delayMillis = 500
    )

    // Swaps are applied to the local list as the drag passes each row, so both indices refer to
    // the local list, not to the incoming one.
    val state = rememberDragDropListState(
        onMove = { fromIndex, toIndex ->
            areUpdatesBlocked = true
            localDiffusers.swap(fromIndex, toIndex)
        },
        onMoveFinished = { fromIndex, toIndex ->
            areUpdatesBlocked = false
            onMoveItem(localDiffusers[toIndex].diffuser, toIndex)
        }
    )

    val pullRefreshState = rememberPullRefreshState(
        refreshing = false,
        onRefresh = onRefresh
    )

    Box(
        modifier = Modifier
            .background(Color.Transparent)
            .pullRefresh(pullRefreshState, isPullToRefreshEnabled)
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        val homeCellPadding = PuraTheme.globalDimens.paddingNormal
        val itemContentPadding = PaddingValues(
            start = homeCellPadding,
            top = PuraTheme.globalDimens.paddingXsmall,
            end = homeCellPadding,
            bottom =
                PuraTheme.globalDimens.paddingSmallPlus
        )

        // True only when no placeholder row is shown; an empty list also gives true.
        val areAllDiffusersInitialized = items.all { uiItem -> uiItem.diffuser.isInitialized }
        val listContentPadding = PuraTheme.globalDimens.paddingNone

        DraggableLazyColumn(
            state,
            Modifier
                .background(colorResource(id = ColorRes.background_new))
                .fillMaxSize(),
            areAllDiffusersInitialized,
            contentPadding = PaddingValues(
                start = listContentPadding,
                top = listContentPadding,
                end = listContentPadding,
                bottom = dimensionResource(
                    id = DimenRes.bottom_bar_height
                ) + getNavigationBarHeight(),
            ),
            verticalArrangement = Arrangement.spacedBy(1.dp)
        ) {
            // Rows are keyed by diffuserId so they keep their state while they move. Lazy lists
            // reject duplicate keys, so two items with the same id would fail here.
            itemsIndexed(
                items = localDiffusers,
                key = { _, localDiffuser ->
                    localDiffuser.diffuser.diffuserId
                }
            ) { index, diffuser ->
                if (diffuser.diffuser.isInitialized) {
                    DraggableItem(
                        dragDropState = state,
                        index = index,
                        modifier = Modifier
                    ) { isDragging ->
                        val transparentModifier = Modifier.graphicsLayer { alpha = if (isDragging) 0.8f else 1f }

                        DiffuserListItem(
                            modifier = transparentModifier,
                            values = itemContentPadding,
                            diffuserUiState = diffuser,
                            onOpenCarDiffuserControlClick = onCarSelected,
                            onOpenDiffuserControlClick = onDiffuserSelected,
                            onOpenHomeAddFragrance = onEmptyBayClicked,
                            // No list event exists for the info icon; the item logs the tap itself.
                            onOpenAutoAlternateFragrancesInfoIconClick = {},
                            onOpenLightControlClick = { onDiffuserClicked(diffuser.diffuser) },
                            onOpenQuickBayActionsClick = onOpenQuickBay,
                            onDiffuserStatusClick = { status ->
                                onStatusClicked(diffuser.diffuser, status)
                            }
                        )
                    }
                } else {
                    DiffuserListLoadingItem(itemContentPadding, shimmerAlphaHome)
                }
            }
        }
        // Declared after the column so the Box draws it on top of the list.
        PullRefreshIndicator(
            refreshing = false,
            state = pullRefreshState,
            modifier = Modifier
                .align(Alignment.TopCenter),
            backgroundColor = PuraTheme.colors.background,
            contentColor = PuraTheme.colors.onSurface
        )
    }
}
