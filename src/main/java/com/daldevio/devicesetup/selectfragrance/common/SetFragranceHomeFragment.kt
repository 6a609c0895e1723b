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
import com.daldevio.devicesetup.fragment.DeviceSetupFragment
import unnamed.AnimationType
import unnamed.FragmentScopeProvider
import unnamed.FragranceAction
import unnamed.NavigationHost
import unnamed.SetFragranceFragmentArgs
import unnamed.SetFragranceScreen
import unnamed.SetFragranceViewModel
import unnamed.ViewModelResolver

class SetFragranceHomeFragment : BaseChildFragment<SetFragranceViewModel, NavigationHost>() {

    // Resolved on first use from this fragment's ViewModelStore and scope
    private val viewModel: SetFragranceViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelResolver.resolveViewModel(
            SetFragranceViewModel::class,
            viewModelStore,
            null,
            defaultViewModelCreationExtras,
            null,
            FragmentScopeProvider.scopeOf(this),
            null
        )
    }

    override fun finish() {
        if (viewModel.isDiffuserSettings) {
            parentFragmentManager.l1()
        } else {
            parentFragmentManager.n1(DeviceSetupFragment::class.java.simpleName, 1)
        }
    }

    override fun viewModel(): SetFragranceViewModel {
        return viewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            // The composition is disposed when the fragment's view lifecycle is destroyed, so it
            // follows onDestroyView rather than the ComposeView detaching.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                SetFragranceScreen(
                    onExitSetFragrance = ::onExitSetFragranceV4Screen,
                    onShowHelpInContactUs = {
                        navigationHost?.openWebPage("https://help.example/en/contact-us", AnimationType.ANIM_SLIDE_VERTICAL)
                    },
                    viewModel = viewModel
                )
            }
        }
    }

    private fun onExitSetFragranceV4Screen(error: Int?) {
        val bundle = arguments
        // Missing arguments give null args, so no result is posted and the screen just finishes.
        val args = if (bundle == null) {
            null
        } else if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the typed overload is used; below it, the safe cast turns a value of
            // another type into null instead of throwing.
            bundle.getParcelable("com.daldevio.android.key.bundle_args", SetFragranceFragmentArgs::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable<Parcelable>("com.daldevio.android.key.bundle_args") as? SetFragranceFragmentArgs
        }
        val action = args?.action
        // Only a PendingArgs action reports back to the listener; every other action just
        // finishes.
        if (action is FragranceAction.PendingArgs) {
            // A null error is still put into the bundle under "error".
            setFragmentResult(
                "com.daldevio.request_key.swap_fragrance",
                bundleOf(
                    "error" to error,
                    "deviceId" to viewModel.deviceId,
                    "bayType" to viewModel.diffuserBayType
                )
            )
        }
        // The result is posted before finish() changes the back stack.
        finish()
    }

    companion object {
        /**
         * The key here must match the one read in onExitSetFragranceV4Screen, or args come back
         * null.
         */
        fun newInstance(args: SetFragranceFragmentArgs): SetFragranceHomeFragment {
            return SetFragranceHomeFragment().apply {
                arguments = bundleOf("com.daldevio.android.key.bundle_args" to args)
            }
        }
    }
}
