/*
 * Screen view event for the Contact Us screen; its flow stays null, so it reports an empty flow.
 */
package com.daldevio.base.analytics

class ContactUsScreenEvent : DefaultScreenViewedEvent("Contact Us Screen")
