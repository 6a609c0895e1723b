package com.daldevio.devicesetup.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.daldevio.base.R
import com.daldevio.baseui.fragment.BaseChildFragment
import com.daldevio.devicesetup.entity.DeviceSetupStepEnum
import com.daldevio.devicesetup.entity.FragranceActionEnum
import com.daldevio.devicesetup.viewmodel.SetFragranceViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.FragmentHost

/**
 * Vial insert step of the older set-up flow (models without the set-fragrance screen), shown in
 * DeviceSetupFragment's child container.
 * Its layout is still an empty frame: the step's views stand in no file, so it shows nothing yet.
 */
class SetFragranceFragment : BaseChildFragment<SetFragranceViewModel, FragmentHost>() {

    override val viewModel: SetFragranceViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_set_fragrance, container, false)

    companion object {
        // isGuideMode is read by no step of this flow, so it is not stored.
        @Suppress("UNUSED_PARAMETER")
        fun newInstance(isGuideMode: Boolean, actionEntity: FragranceActionEnum, nextStep: DeviceSetupStepEnum) =
            SetFragranceFragment().apply {
                arguments = bundleOf(
                    "com.daldevio.android.extra.action" to actionEntity,
                    "com.daldevio.android.extra.next_step" to nextStep,
                )
            }
    }
}
