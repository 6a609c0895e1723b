/*
 * Gives the child steps of the regular setup a Koin-resolved DeviceResetViewModel kept in the
 * parent's store, plus helpers that forward progress, action bar and indicator changes to the
 * parent. The helpers take effect only when the parent is a RegularSetupFragment. finishStep and
 * popToGetReady both mark the step as last and reset the shared flow start time before leaving.
 */
package com.daldevio.homeonboarding.regularsetup.base

import android.graphics.drawable.Drawable
import android.os.Bundle
import com.daldevio.baseui.fragment.BaseAnalyticsChildFragment
import com.daldevio.homeonboarding.regularsetup.connectdevice.GetReadyFragment
import com.daldevio.homeonboarding.regularsetup.entry.RegularSetupFragment
import unnamed.DeviceResetViewModel
import unnamed.FlowTrackingViewModel
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import unnamed.IndicatorType
import unnamed.HomeNavigator
import org.koin.android.ext.android.getKoinScope
import org.koin.viewmodel.resolveViewModel

/**
 * Base class for the child fragments of [RegularSetupFragment].
 */
abstract class BaseRegularSetupFragment<T : FlowTrackingViewModel> : BaseAnalyticsChildFragment<T, HomeNavigator>() {

    // Resolved from the parent fragment's store, so all steps share one instance
    protected val setupViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // Throws on first access if there is no parent fragment yet. LazyThreadSafetyMode.NONE
        // does no locking, so the first access must come from one thread.
        val owner = parentBaseFragment!!
        val viewModelStore = owner.viewModelStore
        // Uses the parent's creation extras when it provides defaults, and this fragment's
        // otherwise.
        val extras = (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: defaultViewModelCreationExtras
        val scope = getKoinScope()
        resolveViewModel(
            DeviceResetViewModel::class,
            viewModelStore,
            extras = extras,
            qualifier = null,
            scope = scope,
            parameters = null
        )
    }

    /** Flags the current step as the last one of the flow */
    private val onComplete: () -> Unit = {
        setAnalyticsAttribute("last", true)
        setupViewModel.resetFlowStartTime()
    }

    /**
     * If there is no host, the step is still marked complete but nothing closes.
     */
    protected fun finishStep() {
        onComplete()
        getHost2()?.closeRegularSetup()
    }

    /** Goes back to the "get ready" screen */
    protected fun popToGetReady() {
        onComplete()
        // With flags 0 the entry named after GetReadyFragment stays on top and only the entries
        // above it are popped. If no such entry is on the back stack, nothing is popped.
        parentBaseFragment?.childFragmentManager?.popBackStack(
            GetReadyFragment::class.java.simpleName, 0)
    }

    /**
     * Does nothing when the parent is absent or is not a RegularSetupFragment.
     */
    protected fun setOnboardingProgress(onboardingProgress: Int) {
        (parentBaseFragment as? RegularSetupFragment)?.setOnboardingProgress(
            onboardingProgress = onboardingProgress)
    }

    protected fun setupActionBar(indicatorType: IndicatorType, title: String? = null, logo: Drawable? = null) {
        (parentBaseFragment as? RegularSetupFragment)?.setupActionBar(indicatorType, title, logo)
    }

    /**
     * Because setupViewModel is shared, resetFlowStartTime in onComplete changes the timestamp
     * that every step reports.
     */
    override val startTimestamp: Long get() = setupViewModel.flowStartTime

    fun setContentVisible(isVisible: Boolean) {
        (parentBaseFragment as? RegularSetupFragment)?.setIndicatorVisible(isVisible)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate and tags the fragment's own view model with this screen's
        // name.
        viewModel.stepName = screenName
    }
}
