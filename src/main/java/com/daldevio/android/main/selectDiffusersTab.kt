/*
 * Selects the Diffusers bottom-nav tab by passing it to the view model's onTabItemSelected.
 */
package com.daldevio.android.main

import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.android.main.common.MainViewModel

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.selectDiffusersTab(
    mainViewModel: MainViewModel
) {
    mainViewModel.onTabItemSelected(BottomNavItem.Diffusers)
}
