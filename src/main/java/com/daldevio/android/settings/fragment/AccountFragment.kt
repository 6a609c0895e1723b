/*
 * Hosts the account screen as a Compose view inside a parent-fragment base class. Back presses go
 * to the activity, and the account action goes to the navigator. newInstance stores the args under
 * a bundle key. The view model is created lazily in this fragment's own store and receives a
 * screen event once the view exists.
 */
package com.daldevio.android.settings.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import com.daldevio.android.settings.args.AccountFragmentArgs
import com.daldevio.base.analytics.AccountScreenEvent
import com.daldevio.baseui.fragment.BaseParentFragment
import unnamed.AccountScreen
import unnamed.AccountViewModel
import unnamed.ScreenNavigator
import unnamed.getKoinScope
import unnamed.resolveViewModel

class AccountFragment : BaseParentFragment<AccountViewModel, ScreenNavigator>() {

    companion object {
        fun newInstance(args: AccountFragmentArgs) = AccountFragment().apply {
            // The args are stored as a Parcelable under this literal key, and nothing in this
            // class reads them back, so any reader must use the same string.
            arguments = bundleOf("com.daldevio.android.key.bundle_args" to args)
        }
    }

    // View model is resolved lazily against this fragment's own view model store.
    override val pViewModel: AccountViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // With LazyThreadSafetyMode.NONE there is no locking, so the first access must happen on
        // one thread, as it does in the main-thread lifecycle callbacks here.
        resolveViewModel(
            AccountViewModel::class,
            viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = null,
            scope = getKoinScope(),
            parameters = null,
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = ComposeView(requireContext()).apply {
        setViewCompositionStrategy(ViewCompositionStrategy.c.b)
        setContent {
            // The navigator is nullable, so the account action does nothing when no navigator is
            // set.
            AccountScreen(
                { this@AccountFragment.requireActivity().onBackPressed() },
                { this@AccountFragment.navigator?.onAccountAction() },
                this@AccountFragment.pViewModel,
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on every view creation, so a view rebuilt after returning from the back stack
        // logs the event again.
        pViewModel.logScreenEvent(AccountScreenEvent())
    }
}
