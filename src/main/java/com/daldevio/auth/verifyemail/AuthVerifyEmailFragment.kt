/*
 * Hosts the email-verification screen as Compose UI inside a fragment, sharing the Koin-provided
 * view model with the composable. The back action goes to the presenter, and the back-stack pop
 * goes to the parent fragment manager. Callers build it through newInstance, which stores the
 * email and password as fragment arguments.
 */
package com.daldevio.auth.verifyemail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import com.daldevio.baseui.fragment.BaseChildFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class AuthVerifyEmailFragment : BaseChildFragment<AuthVerifyEmailViewModel, AuthVerifyEmailPresenter>() {

    override val viewModel by viewModel<AuthVerifyEmailViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the fragment's view lifecycle, so it is torn
            // down when the view is destroyed even though the fragment itself may stay in the back
            // stack.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                DaldevioTheme {
                    VerifyEmail(
                        onBack = {
                            presenter()?.goBack()
                        },
                        onPopBackStack = parentFragmentManager::popBackStack,
                        viewModel = viewModel,
                    )
                }
            }
        }
    }

    companion object {

        fun newInstance(email: String, password: String): AuthVerifyEmailFragment =
            AuthVerifyEmailFragment().apply {
                arguments = bundleOf(
                    "com.daldevio.android.extra.email" to email,
                    "com.daldevio.android.extra.password" to password,
                )
            }
    }
}
