/*
 * Shows the deliveries web page in a web view inside a child fragment. onCreateView inflates the
 * binding and passes it the view model. onViewCreated then hands the views to the base class init,
 * registers the isConnected and deliveriesUrl callbacks, sets up pull-to-refresh and calls
 * viewModel.initialize last. URLs go from deliveriesUrl into webView.loadUrl, and requestUrls is
 * called for new ones on a connected signal with no unused URL pending, or on a refresh in the
 * empty or offline state.
 */
package com.daldevio.android.shop.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daldevio.baseui.fragment.BaseChildWebFragment
import unnamed.EventObserver
import unnamed.FragmentDeliveriesBinding
import unnamed.ParentViewModel
import unnamed.R
import unnamed.ShopViewModel
import unnamed.nt4
import unnamed.zg

class DeliveriesFragment : BaseChildWebFragment<ShopViewModel, ParentViewModel>() {

    /**
     * Set in onCreateView; every other method here reads it, so calling them before the view
     * exists throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentDeliveriesBinding

    // Resolved from the parent fragment's view model store
    override val viewModel: ShopViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // LazyThreadSafetyMode.NONE takes no lock, and findParentFragment()!! throws if there is
        // no parent fragment when viewModel is first read, which happens in onCreateView.
        nt4.b(ShopViewModel::class, findParentFragment()!!.viewModelStore, null, defaultViewModelCreationExtras, null, zg.a(this), null)
    }

    companion object {
        fun newInstance(): DeliveriesFragment = DeliveriesFragment()
    }

    override fun canScrollUp() =
        with(binding) {
            val webView = helperBrowser.webView
            canWebViewScrollUp(webView)
        }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentDeliveriesBinding.inflate(inflater)
        binding.setViewModel(viewModel)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            val webView = helperBrowser.webView
            val root = helperBrowser.helperBrowserLayout
            val stateLayout = helperBrowser.helperBrowserStateLayout
            init(webView, root, stateLayout, swipeRefresh, "StoreAndroidApp/v2/3.9.15 (5)")
        }
        observeViewModel()
        setupRefreshLayout()
        // Runs only after both callbacks and the refresh listener are registered.
        viewModel.initialize()
    }

    private fun observeViewModel() {
        viewModel.isConnected().j(viewLifecycleOwner) { connected ->
            if (connected!!) {
                val urlEvent = viewModel.deliveriesUrl().f()
                // Ask for the URL again when none has arrived yet or the last one was already used
                if (urlEvent == null || urlEvent.isHandled()) {
                    viewModel.requestUrls()
                }
            }
        }
        viewModel.deliveriesUrl().j(viewLifecycleOwner, EventObserver { deliveriesUrl: String ->
            if (canLoadUrl()) {
                binding.helperBrowser.webView.loadUrl(deliveriesUrl)
            }
        })
    }

    fun setupRefreshLayout() {
        binding.swipeRefresh.apply {
            setOnRefreshListener {
                // Example: with state "content" (anything but "empty" or "offline"), the state
                // becomes "progress" and the current page reloads; with "offline", no reload
                // happens and requestUrls runs instead.
                if (viewModel.state.get() != "empty" && viewModel.state.get() != "offline") {
                    viewModel.state.set("progress")
                    binding.helperBrowser.webView.reload()
                } else {
                    viewModel.requestUrls()
                }
                // Cleared at once in both branches, so the pull indicator does not wait for the
                // page to finish.
                binding.swipeRefresh.isRefreshing = false
            }
            setColorSchemeResources(R.color.global_text_primary_new)
        }
    }

}
