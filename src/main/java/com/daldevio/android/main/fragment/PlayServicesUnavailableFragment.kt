/*
 * Shows a static screen inflated from PlayServicesUnavailableBinding. BaseFragment's generic
 * parameters tie this fragment to PlayServicesUnavailableViewModel and
 * PlayServicesUnavailableState.
 */
package com.daldevio.android.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daldevio.baseui.fragment.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.PlayServicesUnavailableBinding
import unnamed.PlayServicesUnavailableState
import unnamed.PlayServicesUnavailableViewModel

class PlayServicesUnavailableFragment : BaseFragment<PlayServicesUnavailableViewModel, PlayServicesUnavailableState>() {
    companion object {
        fun newInstance() = PlayServicesUnavailableFragment()
    }

    /**
     * Koin resolves this lazily on first access, scoped to this fragment.
     */
    override val viewModel by viewModel<PlayServicesUnavailableViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without the container, so no parent layout params are applied.
        val binding = PlayServicesUnavailableBinding.inflate(inflater)

        return binding.root
    }
}
