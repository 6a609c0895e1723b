/*
 * Hosts a Compose navigation graph for controlling a car diffuser inside a Fragment. The companion
 * factory packs a dashboard flag and a MAC address into the fragment arguments. onCreateView reads
 * them back and passes them to the dashboard destination, along with the binding and the
 * composition's ViewModelStoreOwner. The view model is resolved lazily from Koin and handed to
 * BaseFragment through the viewModel override.
 */
package com.daldevio.cardiffusercontrol

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.daldevio.baseui.fragment.BaseFragment
import org.koin.android.ext.android.getKoin
import unnamed.DiffuserBaseViewModel
import unnamed.CarDiffuserControlBinding
import unnamed.ProvideDiffuserTheme
import unnamed.addDashboardDestination
import unnamed.addOnboardedDestination
import unnamed.ControlRoute
import unnamed.addPopBackStackDestination
import unnamed.navigateUpFromControl

class CarDiffuserControlFragment : BaseFragment<DiffuserBaseViewModel, CarDiffuserControlBinding>() {

    companion object {
        private const val EXTRA_IS_SHOW_DIFFUSER_CONTROL_DASHBOARD =
            "com.daldevio.android.extra.is_show_diffuser_control_dashboard"
        private const val EXTRA_LATEST_ONBOARDED_DIFFUSER_MAC_ADDRESS =
            "com.daldevio.android.extra.latest_onboarded_diffuser_mac_address"

        /**
         * Create the fragment through this factory so that the values survive fragment recreation,
         * because Android restores arguments but not constructor parameters.
         */
        fun createWithMacAddress(
            onboardedDiffuserMacAddress: String,
            isShowDiffuserControlDashboard: Boolean
        ): CarDiffuserControlFragment =
            CarDiffuserControlFragment().apply {
                val args = Bundle().apply {
                    putBoolean(
                        EXTRA_IS_SHOW_DIFFUSER_CONTROL_DASHBOARD,
                        isShowDiffuserControlDashboard
                    )
                    putString(EXTRA_LATEST_ONBOARDED_DIFFUSER_MAC_ADDRESS, onboardedDiffuserMacAddress)
                }
                // This is set before the fragment is attached, and onCreateView reads back these
                // same two keys.
                arguments = args
            }
    }

    // Resolved from Koin on first use
    private val controlViewModel: DiffuserBaseViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // The SYNCHRONIZED mode makes concurrent first reads share one resolved instance, and
        // later reads return the cached value.
        getKoin().get<DiffuserBaseViewModel>()
    }

    override val viewModel: DiffuserBaseViewModel
        get() = controlViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Missing arguments fall back to false and an empty string, so the destinations always get
        // non-null values.
        val isShowDeviceControlDashboard =
            arguments?.getBoolean(EXTRA_IS_SHOW_DIFFUSER_CONTROL_DASHBOARD) ?: false
        val latestMacAddress =
            arguments?.getString(EXTRA_LATEST_ONBOARDED_DIFFUSER_MAC_ADDRESS) ?: ""

        return ComposeView(requireContext()).apply {
            setContent {
                ProvideDiffuserTheme {
                    // This fails fast with IllegalStateException if the composition provides no
                    // owner, because the dashboard and onboarded destinations both need it.
                    val diffuserControllerViewModelStoreOwner = LocalViewModelStoreOwner.current
                        ?: error("No diffuserControllerViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                    val navController = rememberNavController()
                    // Navigation starts at ControlRoute.START, and the back-stack destination
                    // leaves the graph through navigateUpFromControl.
                    NavHost(navController, startDestination = ControlRoute.START) {
                        addDashboardDestination(navController,
                            binding, isShowDeviceControlDashboard, latestMacAddress, diffuserControllerViewModelStoreOwner)
                        addOnboardedDestination(navController, binding,diffuserControllerViewModelStoreOwner)
                        addPopBackStackDestination(navController) { navigateUpFromControl(navController) }
                    }

                }
            }
        }
    }
}
