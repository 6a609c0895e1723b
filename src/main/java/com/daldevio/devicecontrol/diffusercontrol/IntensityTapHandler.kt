/*
 * Info tap handler that passes false for replaceInFlag to setReplaceInTooltipFlag, then true for
 * intensityFlag to setIntensityTooltipFlag, and finally sends an InfoIconTapped event labelled
 * "Intensity" for ScentRemainingScreen. ReplaceInTapHandler does the same with the roles swapped.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.runtime.MutableState
import com.daldevio.base.analytics.InfoIconTapped
import com.daldevio.base.analytics.ScreenEvents.ScentRemainingScreen

class IntensityTapHandler(
    private val onEvent: (Any) -> Unit,
    private val replaceInFlag: MutableState<Boolean>,
    private val intensityFlag: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        onTap()
    }

    fun onTap() {
        setReplaceInTooltipFlag(replaceInFlag, false)
        setIntensityTooltipFlag(intensityFlag, true)
        onEvent(InfoIconTapped(ScentRemainingScreen(), "Intensity"))
    }
}
