/*
 * Hosts the fragrance-selection Compose screen inside a child fragment and decides what happens
 * when that screen exits. The arguments bundle written by newInstance is read back on exit under
 * the same key, so the fragment must be created through newInstance for a swap result to be sent.
 * On exit a Replace action first posts a fragment result to the parent, and then finish pops the
 * back stack in one of two ways.
 */
package com.daldevio.devicesetup.selectfragrance.common

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.daldevio.baseui.fragment.BaseChildFragment
import androidx.fragment.app.FragmentManager
import com.daldevio.devicesetup.fragment.DeviceSetupFragment
import com.daldevio.devicesetup.utility.DeviceSetupNavigator
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AnimationType

class SetFragranceHomeFragment : BaseChildFragment<SetFragranceHomeViewModel, DeviceSetupNavigator>() {

    // Resolved on first use from this fragment's ViewModelStore and scope
    override val viewModel: SetFragranceHomeViewModel by viewModel()

    /**
     * Launched from settings, only the top entry is popped; otherwise every entry down to and
     * including the one named after DeviceSetupFragment's simple name is popped, leaving the whole
     * setup flow at once.
     */
    override fun finish() {
        if (viewModel.isLaunchedFromSettings) {
            parentFragmentManager.popBackStack()
        } else {
            parentFragmentManager.popBackStack(DeviceSetupFragment::class.java.simpleName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the fragment's view lifecycle rather than to
            // window detachment, so the composition does not outlive the view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // The contact-support callback uses a safe call on getHost2, so with no host the
                // click does nothing.
                SetFragranceScreen(
                    onExitSetFragranceV4Screen = ::onExitSetFragranceV4Screen,
                    onContactSupportClicked = {
                        getHost2()?.openChat("https://help.example/en/contact-us", AnimationType.ANIM_SLIDE_VERTICAL)
                    },
                    viewModel = viewModel
                )
            }
        }
    }

    private fun onExitSetFragranceV4Screen(error: Int?) {
        val bundle = arguments
        // From API 33 the typed getParcelable is used; below that, the untyped call plus a safe
        // cast turns a value of another type into null, which behaves like missing arguments.
        val args = if (bundle == null) {
            null
        } else if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable("com.daldevio.android.key.bundle_args", SetFragranceFragmentArgs::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable<Parcelable>("com.daldevio.android.key.bundle_args") as? SetFragranceFragmentArgs
        }
        // With no bundle or no arguments, action is null, no result is posted, and the fragment
        // just finishes.
        val action = args?.action
        // Only a Replace (a swap) reports back to the listener; every other action just
        // finishes.
        if (action is SetFragranceScreenAction.Replace) {
            // The parent must listen on this same request key; error may be null, and deviceId and
            // bayType come from the ViewModel at the moment of exit.
            setFragmentResult(
                "com.daldevio.request_key.swap_fragrance",
                bundleOf(
                    "error" to error,
                    "deviceId" to viewModel.deviceId,
                    "bayType" to viewModel.selectedBayType
                )
            )
        }
        // Runs after the result is posted, whatever the action, so the listener gets the result
        // before this fragment leaves the back stack.
        finish()
    }

    companion object {
        /**
         * Stores the args under the key that onExitSetFragranceV4Screen reads back.
         */
        fun newInstance(args: SetFragranceFragmentArgs): SetFragranceHomeFragment {
            return SetFragranceHomeFragment().apply {
                arguments = bundleOf("com.daldevio.android.key.bundle_args" to args)
            }
        }
    }
}
