/*
 * Shows a list of diffusers that the user can reorder by dragging and refresh by pulling down.
 * DiffuserListScreen wraps DiffuserListContent in PuraTheme. DiffuserListContent copies each
 * incoming list into a local snapshot list, and that local list is what gets drawn. During a drag,
 * rows are swapped only in the local list, and any list that arrives mid-drag is held back until
 * the drop, then applied with the local positions carried over. Rows whose diffuser is not
 * initialized show a shimmer placeholder; initialized rows are draggable and pass their own
 * Diffuser to the click callbacks.
 */
package com.daldevio.android.diffuserlist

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

import com.daldevio.android.R
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.shimmer.ShimmerBrushDefaults
import unnamed.DiffuserListItem as DiffuserUiItem
import unnamed.DiffuserListLoadingItem
import unnamed.DiffuserListItemStatus as DiffuserStatus
import unnamed.QuickBayActionData

/**
 * Entry point that applies PuraTheme and hands every callback unchanged to DiffuserListContent;
 * the two parameter lists are ordered differently, so the call passes each one by name.
 */
@Composable
fun DiffuserListScreen(
    diffusers: List<DiffuserUiItem>,
    isRefreshing: Boolean,
    onPullToRefresh: () -> Unit,
    onOpenCarDiffuserControlClick: (
        diffuserId: String,
        hwVersion: String,
        isFirstConnection: Boolean
    ) -> Unit,
    onOpenDiffuserControlClick: (
        diffuserId: String,
        model: DiffuserModel,
        bayType: DiffuserBayType?,
        isFromPush: Boolean
    ) -> Unit,
    onOpenLightControlClick: (diffuser: Diffuser) -> Unit,
    onOpenQuickBayActionsClick: (data: QuickBayActionData) -> Unit,
    onDiffuserStatusClick: (
        diffuser: Diffuser,
        status: DiffuserStatus
    ) -> Unit,
    onOpenHomeAddFragrance: (
        diffuserId: String,
        bayType: DiffuserBayType,
        model: DiffuserModel
    ) -> Unit,
    onOpenAutoAlternateFragrancesInfoIconClick: () -> Unit,
    onDiffuserPositionChanged: (
        diffuser: Diffuser,
        to: Int,
    ) -> Unit
) {
    PuraTheme {
        DiffuserListContent(
            diffusers = diffusers,
            isRefreshing = isRefreshing,
            onPullToRefresh = onPullToRefresh,
            onOpenCarDiffuserControlClick = onOpenCarDiffuserControlClick,
            onOpenDiffuserControlClick = onOpenDiffuserControlClick,
            onOpenLightControlClick = onOpenLightControlClick,
            onOpenAutoAlternateFragrancesInfoIconClick = onOpenAutoAlternateFragrancesInfoIconClick,
            onDiffuserStatusClick = onDiffuserStatusClick,
            onOpenQuickBayActionsClick = onOpenQuickBayActionsClick,
            onOpenHomeAddFragrance = onOpenHomeAddFragrance,
            onDiffuserPositionChanged = onDiffuserPositionChanged
        )
    }
}

/**
 * Holds the drag and list state and lays out the list; the caller supplies all data and actions
 * through the parameters.
 */
