/*
 * Hosts a Compose navigation graph that steps through car diffuser onboarding for a given device
 * type. The factory stores the DeviceTypeEnum as a Serializable argument. onCreateView reads it
 * back and hands it only to the first destination. All three step destinations share the binding
 * and the composition's ViewModelStoreOwner. The view model comes lazily from Koin through
 * getViewModel.
 */
package com.daldevio.cardiffuseronboarding

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.daldevio.baseui.fragment.BaseFragment
import com.daldevio.datasources.entity.DeviceTypeEnum
import org.koin.android.ext.android.getKoin
import unnamed.DiffuserBaseViewModel
import unnamed.CarDiffuserOnBoardingBinding
import unnamed.ProvideDiffuserTheme
import unnamed.addFirstDestination
import unnamed.addSecondDestination
import unnamed.addThirdDestination
import unnamed.OnBoardingRoute
import unnamed.addPopBackStackDestination
import unnamed.navigateUpFromOnBoarding

class CarDiffuserOnBoardingFragment : BaseFragment<DiffuserBaseViewModel, CarDiffuserOnBoardingBinding>() {

    companion object {
        fun createForDeviceType(deviceType: DeviceTypeEnum): CarDiffuserOnBoardingFragment =
            CarDiffuserOnBoardingFragment().apply {
                val args = Bundle().apply {
                    // This key string is repeated literally in onCreateView, so both copies must
                    // stay identical or the device type will not be read back.
                    putSerializable("com.daldevio.android.extra.device_TYPE", deviceType)
                }
                arguments = args
            }
    }

    // Resolved from Koin on first use
    private val onBoardingViewModel: DiffuserBaseViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // The SYNCHRONIZED mode makes concurrent first calls to getViewModel share one instance.
        getKoin().get<DiffuserBaseViewModel>()
    }

    override fun getViewModel(): DiffuserBaseViewModel = onBoardingViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // On API 33 and above this uses the typed getSerializable overload, and on older versions
        // the untyped call with a safe cast. With no arguments bundle at all, the type defaults to
        // PURA_CAR.
        val deviceType = arguments?.let {
            (if (Build.VERSION.SDK_INT >= 33) it.getSerializable(
                "com.daldevio.android.extra.device_TYPE",
                DeviceTypeEnum::class.java
            ) else it.getSerializable("com.daldevio.android.extra.device_TYPE") as? DeviceTypeEnum) as DeviceTypeEnum
        } ?: DeviceTypeEnum.PURA_CAR

        return ComposeView(requireContext()).apply {
            setContent {
                ProvideDiffuserTheme {
                    // This throws IllegalStateException when no owner is present, because every
                    // step destination is given this owner.
                    val diffuserSetupViewModelStoreOwner = LocalViewModelStoreOwner.current
                        ?: error("No diffuserSetupViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                    val navController = rememberNavController()
                    // The three steps are registered in order, and leaving the graph goes through
                    // navigateUpFromOnBoarding.
                    NavHost(navController, startDestination = OnBoardingRoute.START) {
                        addFirstDestination(navController, diffuserSetupViewModelStoreOwner, binding, deviceType)
                        addSecondDestination(navController, diffuserSetupViewModelStoreOwner, binding)
                        addThirdDestination(navController, diffuserSetupViewModelStoreOwner, binding)
                        addPopBackStackDestination(navController) { navigateUpFromOnBoarding(navController) }
                    }
                }
            }
        }
    }
}
