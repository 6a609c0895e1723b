/*
 * Builds a button-tap analytics event attributed to the Discover screen, passing the button text
 * through and sending description and identifier as custom properties.
 */
package com.daldevio.android.discover.analytics

import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.ScreenEvents.DiscoverScreen

class DiscoverItemTapped(
    buttonText: String,
    identifier: String,
    description: String
) : DefaultButtonTappedEvent(
    source = DiscoverScreen(),
    buttonText = buttonText,
    customProperties = mapOf(
        "description" to description,
        "identifier" to identifier
    )
)
