/*
 * Shows the Wi-Fi password step of diffuser setup, binding a data-bound layout to a
 * SetupPasswordViewModel and to this fragment as its PasswordSetupView. When the view is created,
 * it sets a back-arrow action bar, reports progress as 75 and builds the screen's analytics event,
 * which later events point back to. Submitting hides the keyboard, logs the tap and asks the view
 * model to connect the selected diffuser. onSetupCompleted then asks the view model to subscribe.
 */
package com.daldevio.homeonboarding.regularsetup.selectnetwork

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.EnterWiFiCredentialsPasswordScreenEvent
import com.daldevio.base.analytics.SendWiFiPasswordTapped
import com.daldevio.base.utility.hideKeyboard
import com.daldevio.homeonboarding.regularsetup.base.BaseRegularSetupFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.EnterPasswordBinding
import unnamed.IndicatorType
import unnamed.EnterNetworkPasswordArgs
import unnamed.PasswordSetupView
import unnamed.SetupPasswordViewModel
import com.daldevio.base.R

internal class EnterPasswordFragment :
    BaseNetworkSetupFragment<SetupPasswordViewModel>(),
    PasswordSetupView {

    lateinit var binding: EnterPasswordBinding
    /**
     * This is set only in onViewCreated, and submitPassword reads it, so a submit before the view
     * exists throws UninitializedPropertyAccessException.
     */
    lateinit var analyticsScreen: EnterWiFiCredentialsPasswordScreenEvent
    override val screenName: String = "enter_network_password"
    override val viewModel: SetupPasswordViewModel by viewModel()

    companion object {
        fun newInstance(args: EnterNetworkPasswordArgs): EnterPasswordFragment {
            return EnterPasswordFragment().apply {
                // Whatever reads these arguments must use this same key. bundleOf throws
                // IllegalArgumentException for a value type that a Bundle cannot hold.
                arguments = bundleOf("com.daldevio.android.key.bundle_args" to args)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout gets both the view model and this fragment, so its bindings can call either.
        // Using viewLifecycleOwner keeps LiveData bindings tied to the view rather than to the
        // fragment.
        binding = EnterPasswordBinding.inflate(inflater).also {
            it.viewModel = viewModel
            it.view = this
            it.lifecycleOwner = viewLifecycleOwner
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar(
            IndicatorType.INDICATOR_BACK,
            getString(R.string.title_connect_pura_to_wifi)
        )
        reportScreenAppeared(true)
        setOnboardingProgress(75)
        // Built from the shared setup model's analytics flow so that this screen's events match
        // the rest of the flow.
        analyticsScreen = EnterWiFiCredentialsPasswordScreenEvent(
            setupViewModel.analyticsFlow,
            DiffuserSetupVersion.LEGACY
        )
        viewModel.logScreenEvent(analyticsScreen)
    }

    override fun submitPassword() {
        hideKeyboard(view)

        viewModel.logEvent(
            SendWiFiPasswordTapped(analyticsScreen)
        )

        // The selected diffuser must have a MAC address by the time the password is submitted; a null one
        // makes the !! throw before any connection is attempted.
        viewModel.connectToWifi(
            diffuserId = setupViewModel.diffuserSelection.diffuser.deviceMacAddress!!,
            screenSource = analyticsScreen,
            flow = setupViewModel.analyticsFlow
        )
    }

    override fun onSetupCompleted() {
        viewModel.subscribe()
    }
}
