/*
 * Hosts a Compose discover screen inside a view-binding layout. onCreateView inflates the binding,
 * and onViewCreated then sets the themed Compose content, handing it the view model and a callback
 * that opens URLs in an external app. Back presses are answered by the view model.
 */
package com.daldevio.android.discover

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.daldevio.baseui.fragment.BaseChildFragment

import org.koin.androidx.viewmodel.ext.android.viewModel

import unnamed.AppTheme
import unnamed.DiscoverScreen
import unnamed.DiscoverViewModel
import unnamed.FragmentDiscoverBinding
import unnamed.MainNavigator

class DiscoverFragment : BaseChildFragment<DiscoverViewModel, MainNavigator>() {

    private lateinit var binding: FragmentDiscoverBinding
    override val viewModel: DiscoverViewModel by viewModel()

    override fun onBackPressed(): Boolean {
        // Reads the current value at the moment of the press rather than observing it.
        return viewModel.handlesBackPress().value
    }

    private fun showExternalWebView(url: Uri) {
        // Any exception from the launch is swallowed, so a URI no installed app can open is
        // silently ignored.
        runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, url))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The binding must be set here, because onViewCreated reads it.
        binding = FragmentDiscoverBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.composeView.setContent {
            AppTheme {
                DiscoverScreen(
                    viewModel,
                    ::showExternalWebView
                )
            }
        }
    }

    companion object {
        fun create(): DiscoverFragment {
            return DiscoverFragment()
        }
    }

}
