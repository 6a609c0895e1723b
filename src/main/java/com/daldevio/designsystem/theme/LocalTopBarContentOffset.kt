/*
 * Publishes the collapsible top bar's current drag offset, converted to Dp, as one shared
 * MutableState so content below can read it through a composition local.
 */
package com.daldevio.designsystem.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.daldevio.designsystem.components.topbar.CollapsibleTopBarResizeState

/**
 * Without a provider, reads fall back to the state made by createTopBarContentOffsetState.
 */
val LocalTopBarContentOffset: ProvidableCompositionLocal<MutableState<Dp>> =
    compositionLocalOf { createTopBarContentOffsetState() }

@Composable
fun ProvideTopBarContentOffset(
    topBarResizeState: CollapsibleTopBarResizeState,
    content: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    val topBarOffsetState = remember {
        mutableStateOf(with(density) { topBarResizeState.expandedTopBarPx.toDp() })
    }
    // This is rewritten on every recomposition. toInt truncates, so a 250.7px offset at density 2
    // becomes 125.dp.
    topBarOffsetState.value = with(density) {
        topBarResizeState.anchoredDraggableState.offset.toInt().toDp()
    }

    // The remembered state object is always the one provided, so readers recompose when its value
    // changes, not because the local changed.
    CompositionLocalProvider(
        LocalTopBarContentOffset provides topBarOffsetState
    ) {
        content()
    }
}

fun createTopBarContentOffsetState() = mutableStateOf(116.dp)
