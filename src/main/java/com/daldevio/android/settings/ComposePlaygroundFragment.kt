package com.daldevio.android.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daldevio.baseui.fragment.BaseParentFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.ComposeBinding
import unnamed.ComposeHostView
import unnamed.DiscoverViewModel
import unnamed.syh

/**
 * Fragment that hosts the compose playground screens.
 */
class ComposePlaygroundFragment : BaseParentFragment<DiscoverViewModel, ComposeBinding>() {

  override val viewModel: DiscoverViewModel by viewModel()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    // The view is built in code and returned directly, so no ComposeBinding is inflated in this
    // fragment.
    return ComposeHostView(requireContext()).apply {
      // The strategy decides when the composition is disposed relative to the view and fragment
      // lifecycle.
      setViewCompositionStrategy(
        syh.c,
      )
      setContent {
        AppTheme {
          PlaygroundNavGraph()
        }
      }
    }
  }

  companion object {
    fun create(): ComposePlaygroundFragment = ComposePlaygroundFragment()
  }
}
