/*
 * Callback with the same body as ResetFirstDiffusionEventDataAction: it resets the first diffusion
 * view model's event data.
 */
package com.daldevio.android.diffuserlist

import com.daldevio.homeonboarding.homesetup.firstdiffusion.FirstDiffusionViewModel

class ResetFirstDiffusionEventDataAfterLogAction(private val viewModel: FirstDiffusionViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.resetFirstDiffusionEventData()
    }

}
