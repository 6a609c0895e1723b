/*
 * Shows the intro tutorial as pages in a ViewPager2, with a page indicator and a blurred
 * background. When the view is created it builds the adapter from the view model's pages, links
 * the indicator, registers a page listener and applies the blur. Page changes, back presses and
 * screen tracking are all passed to the view model. A tutorial start event is logged in onCreate.
 */
package com.daldevio.intro.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.daldevio.base.analytics.TutorialStarted
import com.daldevio.baseui.fragment.BaseParentFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.FragmentIntroBinding
import unnamed.IntroPagerAdapter
import unnamed.IntroView
import unnamed.IntroViewModel
import unnamed.applyBlur

class IntroFragment : BaseParentFragment<IntroViewModel, Any>(), IntroView {

    /**
     * This is assigned in onCreateView, so every member that uses it must run after that.
     */
    private lateinit var binding: FragmentIntroBinding

    override val viewModel: IntroViewModel by viewModel()

    override fun onBackPressed() {
        viewModel.onBackPressed()
        // The view model is told before the activity's fragment manager is called.
        requireActivity().supportFragmentManager.g1()
    }

    override fun handleBackPress(): Boolean {
        viewModel.onBackPressed()
        return super.handleBackPress()
    }

    override fun goToNextPage() {
        binding.viewPager.currentItem += 1
    }

    private lateinit var adapter: IntroPagerAdapter

    private fun setupAdapter() {
        // setupIndicator reads adapter, so adapter must be assigned before that call.
        adapter = IntroPagerAdapter(this, viewModel.getPages())
        binding.viewPager.adapter = adapter
        setupIndicator()
    }

    private fun setupIndicator() {
        binding.indicator.setViewPager(binding.viewPager)
        adapter.E(binding.indicator.adapterDataObserver)
    }

    private fun setupBlurView() {
        // android.R.id.content is the activity's content root; it is cast to ViewGroup for
        // applyBlur.
        val rootView = requireActivity().window.decorView.findViewById<View>(android.R.id.content)
        binding.introBlurView.applyBlur(requireContext(), rootView as ViewGroup)
    }

    private fun setupPageListener() {
        binding.viewPager.apply {
            // Resets to the first page before the listener is registered.
            setCurrentItem(0)
            g(object : ViewPager2.i() {
                override fun c(position: Int) {
                    // Each selected page index, such as 0 for the first page, is forwarded
                    // unchanged.
                    viewModel.onPageSelected(position)
                }
            })
        }
        viewModel.trackScreen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs once per fragment instance and not when only the view is recreated, so the
        // event is logged once per instance.
        viewModel.analyticsRepository.logEvent(TutorialStarted())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentIntroBinding.inflate(inflater).apply {
            // Setting lifecycleOwner lets the layout's data bindings observe LiveData values.
            lifecycleOwner = this@IntroFragment
            viewModel = this@IntroFragment.viewModel
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is set first because both the indicator and the page listener work on the
        // ViewPager it fills.
        setupAdapter()
        setupPageListener()
        setupBlurView()
    }

    companion object {
        fun createInstance(): IntroFragment = IntroFragment()
    }
}
