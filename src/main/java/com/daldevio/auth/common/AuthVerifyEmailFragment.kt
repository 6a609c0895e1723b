/*
 * Shows the email verification step of an auth flow. A remote feature flag decides whether it uses
 * a Compose screen or the data-binding layout. Whichever view is shown, onViewCreated logs a
 * screen event and subscribes to the view model's events. A successful login closes the host, any
 * other auth event shows a generic error, and a resend event shows a dialog with the email. Both
 * views route their actions to the same view model calls, resendCode and submitCode.
 */
package com.daldevio.auth.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.R
import com.daldevio.base.analytics.VerifyEmailScreenEvent
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.hideKeyboard
import com.daldevio.baseui.args.CustomDialogWithIconArgs
import com.daldevio.baseui.dialog.CustomDialogWithIcon
import com.daldevio.baseui.fragment.BaseChildFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AppTheme
import unnamed.AuthEvent
import unnamed.AuthFlowHost
import com.daldevio.auth.R.string as AuthStrings
import unnamed.AuthVerifyEmailViewModel
import unnamed.FragmentAuthVerifyEmailBinding
import unnamed.ToolbarIcon
import com.daldevio.auth.common.VerifyEmailContent
import unnamed.VerifyEmailListener

class AuthVerifyEmailFragment : BaseChildFragment<AuthVerifyEmailViewModel, AuthFlowHost>(), VerifyEmailListener {

    companion object {

        /**
         * Email and password go into the arguments under these keys, so they persist when the
         * fragment is recreated.
         */
        fun newInstance(
            email: String,
            password: String
        ): AuthVerifyEmailFragment {
            return AuthVerifyEmailFragment().apply {
                arguments = bundleOf(
                    "com.daldevio.android.extra.email" to email,
                    "com.daldevio.android.extra.password" to password,
                )
            }
        }
    }

    /**
     * Assigned only when the redesign flag is off, so only the legacy path may touch it.
     */
    private lateinit var binding: FragmentAuthVerifyEmailBinding
    override val viewModel by viewModel<AuthVerifyEmailViewModel>()

    private fun finishFlow() {
        // When there is no host, the call is skipped and nothing happens.
        hostOrNull().let { host ->
            host?.close()
        }
    }

    private fun observeEvents() {
        // Observers bound to viewLifecycleOwner are removed when the view is destroyed. That is
        // why they are registered again in each onViewCreated.
        viewModel.authEvents.observe(viewLifecycleOwner) { event ->
            when (event) {
                AuthEvent.LOGIN_SUCCESSFUL -> {
                    finishFlow()
                }
                else -> {
                    val title = getString(R.string.global_uh_oh)
                    val message = getString(R.string.error_something_went_wrong_try_again)
                    showErrorMessage(title, message)
                }
            }
        }

        viewModel.resentEvents.observe(viewLifecycleOwner) {
            val title = getString(AuthStrings.dialog_code_resent_title)
            // The message is formatted with the view model's current email.
            val message = getString(AuthStrings.dialog_code_resent_message, viewModel.email)
            val text = getString(AuthStrings.dialog_code_resent_button)

            val args = CustomDialogWithIconArgs(
                title = title,
                text = message,
                btnOutlinedText = text,
            )

            // Shown through childFragmentManager, tagged with the dialog's simple class name.
            CustomDialogWithIcon
                .create(args)
                .show(childFragmentManager, CustomDialogWithIcon::class.java.simpleName)
        }
    }

    override fun onResendCodeClicked() {
        viewModel.resendCode()
    }

    override fun onSubmitClicked() {
        // The keyboard is dismissed before the code goes off for checking.
        hideKeyboard(view)
        viewModel.submitCode()
    }

    private fun createVerifyEmailView(): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, in step with
            // the fragment's view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Collects only while the lifecycle is at least STARTED, and recomposes on each
                // new screen state.
                val screenState by viewModel.screenState.collectAsStateWithLifecycle()

                AppTheme {
                    // onCodeEntered writes the code into codeInput before calling submitCode, so
                    // the submission reads the newly entered value. onCloseAction resets the view
                    // model and then pops the parent back stack.
                    VerifyEmailContent(
                        email = screenState.email,
                        onCodeEntered = { code ->
                            viewModel.codeInput.value = code
                            viewModel.submitCode()
                        },
                        onResendAction = { viewModel.resendCode() },
                        onCloseAction = {
                            viewModel.reset()
                            parentFragmentManager.popBackStack()
                        },
                    )
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The Compose path returns before binding is assigned. onViewCreated checks the same flag
        // before touching binding, so both checks must give the same answer.
        if (FeatureFlags.Remote.isVerifyEmailRedesignEnabled()) {
            return createVerifyEmailView()
        }

        binding = FragmentAuthVerifyEmailBinding.inflate(inflater).apply {
            this.viewModel = this@AuthVerifyEmailFragment.viewModel
            this.lifecycleOwner = this@AuthVerifyEmailFragment.viewLifecycleOwner
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs each time the view is created, including when the fragment returns from the back
        // stack.
        viewModel.logScreenEvent(VerifyEmailScreenEvent())

        observeEvents()

        // Only the legacy layout has the toolbar, so the Compose path stops here.
        if (FeatureFlags.Remote.isVerifyEmailRedesignEnabled()) {
            return
        }

        baseActivity.setupToolbar(
            ToolbarIcon.INDICATOR_BACK,
            binding.toolbar.toolbar,
            toolbarStyle = baseActivity.toolbarStyle,
        )
    }
}