@Composable
fun DiffuserListContent(
    diffusers: List<DiffuserUiItem>,
    isRefreshing: Boolean,
    onPullToRefresh: () -> Unit,
    onOpenCarDiffuserControlClick: (
        diffuserId: String,
        hwVersion: String,
        isFirstConnection: Boolean
    ) -> Unit,
    onOpenDiffuserControlClick: (
        diffuserId: String,
        model: DiffuserModel,
        bayType: DiffuserBayType?,
        isFromPush: Boolean
    ) -> Unit,
    onOpenLightControlClick: (diffuser: Diffuser) -> Unit,
    onOpenAutoAlternateFragrancesInfoIconClick: () -> Unit,
    onDiffuserStatusClick: (
        diffuser: Diffuser,
        status: DiffuserStatus
    ) -> Unit,
    onOpenQuickBayActionsClick: (data: QuickBayActionData) -> Unit,
    onOpenHomeAddFragrance: (
        diffuserId: String,
        bayType: DiffuserBayType,
        model: DiffuserModel
    ) -> Unit,
    onDiffuserPositionChanged: (
        diffuser: Diffuser,
        to: Int,
    ) -> Unit
) {
    // Set to true by the first onMove and back to false by onMoveFinished; while it is true,
    // incoming lists are not applied.
    var areUpdatesBlocked by remember { mutableStateOf(false) }
    // The list actually rendered; the drag swaps entries here in place, so the caller's list is
    // never reordered by this screen.
    val localDiffusers: SnapshotStateList<DiffuserUiItem> = remember { mutableStateListOf() }

    // Keyed on the incoming list, so each new list cancels the previous run, including a pending
    // wait below; only the newest list is applied after a drag.
    LaunchedEffect(diffusers) {
        if (!areUpdatesBlocked) {
            localDiffusers.apply {
                clear()
                addAll(diffusers)
            }
        } else {
            // Wait until dragging has finished before taking over the new list
            snapshotFlow { areUpdatesBlocked }
                .filter { blocked -> !blocked }
                .take(1)
                .collectLatest {
                    // Restore all local positions before the UI update
                    diffusers.forEach { newUiDiffuser ->
                        val localPosition = localDiffusers
                            .firstOrNull { oldUiDiffuser -> oldUiDiffuser.diffuserId == newUiDiffuser.diffuserId }
                            ?.diffuser?.position
                        // An item is matched by diffuserId, and the position it has in the local
                        // copy overwrites the incoming one; for example, if local A has position 3
                        // and the new A has 1, A ends up with 3. New ids keep their own position.
                        if (localPosition != null) {
                            // This writes into the caller's Diffuser objects, not into copies.
                            newUiDiffuser.diffuser.position = localPosition
                        }
                    }
                    // The contents are replaced in the incoming list's order, and the positions
                    // set above travel with the objects.
                    localDiffusers.apply {
                        clear()
                        addAll(diffusers)
                    }
                }
        }
    }

    // The shimmer animates only while at least one incoming item is uninitialized; an empty list
    // gives false.
    val shouldShowPlaceholder = diffusers.any { uiItem -> !uiItem.diffuser.isInitialized }
    // One shimmer state is shared by every loading row, so they all pulse together, starting after
    // a 500 ms delay.
    val shimmerAlphaHome = rememberShimmerAnimationState(
        height = ShimmerBrushDefaults.HeightOfShimmerBrush,
        animated = shouldShowPlaceholder,
        delayMillis = 500
    )

    // onMoveFinished reads the item that now sits at toIndex, which is the dragged item after the
    // swaps, and reports it together with that index as its new place.
    val state = rememberDragDropListState(
        onMove = { fromIndex, toIndex ->
            areUpdatesBlocked = true
            localDiffusers.swap(fromIndex, toIndex)
        },
        onMoveFinished = { fromIndex, toIndex ->
            areUpdatesBlocked = false
            onDiffuserPositionChanged(localDiffusers[toIndex].diffuser, toIndex)
        }
    )

    // onRefresh forwards to onPullToRefresh when the pull gesture is released.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = false,
        onRefresh = onPullToRefresh
    )

    Box(
        modifier = Modifier
            .background(Color.Transparent)
            .pullRefresh(pullRefreshState, isRefreshing)
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The same padding value is used for the start and end edges of every row, including the
        // loading rows.
        val homeCellPadding = PuraTheme.globalDimens.paddingNormal
        val itemContentPadding = PaddingValues(
            start = homeCellPadding,
            top = PuraTheme.globalDimens.paddingXsmall,
            end = homeCellPadding,
            bottom =
                PuraTheme.globalDimens.paddingSmallPlus
        )

        // Computed from the incoming list, not the local copy, and passed straight to
        // DraggableLazyColumn; an empty list gives true.
        val areAllDiffusersInitialized = diffusers.all { uiItem -> uiItem.diffuser.isInitialized }
        val listContentPadding = PuraTheme.globalDimens.paddingNone

        // The bottom content padding adds the bottom bar height to the navigation bar height, so
        // the last row can scroll clear of both.
        DraggableLazyColumn(
            state,
            Modifier
                .background(colorResource(id = R.color.background_new))
                .fillMaxSize(),
            areAllDiffusersInitialized,
            contentPadding = PaddingValues(
                start = listContentPadding,
                top = listContentPadding,
                end = listContentPadding,
                bottom = dimensionResource(
                    id = R.dimen.bottom_bar_height
                ) + getNavigationBarHeight(),
            ),
            verticalArrangement = Arrangement.spacedBy(1.dp)
        ) {
            // Rows are keyed by diffuserId, so a swap moves the existing row instead of recreating
            // it; Compose lazy lists reject duplicate keys, so each id must be unique.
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

                        // The light and status lambdas capture this row's Diffuser, so those
                        // callbacks receive it without an index lookup.
                        DiffuserListItem(
                            modifier = transparentModifier,
                            values = itemContentPadding,
                            diffuserUiState = diffuser,
                            onOpenCarDiffuserControlClick = onOpenCarDiffuserControlClick,
                            onOpenDiffuserControlClick = onOpenDiffuserControlClick,
                            onOpenHomeAddFragrance = onOpenHomeAddFragrance,
                            onOpenAutoAlternateFragrancesInfoIconClick = onOpenAutoAlternateFragrancesInfoIconClick,
                            onOpenLightControlClick = { onOpenLightControlClick(diffuser.diffuser) },
                            onOpenQuickBayActionsClick = onOpenQuickBayActionsClick,
                            onDiffuserStatusClick = { status ->
                                onDiffuserStatusClick(diffuser.diffuser, status)
                            }
                        )
                    }
                } else {
                    // The loading row reuses the row padding and the shared shimmer state.
                    DiffuserListLoadingItem(itemContentPadding, shimmerAlphaHome)
                }
            }
        }
        // Drawn after the list so it sits on top of it; its refreshing flag is fixed at false, so
        // it moves only with the pull state.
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
