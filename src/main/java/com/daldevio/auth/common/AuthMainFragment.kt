package com.daldevio.auth.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daldevio.auth.home.old.AuthHomeFragment
import com.daldevio.baseui.fragment.BaseParentFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AppViewModel
import unnamed.AuthCallbacks
import unnamed.AuthMainBinding

/**
 * Container for the auth flow. Child screens live in its child fragment manager, starting with the
 * auth home screen.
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
      // Show the auth home screen only on first creation, not after a restore
      if (childFragmentManager.backStackEntryCount == 0) {
         // An empty back stack means nothing has been shown yet, so the home screen is the first
         // child.
         showChildFragment(AuthHomeFragment.create(), addToBackStack = false)

      }
   }

   companion object {
      fun create() = AuthMainFragment()
   }
}
