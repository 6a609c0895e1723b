package com.daldevio.auth.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daldevio.auth.AuthFragment
import com.daldevio.baseui.fragment.BaseParentFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AppViewModel
import unnamed.AuthCallbacks
import unnamed.AuthMainBinding

/**
 * Container for the auth flow. Child screens live in its child fragment manager, starting with the
 * Compose auth flow (AuthFragment).
 */
class AuthMainFragment : BaseParentFragment<AppViewModel, AuthCallbacks>() {

   lateinit var binding: AuthMainBinding
   override val viewModel: AppViewModel by viewModel()

   override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
   ): View {
      binding = AuthMainBinding.inflate(inflater)
      return binding.root
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      // Show the auth flow only on first creation, not after a restore
      if (childFragmentManager.fragments.isEmpty()) {
         // No child fragments means nothing has been shown yet, so the auth flow is the first
         // child.
         showChildFragment(AuthFragment.newInstance(), addToBackStack = false)

      }
   }

   companion object {
      fun create() = AuthMainFragment()
   }
}
