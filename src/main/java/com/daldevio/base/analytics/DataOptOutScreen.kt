/*
 * Screen view event for the data opt-out screen, created with no flow set.
 */
package com.daldevio.base.analytics

class DataOptOutScreen : DefaultScreenViewedEvent(
    "Data Opt Out Screen"
)
