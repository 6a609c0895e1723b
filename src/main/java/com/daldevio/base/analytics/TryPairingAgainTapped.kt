/*
 * Records a try-pairing-again tap and passes the source screen through unchanged.
 */
package com.daldevio.base.analytics

class TryPairingAgainTapped(
    source: DefaultScreenViewedEvent,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = buttonText
)
