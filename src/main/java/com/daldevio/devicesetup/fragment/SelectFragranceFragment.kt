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
import com.daldevio.devicesetup.viewmodel.SelectFragranceViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.FragmentHost

/**
 * Fragrance choice step of the older set-up flow (onboarding, and models without the set-fragrance
 * screen), shown in DeviceSetupFragment's child container.
 * Its layout is still an empty frame: the step's views stand in no file, so it shows nothing yet.
 */
class SelectFragranceFragment : BaseChildFragment<SelectFragranceViewModel, FragmentHost>() {

    override val viewModel: SelectFragranceViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_select_fragrance, container, false)

    companion object {
        /**
         * Without an action no arguments are set, so the view model keeps REPLACE_FIRST and FINISH.
         */
        fun newInstance(actionEntity: FragranceActionEnum? = null, nextStep: DeviceSetupStepEnum? = null) =
            SelectFragranceFragment().apply {
                if (actionEntity != null) {
                    arguments = bundleOf(
                        "com.daldevio.android.extra.action" to actionEntity,
                        "com.daldevio.android.extra.next_step" to nextStep,
                    )
                }
            }
    }
}
