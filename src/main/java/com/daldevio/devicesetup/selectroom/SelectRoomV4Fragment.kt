/*
 * Shows a Compose screen inside a child fragment. The screen gets this fragment's finish as its
 * close action and a lazily resolved view model, which is also handed to the base class through
 * provideViewModel. newInstance bundles the arguments under a fixed key.
 */
package com.daldevio.devicesetup.selectroom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import com.daldevio.baseui.fragment.BaseChildFragment
import unnamed.ScopeResolver
import unnamed.SelectRoomV4Screen
import unnamed.SelectRoomV4State
import unnamed.SelectRoomV4ViewModel
import unnamed.ViewModelResolver

class SelectRoomV4Fragment : BaseChildFragment<SelectRoomV4ViewModel, SelectRoomV4State>() {

    // Resolved from this fragment's own view model store and scope
    private val viewModel: SelectRoomV4ViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // Built on first access. The NONE mode takes no lock, so that first access must come from
        // a single thread.
        ViewModelResolver.resolveViewModel(
            SelectRoomV4ViewModel::class,
            viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = null,
            scope = ScopeResolver.scopeOf(this),
            parameters = null
        )
    }

    override fun provideViewModel() = viewModel

    /**
     * Also passed to the screen as its close callback, so closing from the UI runs this same call.
     */
    override fun finish() {
        parentFragmentManager.g1()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, rather than
            // when the ComposeView detaches.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                SelectRoomV4Screen(::finish, provideViewModel())
            }
        }
    }

    companion object {
        private const val ARGUMENT_KEY = "com.daldevio.android.key.bundle_args"

        fun newInstance(
            args: SelectRoomV4FragmentArgs
        ) = SelectRoomV4Fragment().apply {
            arguments = bundleOf(ARGUMENT_KEY to args)
        }
    }
}
