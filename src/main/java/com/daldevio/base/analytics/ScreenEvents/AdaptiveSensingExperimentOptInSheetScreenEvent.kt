/*
 * Screen-viewed event for the adaptive sensing opt-in sheet, built from its name alone.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class AdaptiveSensingExperimentOptInSheetScreenEvent :
    DefaultScreenViewedEvent("Adaptive Sensing Experiment Opt In Sheet")
