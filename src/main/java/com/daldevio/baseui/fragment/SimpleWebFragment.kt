package com.daldevio.baseui.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daldevio.base.analytics.ContactUsScreenEvent
import com.daldevio.base.analytics.HelpCenterScreenEvent
import com.daldevio.base.analytics.TermsOfServiceScreenEvent
import androidx.core.os.bundleOf
import unnamed.FragmentSimpleWebBinding
import unnamed.R
import unnamed.ScreenNavigator
import com.daldevio.baseui.args.SimpleWebFragmentArgs as WebArgs
import com.daldevio.baseui.viewmodel.SimpleWebViewModel as WebViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Displays a URL in a web view using the browser helpers of [BaseChildWebFragment].
 */
class SimpleWebFragment<J: ScreenNavigator> : BaseChildWebFragment<WebViewModel, J>() {

    companion object {
        // Creates the fragment with its arguments
        fun <J: ScreenNavigator> newInstance(args: WebArgs): SimpleWebFragment<J> {
            return SimpleWebFragment<J>().apply {
                // The arguments are stored under this fixed bundle key.
                arguments = bundleOf("com.daldevio.android.key.bundle_args" to args)
            }
        }
    }

    private lateinit var binding: FragmentSimpleWebBinding

    // View model resolved from this fragment's store and scope
    override val viewModel: WebViewModel by viewModel()

    override fun onBackPressed(): Boolean {
        // The binding is lateinit, so a back press before onCreateView throws.
        return handleBackNavigation(binding.browser.webView)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate our binding
        binding = FragmentSimpleWebBinding.inflate(inflater).apply {
            viewModel = this@SimpleWebFragment.viewModel
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Get our URL ahead of time
        // We will assume that we want our title to be derived from the hostname
        val urlToLoad = viewModel.url
        // Uri host is null for URLs without one, leaving the title null.
        val title = viewModel.title ?: Uri.parse(urlToLoad).host

        // Set up the toolbar with our title
        getBaseActivity()?.apply {
            // Inside apply, `this` is the activity, so the fragment's view model needs the
            // qualified receiver.
            setupActionBar(this@SimpleWebFragment.viewModel.indicatorType, binding.toolbarInclude.toolbar, title)
        }

        // Setup our web view helper
        setupWebView(binding.browser.webView, binding.browser.helperBrowserLayout, binding.browser.helperBrowserStateLayout)

        // Load the URL only when showLoadingOrOffline() allows it
        if (showLoadingOrOffline()) {
            // Nothing loads when showLoadingOrOffline() returns false.
            binding.browser.webView.loadUrl(urlToLoad)
        }

        // Log our event based on the title, since the same Fragment is used for several screens
        if (title == getString(R.string.terms_of_service_title)) {
            viewModel.logScreenEvent(TermsOfServiceScreenEvent())
        } else if (title == getString(R.string.title_faq)) {
            viewModel.logScreenEvent(HelpCenterScreenEvent())
        } else if (title == getString(R.string.title_contact_us)) {
            viewModel.logScreenEvent(ContactUsScreenEvent())
        }
    }
}
