/*
 * Two click callbacks a view implements: leave, or continue setup.
 */
package com.daldevio.baseui.view

interface LeaveOnboardingView{
    fun onLeaveClick()
    fun onContinueSetupClick()
}
