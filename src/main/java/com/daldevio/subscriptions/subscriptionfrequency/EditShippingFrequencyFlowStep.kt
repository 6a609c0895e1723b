package com.daldevio.subscriptions.subscriptionfrequency

/**
 * Routing steps for the Edit Shipping Frequency bottom sheet flow.
 */
enum class EditShippingFrequencyFlowStep {
    /**
     * Root step; the bottom sheet gives it depth 0.
     */
    EDIT_FREQUENCY,
    /**
     * Opened on top of EDIT_FREQUENCY; back returns there.
     */
    FREQUENCY_GUIDE,
}
