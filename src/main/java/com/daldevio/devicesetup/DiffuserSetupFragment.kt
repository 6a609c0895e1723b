/*
 * A fragment that shows the diffuser setup flow in Compose. newInstance puts the args parcelable
 * in the arguments bundle under KEY_ARGS, and onCreateView reads it back. onCreateView then builds
 * a NavHost that starts at the diffuser settings graph. The settings, setup, timezone and
 * away-mode destinations all share one nav controller, so any of them can navigate to or pop
 * another.
 */
package com.daldevio.devicesetup

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.daldevio.awaymode.navigation.awayMode
import com.daldevio.baseui.fragment.BaseFragment
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.SystemNavigationCommand
import com.daldevio.devicesetup.selectroom.SelectRoomV4ViewModel
import com.daldevio.devicesetup.selecttimezone.navigation.selectTimezone
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.DiffuserSetupFragmentArgs
import unnamed.DiffuserSetupHost
import unnamed.DiffuserSettingsGraph
import unnamed.DiffuserSetupViewModel
import unnamed.NavTransitions
import unnamed.addSetupGraph
import unnamed.homeDiffuserSettings

internal class DiffuserSetupFragment :
    BaseFragment<DiffuserSetupViewModel, DiffuserSetupHost>() {

    override val viewModel: DiffuserSetupViewModel by viewModel()

    private val deviceViewModel: SelectRoomV4ViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // requireArguments throws if the fragment was built without arguments, such as by a bare
        // constructor instead of newInstance.
        val bundle = requireArguments()
        // On API 33 and later the typed getParcelable is used; older versions fetch a plain
        // Parcelable and cast it, giving null on a type mismatch.
        val parcelable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(KEY_ARGS, DiffuserSetupFragmentArgs::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable<Parcelable>(KEY_ARGS) as? DiffuserSetupFragmentArgs
        }
        // Throws if the key is missing or holds another type, so args must come from newInstance.
        val args = parcelable!!

        return ComposeView(requireContext()).apply {
            setContent {
                PuraTheme {
                    val navController = rememberNavController()
                    // Held in remembered state so the same transition set fills all four NavHost
                    // transition slots across recompositions.
                    val animations by remember {
                        mutableStateOf(NavTransitions.graphSlideDownTransitions)
                    }

                    NavHost(
                        navController = navController,
                        startDestination = DiffuserSettingsGraph.route,
                        enterTransition = animations.enterTransition,
                        exitTransition = animations.exitTransition,
                        popEnterTransition = animations.popEnterTransition,
                        popExitTransition = animations.popExitTransition
                    ) {
                        homeDiffuserSettings(args.diffuserId, navController, getHost2())
                        // deviceViewModel is scoped to this fragment, so the setup graph's screens
                        // share one instance for the fragment's life.
                        addSetupGraph(navController, deviceViewModel)
                        selectTimezone(navController)
                        // Only NavigateBack pops the back stack; other away-mode commands are
                        // ignored here.
                        awayMode { navigationCommand ->
                            if (navigationCommand is SystemNavigationCommand.NavigateBack) {
                                navController.popBackStack()
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * newInstance and onCreateView must use this same key to write and read the args.
         */
        private const val KEY_ARGS = "com.daldevio.android.key.bundle_args"

        fun newInstance(args: DiffuserSetupFragmentArgs) = DiffuserSetupFragment().apply {
            arguments = bundleOf(KEY_ARGS to args)
        }
    }
}
