/*
 * Ties a child fragment's view lifecycle to an analytics flow on its view model. A flow named by
 * screenName starts after the view is created and stops before the view is destroyed. Back
 * navigation, errors and screen appearance are recorded as string attributes. Every tracking call
 * goes through isAnalyticsEnabled, so one override turns all of it off.
 */
package com.daldevio.baseui.fragment

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import unnamed.FlowTrackingViewModel
import unnamed.FragmentHost

abstract class BaseAnalyticsChildFragment<T: FlowTrackingViewModel, J: FragmentHost> : BaseChildFragment<T, J>() {
    abstract val screenName: String
    abstract val startTimestamp: Long

    private val ANALYTICS_ERR = "err"
    private val ANALYTICS_ERR_CAUSE = "err_cause"
    private val ANALYTICS_BACK_NAV = "screen_back_navigation"
    private val ANALYTICS_SCREEN_APPEARED = "screen_appeared"

    override fun onDestroyView() {
        if (isAnalyticsEnabled()) {
            viewModel.stopFlow(screenName)
        }
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        reportBackNavigation()
        return super.onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isAnalyticsEnabled()) {
            viewModel.startFlow(screenName, startTimestamp)
        }
    }

    /**
     * Both the back key (onBackPressed) and the toolbar home button report back navigation. The
     * item is still passed to super, so its normal handling is kept.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                reportBackNavigation()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The value is sent in its toString form, so true becomes "true". Nothing is sent when
     * analytics are disabled.
     */
    fun setAnalyticsAttribute(attribute: String, value: Any) {
        if (isAnalyticsEnabled()) {
            viewModel.trackAttribute(attribute, value.toString())
        }
    }

    /**
     * The error code is always recorded; the cause is recorded only when it is non-null.
     */
    fun reportError(errorCode: String, errorCause: String?) {
        setAnalyticsAttribute(ANALYTICS_ERR, errorCode)

        errorCause?.let {
            setAnalyticsAttribute(ANALYTICS_ERR_CAUSE, errorCause)
        }
    }

    open fun isAnalyticsEnabled(): Boolean {
        return true
    }

    fun reportBackNavigation() {
        setAnalyticsAttribute(ANALYTICS_BACK_NAV, true)
    }

    fun reportScreenAppeared(screenAppeared: Boolean) {
        setAnalyticsAttribute(ANALYTICS_SCREEN_APPEARED, screenAppeared)
    }

}
