/*
 * Handles the share fragrance tap by passing the current fragrance's product handle and fragrance
 * code to shareFragrance, along with a ShareAnalyticsLogger bound to the same controller and
 * screen so the share flow can log events.
 */
package com.daldevio.cardiffusercontrol.main

import android.content.Context
import androidx.compose.runtime.State
import com.daldevio.base.analytics.ScreenEvents.CarDiffuserMainControlScreen
import com.daldevio.base.utility.shareFragrance
import com.daldevio.carbase.entities.DiffuserDetailsData
import com.daldevio.cardiffusercontrol.CarDiffuserController

class ShareFragranceClick(
    private val context: Context,
    private val fragranceState: State<DiffuserDetailsData>,
    private val controller: CarDiffuserController,
    private val screen: CarDiffuserMainControlScreen,
) : Function0<Unit> {
    override operator fun invoke() {
        // Both values are read from the state at tap time, and a new logger is built for each tap.
        shareFragrance(context, fragranceState.value.productHandle, fragranceState.value.fragranceCode, ShareAnalyticsLogger(controller, screen))
    }
}
