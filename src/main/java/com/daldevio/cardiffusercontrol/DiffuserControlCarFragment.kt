package com.daldevio.cardiffusercontrol

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.getCarModelFromDeviceVersion
import com.daldevio.baseui.fragment.BaseFragment
import com.daldevio.cardiffusercontrol.main.navigation.ActionOnInitialConnection
import com.daldevio.cardiffusercontrol.main.navigation.DiffuserControlCarDestination
import com.daldevio.cardiffusercontrol.main.navigation.DoOnInitialConnection
import com.daldevio.cardiffusercontrol.main.navigation.diffuserControlMainCar
import com.daldevio.cardiffusercontrol.utility.CarDiffuserControlNavigator
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.usersession.UserSessionScope
import org.koin.android.ext.android.inject
import unnamed.AppViewModel
import unnamed.CarControlFlow
import unnamed.DiffuserHomeDestination
import unnamed.LocalCarControlFlow
import unnamed.diffuserSettings

class DiffuserControlCarFragment : BaseFragment<AppViewModel, CarDiffuserControlNavigator>() {
    override val viewModel: AppViewModel by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A missing argument becomes an empty ID rather than null.
        val selectedCarDiffuserID = arguments?.getString(EXTRA_SELECTED_CAR_DIFFUSER_ID).orEmpty()
        // May be null. CarControlFlow then falls back to PURA_CAR.
        val selectedCarDiffuserVersion = arguments?.getString(EXTRA_SELECTED_CAR_DIFFUSER_VERSION)
        val actionOnInitialConnection =
            arguments?.let {
                // The typed getSerializable exists only from API 33. Older versions cast with as?,
                // so a value of the wrong type yields null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getSerializable(
                        EXTRA_ACTION_ON_INITIAL_CAR_CONTROL_CONNECTION,
                        DoOnInitialConnection::class.java
                    )
                } else {
                    it.getSerializable(
                        EXTRA_ACTION_ON_INITIAL_CAR_CONTROL_CONNECTION
                    ) as? DoOnInitialConnection
                }
            }

        val carControlFlow = CarControlFlow(
            selectedCarDiffuserVersion?.getCarModelFromDeviceVersion() ?: DiffuserModel.PURA_CAR,
            selectedCarDiffuserID
        )

        return ComposeView(requireContext()).apply {
            setContent {
                CompositionLocalProvider(
                    LocalCarControlFlow provides carControlFlow
                ) {
                    PuraTheme {
                        // Throws IllegalStateException with this message when no owner is
                        // provided.
                        val diffuserControllerViewModelStoreOwner =
                            checkNotNull(LocalViewModelStoreOwner.current) { "No diffuserControllerViewModelStoreOwner was provided via LocalViewModelStoreOwner" }
                        val navController = rememberNavController()
                        NavHost(
                            navController = navController,
                            startDestination = DiffuserControlCarDestination.route
                        ) {
                            diffuserControlMainCar(
                                navController = navController,
                                navigator = getHost2(),
                                viewModelStoreOwner = diffuserControllerViewModelStoreOwner,
                                diffuserId = selectedCarDiffuserID,
                                actionOnInitialConnection = when (actionOnInitialConnection) {
                                    // The info screen starts the firmware update it finds.
                                    DoOnInitialConnection.OPEN_DIFFUSER_INFO -> ActionOnInitialConnection.OpenDiffuserInfo {
                                        UserSessionScope.getOrCreateScope().get<CarConnectionsManager>()
                                            .getOrCreateCarConnectionManager(selectedCarDiffuserID)
                                            .updateStartFirmwareUpdateState(true)
                                        navController.navigate(DiffuserHomeDestination.SubDestinations.DiffuserInfo.route)
                                    }

                                    DoOnInitialConnection.SHOW_SWAP_FRAGRANCE -> ActionOnInitialConnection.ShowSwapFragrance
                                    else -> null
                                },
                            )
                            diffuserSettings(
                                navController = navController,
                                navigator = getHost2(),
                                viewModelStoreOwner = diffuserControllerViewModelStoreOwner
                            )
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Values go into the arguments Bundle so they survive fragment recreation.
         */
        fun newInstance(
            selectedCarDiffuserID: String,
            selectedCarDiffuserVersion: String,
            actionOnInitialConnection: DoOnInitialConnection?
        ): DiffuserControlCarFragment {
            val fragment = DiffuserControlCarFragment()
            fragment.arguments = Bundle().apply {
                putString(EXTRA_SELECTED_CAR_DIFFUSER_ID, selectedCarDiffuserID)
                putString(EXTRA_SELECTED_CAR_DIFFUSER_VERSION, selectedCarDiffuserVersion)
            }.apply {
                // The action is stored only when non-null. Reading it back then gives null.
                actionOnInitialConnection?.let {
                    putSerializable(
                        EXTRA_ACTION_ON_INITIAL_CAR_CONTROL_CONNECTION,
                        it
                    )
                }
            }
            return fragment
        }

        /**
         * The keys must match between newInstance and onCreateView. Renaming one silently drops
         * that argument.
         */
        private const val EXTRA_SELECTED_CAR_DIFFUSER_ID = "com.daldevio.android.extra.selected.car_diffuser_id"
        private const val EXTRA_SELECTED_CAR_DIFFUSER_VERSION = "com.daldevio.android.extra.selected.car_diffuser_version"
        private const val EXTRA_ACTION_ON_INITIAL_CAR_CONTROL_CONNECTION = "com.daldevio.android.extra.selected.action_on_initial_connection"
    }
}
