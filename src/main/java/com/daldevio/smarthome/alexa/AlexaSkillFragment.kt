/*
 * Hosts the Alexa skill screen. onCreateView returns a ComposeView whose NavHost starts at
 * AlexaDestination.route and registers the alexaSkill graph with the navigator from getHost2() and
 * the Koin-provided view model. onActivityResult reacts to the browser result: when that request
 * comes back canceled while the view model reports a pending reset, the view model is asked to
 * reset after 1500 ms.
 */
package com.daldevio.smarthome.alexa

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.daldevio.baseui.fragment.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.smarthome.SmartHomeNavigator

class AlexaSkillFragment : BaseFragment<AlexaSkillViewModel, SmartHomeNavigator>() {
    override val viewModel: AlexaSkillViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                PuraTheme {
                    NavHost(
                        navController = rememberNavController(),
                        startDestination = AlexaDestination.route,
                    ) {
                        alexaSkill(getHost2(), viewModel)
                    }
                }
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // All three conditions must hold; any other request code, or a result other than
        // RESULT_CANCELED, leaves the view model untouched.
        if (requestCode == RC_BROWSER_RESULT && resultCode == Activity.RESULT_CANCELED && viewModel.pendingReset) {
            viewModel.resetAfterDelay(1500L)
        }
    }

    companion object {
        /**
         * Puts args into the fragment's arguments under a fixed key string; bundleOf can store it
         * because AlexaSkillArgs is Parcelable.
         */
        fun newInstance(args: AlexaDestination.AlexaSkillArgs): AlexaSkillFragment = AlexaSkillFragment().apply {
            arguments = bundleOf("com.daldevio.android.key.bundle_args" to args)
        }

        /**
         * The reset branch in onActivityResult only runs for results that come back with this
         * request code.
         */
        const val RC_BROWSER_RESULT = 309
    }
}
