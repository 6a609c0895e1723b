/*
 * Runs the screen where a user enters an emailed reset code and a new password. At view creation
 * it picks a Compose layout or a data-binding layout, based on the remote redesign flag. User
 * input from either layout reaches the view model through onSubmitPressed and onResendRequested.
 * The view model answers with events, which observeEvents turns into dialogs or navigation.
 * Dialogs that carry a request key report their button press back through the fragment result
 * listeners set in onCreate, and those listeners then call signIn or requestNewCode.
 */
package com.daldevio.auth.forgotpassword

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.auth.signin.AuthSignInFragment
import com.daldevio.base.R
import com.daldevio.base.analytics.ResetPasswordNewPasswordScreenEvent
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.hideKeyboard
import com.daldevio.baseui.args.CustomDialogWithIconArgs
import com.daldevio.baseui.dialog.CustomDialogWithIcon
import com.daldevio.baseui.dialog.DialogWithIconResult
import com.daldevio.baseui.fragment.BaseChildFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AppTheme
import unnamed.AuthChangePasswordContent
import com.daldevio.auth.R.drawable as AuthDrawables
import unnamed.AuthNavigator
import com.daldevio.auth.R.string as AuthStrings
import com.daldevio.auth.R.drawable as CommonDrawables
import unnamed.FragmentAnimation
import unnamed.FragmentAuthChangePasswordBinding
import unnamed.IndicatorType
import unnamed.OnChangePasswordEvent

/**
 * The fragment is its own OnChangePasswordEvent listener: it is handed to the legacy binding and
 * also called from the Compose callbacks.
 */
class AuthChangePasswordFragment : BaseChildFragment<AuthChangePasswordViewModel, AuthNavigator>(), OnChangePasswordEvent {

    /**
     * Koin resolves this lazily and scopes it to this fragment, so both layouts and every dialog
     * read the same instance.
     */
    override val viewModel by viewModel<AuthChangePasswordViewModel>()
    /**
     * Set only on the legacy path of onCreateView. When the redesign flag is on it stays
     * uninitialized, and any read throws.
     */
    lateinit var binding: FragmentAuthChangePasswordBinding

