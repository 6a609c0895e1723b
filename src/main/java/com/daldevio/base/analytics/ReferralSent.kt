/*
 * App event "Referral Sent" for an optional device id, which defaults to an empty string.
 */
package com.daldevio.base.analytics

class ReferralSent(deviceId: String? = "") : DefaultAppEvent("Referral Sent", deviceId)
