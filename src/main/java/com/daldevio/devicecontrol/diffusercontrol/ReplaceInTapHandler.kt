/*
 * Info tap handler mirroring IntensityTapHandler: it first passes false for intensityFlag to
 * setIntensityTooltipFlag, then true for replaceInFlag to setReplaceInTooltipFlag, and only then
 * sends an InfoIconTapped event labelled "Replace In" for ScentRemainingScreen.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.runtime.MutableState
import com.daldevio.base.analytics.InfoIconTapped
import com.daldevio.base.analytics.ScreenEvents.ScentRemainingScreen

class ReplaceInTapHandler(
    private val onEvent: (Any) -> Unit,
    private val intensityFlag: MutableState<Boolean>,
    private val replaceInFlag: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        onTap()
    }

    fun onTap() {
        setIntensityTooltipFlag(intensityFlag, false)
        setReplaceInTooltipFlag(replaceInFlag, true)
        onEvent(InfoIconTapped(ScentRemainingScreen(), "Replace In"))
    }
}
