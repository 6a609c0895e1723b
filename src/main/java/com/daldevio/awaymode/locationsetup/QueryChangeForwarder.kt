/*
 * Wraps every query string, including an empty one, in SearchQueryChanged for onEvent.
 */
package com.daldevio.awaymode.locationsetup

import unnamed.SearchQueryChanged

internal class QueryChangeForwarder(
    private val onEvent: (AwayModeLocationSetupEvent) -> Unit
) : (String) -> Unit {

    override fun invoke(query: String) {
        onEvent(SearchQueryChanged(query))
    }
}
