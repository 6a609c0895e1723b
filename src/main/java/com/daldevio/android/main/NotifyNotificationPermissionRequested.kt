/*
 * Tells the main view model that notification permission has been requested.
 */
package com.daldevio.android.main

import com.daldevio.android.main.common.MainViewModel

internal fun notifyNotificationPermissionRequested(mainViewModel: MainViewModel) {
    mainViewModel.notificationPermissionRequested()
}
