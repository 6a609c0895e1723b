/*
 * Shows a bottom sheet about wearing time, built either as a Compose screen or as a data-binding
 * layout depending on a remote feature flag, and logs a screen event for the chosen variant. The
 * Compose screen gets onReplaceFragranceClick directly, while the layout gets the dialog as its
 * WearingTimeInfoCallback. That handler publishes the view model's device id and bay type as a
 * fragment result keyed by flowId and then dismisses. rootView is set in onCreateView and read by
 * configureBottomSheet from onViewCreated, so that order must hold.
 */
package com.daldevio.devicecontrol.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.daldevio.base.analytics.FragranceRuntimeScreenEvent
import com.daldevio.base.analytics.FragranceRuntimeVariant
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DeviceConfig
import com.daldevio.base.utility.dpToPx
import com.daldevio.baseui.dialog.BaseBottomSheetDialogDatabindingFragment
import com.daldevio.devicecontrol.args.WearingTimeInfoDialogArgs
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AppTheme
import unnamed.FragmentWearingTimeInfoBinding
import unnamed.WearingTimeInfoCallback
import unnamed.WearingTimeInfoScreen
import unnamed.WearingTimeInfoViewModel
import unnamed.createRound
import unnamed.round

class WearingTimeInfoBottomSheetDialog :
    BaseBottomSheetDialogDatabindingFragment<WearingTimeInfoViewModel>(),
    WearingTimeInfoCallback {

    /**
     * Result consumers read the device id and bay type under DATA_DEVICE_ID and DATA_BAY_TYPE.
     */
    companion object {
        const val DATA_DEVICE_ID = "com.daldevio.wearing_time_info.device_id"
        const val DATA_BAY_TYPE = "com.daldevio.wearing_time_info.bay_type"

        /**
         * The args go into the fragment arguments under a fixed key, so they survive when the
         * framework recreates the dialog.
         */
        fun newInstance(args: WearingTimeInfoDialogArgs): WearingTimeInfoBottomSheetDialog {
            return WearingTimeInfoBottomSheetDialog().apply {
                arguments = bundleOf(
                    "com.daldevio.android.key.bundle_args" to args
                )
            }
        }
    }

    /**
     * Holds whichever root onCreateView built; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View

    override val viewModel: WearingTimeInfoViewModel by viewModel()

    private fun configureBottomSheet() {
        (rootView.parent as View).let {
            BottomSheetBehavior.from(it).apply {
                L0(true)
                R0(dpToPx(600))
                V0(true)
                c0(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Rounding is applied only on reaching the expanded state; other states
                        // leave the sheet's shape unchanged.
                        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                            bottomSheet.round(
                                asphericity = createRound(requireContext(), bottomSheet)
                            )
                        }
                    }

                    // BottomSheetCallback requires onSlide to be overridden, so it is left empty.
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                })
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Compose screen when the fragrance runtime flag is on, data-binding layout otherwise
        rootView = if (FeatureFlags.Remote.showFragranceRuntime) {
            // Logging happens inside onCreateView, so each view recreation logs another event.
            viewModel.logScreenEvent(FragranceRuntimeScreenEvent(FragranceRuntimeVariant.SCENT_SPECIFIC))
            ComposeView(requireContext()).apply {
                setViewCompositionStrategy(ViewCompositionStrategy.c.b)
                setContent {
                    AppTheme {
                        WearingTimeInfoScreen(
                            viewModel = viewModel,
                            onReplaceFragranceClick = ::onReplaceFragranceClick
                        )
                    }
                }
            }.rootView
        } else {
            viewModel.logScreenEvent(FragranceRuntimeScreenEvent(FragranceRuntimeVariant.GENERAL))
            FragmentWearingTimeInfoBinding.inflate(requireActivity().layoutInflater).apply {
                txvWearingTimeThreshold = DeviceConfig.CONFIG_WEARING_TIME_THRESHOLD
                // Clicks in the layout reach onReplaceFragranceClick through this callback.
                this.callback = this@WearingTimeInfoBottomSheetDialog
            }.root
        }
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // The view model starts after the fragment and stops before it, so it is active only while
        // the fragment is started.
        viewModel.onStart()
    }

    override fun onStop() {
        viewModel.onStop()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so rootView is already assigned.
        configureBottomSheet()
    }

    override fun onReplaceFragranceClick() {
        // Only a listener registered under the same flowId key receives this bundle.
        setFragmentResult(
            viewModel.flowId,
            bundleOf(
                DATA_DEVICE_ID to viewModel.deviceId,
                DATA_BAY_TYPE to viewModel.bayType
            )
        )
        // Dismissing after setting the result means the result is posted before the dialog goes
        // away.
        dismiss()
    }
}
