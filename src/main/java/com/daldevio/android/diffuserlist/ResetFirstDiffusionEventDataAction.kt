/*
 * Callback that tells the first diffusion view model to reset its first diffusion event data.
 */
package com.daldevio.android.diffuserlist

import com.daldevio.homeonboarding.homesetup.firstdiffusion.FirstDiffusionViewModel

class ResetFirstDiffusionEventDataAction(private val viewModel: FirstDiffusionViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.resetFirstDiffusionEventData()
    }

}
