/*
 * Shows the change-password Compose screen as a child fragment and routes its outcomes. Success
 * goes to the host's onLoginSuccess. A sign-in failure clears the parent's child back stack and
 * shows the sign-in fragment. Back presses pop the parent fragment manager. The view model comes
 * from the viewModel delegate and is passed into the screen.
 */
package com.daldevio.auth.changepassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daldevio.auth.signin.AuthSignInFragment
import com.daldevio.baseui.fragment.BaseChildFragment
import unnamed.AnimationType
import unnamed.AppTheme
import unnamed.AuthCallbacks
import unnamed.AuthChangePasswordScreen
import unnamed.ChangePasswordViewModel
import unnamed.ComposeView
import unnamed.ViewCompositionStrategy
import unnamed.bundleOf
import unnamed.viewModel

class AuthChangePasswordFragment :
    BaseChildFragment<ChangePasswordViewModel, AuthCallbacks>() {

    private fun onLoginSuccessful() {
        // Does nothing when no host is attached.
        host?.onLoginSuccess()
    }

    fun onSignInFailure() {
        // Both calls are skipped without error when there is no parent base fragment.
        parentBaseFragment?.clearChildBackStack()
        parentBaseFragment?.showChildFragment(
            fragment = AuthSignInFragment.factory(),
            addToBackStack = true,
            false,
            animation = AnimationType.ANIM_SLIDE_HORIZONTAL,
        )
    }

    override val viewModel: ChangePasswordViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    AuthChangePasswordScreen(
                        onLoginSuccessful = ::onLoginSuccessful,
                        onSignInFailure = ::onSignInFailure,
                        onBackPressed = parentFragmentManager::popBackStack,
                        viewModel = viewModel,
                    )
                }
            }
        }
    }

    companion object {
        fun newInstance(email: String): AuthChangePasswordFragment {
            val fragment = AuthChangePasswordFragment()
            // The email is stored under this key in the arguments bundle, so any reader must use
            // the same key string.
            fragment.arguments = bundleOf("com.daldevio.android.extra.email" to email)
            return fragment
        }
    }
}
