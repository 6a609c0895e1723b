/*
 * Shows the email verification Compose screen inside a child fragment, wrapped in
 * ProvidePuraTheme. Dismissal goes to the host callbacks, and up-navigation pops the parent
 * fragment manager's back stack. The email and password travel only in the arguments bundle, so
 * whatever reads them must use the same keys.
 */
package com.daldevio.auth.verifyemail.old

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import com.daldevio.baseui.fragment.BaseChildFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AuthCallbacks
import unnamed.AuthVerifyEmailScreen
import unnamed.ProvidePuraTheme
import unnamed.VerifyEmailViewModel

/**
 * Screen that receives an email address and a password as arguments and shows the
 * email verification UI.
 */
class AuthVerifyEmailFragment : BaseChildFragment<VerifyEmailViewModel, AuthCallbacks>() {

    override val viewModel: VerifyEmailViewModel by viewModel()


    companion object {
        fun newInstance(email: String, password: String) =
            AuthVerifyEmailFragment().apply {
                arguments = bundleOf(
                    "com.daldevio.android.extra.email" to email,
                    "com.daldevio.android.extra.password" to password
                )
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ComposeView(requireContext()).apply {
        // The composition is disposed together with the fragment's view lifecycle.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            ProvidePuraTheme {
                AuthVerifyEmailScreen(
                    onDismissRequested = { callbacks?.onDismissRequested() },
                    onNavigateUp = parentFragmentManager::popBackStack,
                    viewModel = viewModel
                )
            }
        }
    }
}