    /**
     * Observes with viewLifecycleOwner, so the observer is removed when the view is destroyed and
     * is not doubled on the next onViewCreated. CODE_RENEWED reuses the resent dialog under the
     * redesign and the older new-code dialog otherwise. Events not listed fall into the empty else
     * branch and are ignored.
     */
    private fun observeEvents() {
        viewModel.events.observe(viewLifecycleOwner) { event ->
            when (event) {
                AuthChangePasswordViewModel.Event.PASSWORD_CHANGED -> showResetSuccessDialog()
                AuthChangePasswordViewModel.Event.SIGNED_IN -> handleOnSignedIn()
                AuthChangePasswordViewModel.Event.SIGNED_IN_FAILURE -> navigateToSignIn()
                AuthChangePasswordViewModel.Event.CODE_INVALID -> showCodeInvalidDialog()
                AuthChangePasswordViewModel.Event.CODE_RESENT -> showCodeResentDialog()
                AuthChangePasswordViewModel.Event.CODE_EXPIRED -> showCodeExpiredDialog()
                AuthChangePasswordViewModel.Event.CODE_RENEWED -> {
                    if (FeatureFlags.Remote.isResetPasswordRedesignEnabled()) {
                        showCodeResentDialog()
                    } else {
                        showNewCodeSentDialog()
                    }
                }
                else -> {}
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment-ktx extension registers on the parent fragment manager, the same manager
        // the success, expired and invalid dialogs are shown on. Any result under this key leads
        // to signIn; the data is not read.
        setFragmentResultListener(
            "com.daldevio.android.request_key.reset_successful"
        ) { _, _ ->
            viewModel.signIn()
        }

        setFragmentResultListener(
            "com.daldevio.android.request_key.code_expired"
        ) { _, data ->
            val requestCode = if (FeatureFlags.Remote.isResetPasswordRedesignEnabled()) {
                DialogWithIconResult.FILLED_BUTTON_PRESSED
            } else {
                DialogWithIconResult.OUTLINED_BUTTON_PRESSED
            }
            // API 33 and later use the typed getParcelable. Older versions use the deprecated form
            // with a safe cast, so a missing or foreign value becomes null and matches no button.
            val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data.getParcelable("com.daldevio.android.data.result", DialogWithIconResult::class.java)
            } else {
                @Suppress("DEPRECATION") (data.getParcelable<Parcelable>("com.daldevio.android.data.result") as? DialogWithIconResult)
            }
            if (result == requestCode) {
                // This path passes true, while both resend paths pass false.
                viewModel.requestNewCode(true)
            }
        }

        setFragmentResultListener(
            "com.daldevio.android.request_key.new_code"
        ) { _, data ->
            val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data.getParcelable("com.daldevio.android.data.result", DialogWithIconResult::class.java)
            } else {
                @Suppress("DEPRECATION") (data.getParcelable<Parcelable>("com.daldevio.android.data.result") as? DialogWithIconResult)
            }
            // Only the underlined button triggers a new code here. In the redesigned invalid-code
            // dialog that button carries the request-new-code text; any other result is ignored.
            if (result == DialogWithIconResult.UNDERLINED_BUTTON_PRESSED) {
                viewModel.requestNewCode(false)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If context is null, getNewChangePasswordView returns null and the fragment gets no view.
        // The Compose branch never assigns binding.
        return if (FeatureFlags.Remote.isResetPasswordRedesignEnabled()) {
            getNewChangePasswordView()
        } else {
            binding = FragmentAuthChangePasswordBinding.inflate(inflater)
            // The binding layout reads its values from the view model and sends presses to this
            // fragment as its listener.
            binding.viewModel = viewModel
            binding.listener = this
            binding.root
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so coming back from the back stack logs the screen again.
        viewModel.logScreenEvent(ResetPasswordNewPasswordScreenEvent())
        observeEvents()

        // Relies on the flag giving the same answer as it did in onCreateView, because binding
        // exists only on the legacy path.
        if (!FeatureFlags.Remote.isResetPasswordRedesignEnabled()) {
            val baseActivity = requireBaseActivity()
            baseActivity.showIndicator(
                type = IndicatorType.INDICATOR_DISCARD,
                indicator = binding.toolbar.indicator,
                discardAction = baseActivity.discardAction
            )
        }
    }

    /**
     * Called by the legacy binding and by the Compose submit callback. The Compose callback writes
     * the form values into the view model first.
     */
    override fun onSubmitPressed() {
        view.hideKeyboard()
        viewModel.changePassword()
    }

    override fun onResendRequested() {
        viewModel.requestNewCode(false)
    }

    /**
     * The composition is disposed when the view tree's lifecycle is destroyed, which ties it to
     * the fragment's view. screenState is collected with lifecycle awareness, so collection pauses
     * while the view is below STARTED.
     */
    fun getNewChangePasswordView(): View? {
        val context = context ?: return null
        return ComposeView(context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {

                val screenState by viewModel.screenState.collectAsStateWithLifecycle()

                AppTheme {
                    AuthChangePasswordContent(
                        state = screenState.email,
                        onBack = {
                            parentFragmentManager.popBackStack() // Action to navigate back
                        },
                        onResend = {
                            onResendRequested()
                        },
                        onSubmit = { confirmationCode, password ->
                            viewModel.confirmationCode.value = confirmationCode
                            viewModel.newPassword.value = password
                            viewModel.confirmPassword.value = password

                            onSubmitPressed()
                        }
                    )
                }
            }
        }
    }


    fun navigateToSignIn() {
        // The back stack is cleared before sign-in is pushed. If there is no base parent, the safe
        // calls skip both steps.
        val parent = getBaseParentFragment()
        parent?.clearBackStack()
        getBaseParentFragment()?.showChildFragment(
            AuthSignInFragment.newInstance(),
            true,
            false,
            FragmentAnimation.ANIM_SLIDE_HORIZONTAL
        )
    }

    fun showCodeExpiredDialog() {
        // Shown on the parent fragment manager with the code_expired key, so the onCreate listener
        // receives its result. The redesign adds a message and moves the request action to the
        // filled button.
        val dialog = if (FeatureFlags.Remote.isResetPasswordRedesignEnabled()) {
            CustomDialogWithIcon.newInstance(CustomDialogWithIconArgs(
                title = getString(AuthStrings.dialog_code_expired),
                text = getString(AuthStrings.dialog_code_expired_message),
                iconResource = AuthDrawables.ic_cross_black_outlined,
                btnFilledText = getString(AuthStrings.dialog_code_expired_request_new),
                btnUnderlinedText = getString(R.string.global_cancel),
                requestKey = "com.daldevio.android.request_key.code_expired"
            ))
        } else {
            CustomDialogWithIcon.newInstance(CustomDialogWithIconArgs(
                title = getString(AuthStrings.dialog_code_expired),
                text = null,
                iconResource = AuthDrawables.ic_cross_black_outlined,
                btnOutlinedText = getString(AuthStrings.dialog_code_expired_request_new),
                btnUnderlinedText = getString(R.string.global_cancel),
                requestKey = "com.daldevio.android.request_key.code_expired"
            ))
        }
        dialog.show(parentFragmentManager, CustomDialogWithIcon::class.java.simpleName)
    }

    /**
     * No request key is passed. It is shown on the child fragment manager, apart from the dialogs
     * whose results the onCreate listeners handle.
     */
    fun showNewCodeSentDialog() {
        CustomDialogWithIcon.newInstance(CustomDialogWithIconArgs(
            title = getString(AuthStrings.dialog_code_expired_new_sent),
            iconResource = AuthDrawables.ic_mail_sent,
            btnOutlinedText = getString(AuthStrings.dialog_code_expired_new_return_back)
        )).show(childFragmentManager, CustomDialogWithIcon::class.java.simpleName)
    }

    /**
     * Both variants insert viewModel.email into the message. Neither passes a request key, and
     * both are shown on the child fragment manager.
     */
    fun showCodeResentDialog() {
        val dialog = if (FeatureFlags.Remote.isResetPasswordRedesignEnabled()) {
            CustomDialogWithIcon.newInstance(CustomDialogWithIconArgs(
                title = getString(AuthStrings.reset_password_email_sent_dialog_title),
                text = getString(AuthStrings.reset_password_email_sent_dialog_message, viewModel.email),
                iconResource = AuthDrawables.ic_mail_sent,
                btnFilledText = getString(R.string.global_okay)
            ))
        } else {
            CustomDialogWithIcon.newInstance(CustomDialogWithIconArgs(
                title = getString(AuthStrings.dialog_code_resent_title),
                text = getString(AuthStrings.dialog_code_resent_message, viewModel.email),
                btnOutlinedText = getString(R.string.global_got_it)
            ))
        }
        dialog.show(childFragmentManager, CustomDialogWithIcon::class.java.simpleName)
    }

    fun showCodeInvalidDialog() {
        // Only the redesigned variant passes the new_code key, so requesting a code from this
        // dialog works only with the flag on.
        val dialog = if (FeatureFlags.Remote.isResetPasswordRedesignEnabled()) {
            CustomDialogWithIcon.newInstance(CustomDialogWithIconArgs(
                title = getString(AuthStrings.dialog_code_invalid),
                text = getString(AuthStrings.dialog_code_invalid_message),
                iconResource = AuthDrawables.ic_cross_black_outlined,
                btnFilledText = getString(R.string.global_try_again),
                btnUnderlinedText = getString(AuthStrings.reset_password_request_new_code_bold),
                requestKey = "com.daldevio.android.request_key.new_code"
            ))
        } else {
            CustomDialogWithIcon.newInstance(CustomDialogWithIconArgs(
                title = getString(AuthStrings.dialog_code_invalid),
                iconResource = AuthDrawables.ic_cross_black_outlined,
                btnOutlinedText = getString(R.string.global_try_again)
            ))
        }
        dialog.show(parentFragmentManager, CustomDialogWithIcon::class.java.simpleName)
    }

    fun showResetSuccessDialog() {
        // Both variants pass the reset_successful key, so a button result from either one leads to
        // signIn through the onCreate listener.
        val dialog = if (FeatureFlags.Remote.isResetPasswordRedesignEnabled()) {
            CustomDialogWithIcon.newInstance(CustomDialogWithIconArgs(
                title = getString(AuthStrings.fragment_auth_change_password_reset_success),
                text = getString(AuthStrings.fragment_auth_change_password_reset_success_message),
                iconResource = CommonDrawables.ic_check_outlined,
                btnFilledText = getString(R.string.global_continue),
                requestKey = "com.daldevio.android.request_key.reset_successful"
            ))
        } else {
            CustomDialogWithIcon.newInstance(CustomDialogWithIconArgs(
                title = getString(AuthStrings.fragment_auth_change_password_reset_success),
                btnOutlinedText = getString(R.string.global_got_it),
                requestKey = "com.daldevio.android.request_key.reset_successful"
            ))
        }
        dialog.show(parentFragmentManager, CustomDialogWithIcon::class.java.simpleName)
    }

    /**
     * If no navigator is available, the signed-in step is skipped.
     */
    private fun handleOnSignedIn() {
        getNavigator()?.onSignedIn()
    }

    companion object {
        /**
         * The email travels in the arguments bundle, which the framework restores after the
         * fragment is recreated.
         */
        fun newInstance(email: String) = AuthChangePasswordFragment().apply {
            arguments = bundleOf("com.daldevio.android.extra.email" to email)
        }
    }
}
