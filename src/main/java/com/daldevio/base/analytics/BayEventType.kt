/*
 * Start or stop of a bay; BayToggled sends it lowercased as the "event" property.
 */
package com.daldevio.base.analytics

enum class BayEventType {
    STARTED,
    STOPPED
}
