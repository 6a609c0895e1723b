/*
 * Button-tap event for the car banner. It rebuilds a plain screen event from the source's name, so
 * only that name carries over, and adds the device id and device name.
 */
package com.daldevio.base.analytics

class CarBannerTapped(
    source: ScreenEvent,
    deviceId: String,
    deviceName: String,
    buttonText: String = ""
) : DefaultButtonTappedEvent(
    DefaultScreenViewedEvent(source.screenName), buttonText, mapOf(
        "device_id" to deviceId,
        "device_name" to deviceName
    )
)
