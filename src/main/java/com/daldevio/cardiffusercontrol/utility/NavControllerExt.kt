/*
 * Extension that navigates back by popping the top NavController back-stack entry.
 */
package com.daldevio.cardiffusercontrol.utility

import androidx.navigation.NavController

internal fun NavController.navigateBack() {
    popBackStack()
}
