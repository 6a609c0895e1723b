package com.daldevio.cardiffusercontrol

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daldevio.baseui.fragment.BaseFragment
import org.koin.android.ext.android.inject
import unnamed.AppTheme
import unnamed.AppViewModel
import unnamed.CarControlFlow
import unnamed.DiffuserAction
import unnamed.DiffuserControlCarRoutes
import unnamed.DiffuserInfoRoute
import unnamed.DiffuserModel
import unnamed.DiffuserNavEvent
import unnamed.DismissCallback
import unnamed.LocalCarControlFlow
import unnamed.addChildRoute
import unnamed.addMainCarRoute
import unnamed.afb
import unnamed.bfb
import unnamed.diffuserSettings
import unnamed.fromVersionString
import unnamed.g93
import unnamed.navigateBack
import unnamed.oa3
import unnamed.p4a

class DiffuserControlCarFragment : BaseFragment<AppViewModel, DismissCallback>() {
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
                        DiffuserNavEvent::class.java
                    )
                } else {
                    it.getSerializable(
                        EXTRA_ACTION_ON_INITIAL_CAR_CONTROL_CONNECTION
                    ) as? DiffuserNavEvent
                }
            }

        val carControlFlow = CarControlFlow(
            selectedCarDiffuserVersion?.fromVersionString() ?: DiffuserModel.PURA_CAR,
            selectedCarDiffuserID
        )

        return g93(requireContext()).apply {
            setContent {
                oa3.a(
                    LocalCarControlFlow provides carControlFlow
                ) {
                    AppTheme.ProvideAppTheme {
                        // Throws IllegalStateException with this message when no owner is
                        // provided.
                        val diffuserControllerViewModelStoreOwner =
                            checkNotNull(p4a.a) { "No diffuserControllerViewModelStoreOwner was provided via LocalViewModelStoreOwner" }
                        val navController = afb.d()
                        DiffuserControlCarRoutes.run {
                            bfb.b(
                                navController = navController,
                                startDestination = startRoute()
                            ) {
                                addMainCarRoute(
                                    onDismiss = bindingOf(),
                                    navController = navController,
                                    actionOnInitialConnection = when (actionOnInitialConnection) {
                                        DiffuserNavEvent.OPEN_DIFFUSER_INFO -> DiffuserAction.OpenDiffuserInfo {
                                            navController.S(
                                                DiffuserInfoRoute.Args.createRoute(DiffuserInfoRoute.Args(true))
                                            )
                                        }

                                        DiffuserNavEvent.SHOW_SWAP_FRAGRANCE -> DiffuserAction.ShowSwapFragrance
                                        else -> null
                                    },
                                    diffuserControlViewModelStoreOwner = diffuserControllerViewModelStoreOwner,
                                    selectedCarDiffuserID = selectedCarDiffuserID,
                                )
                                diffuserSettings(
                                    navController = navController,
                                    onDismiss = bindingOf(),
                                    diffuserControlViewModelStoreOwner = diffuserControllerViewModelStoreOwner
                                )
                                addChildRoute(navController) {
                                    navController.navigateBack()
                                }
                            }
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
            actionOnInitialConnection: DiffuserNavEvent?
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
