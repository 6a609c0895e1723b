/*
 * Reports checkbox changes for terms and conditions, sending the new checked state under the key
 * checked.
 */
package com.daldevio.base.analytics

public class TermsAndConditionsToggled(
    source: DefaultScreenViewedEvent,
    isChecked: Boolean
) : DefaultButtonTappedEvent(
    source = source,
    buttonText = "Terms and Conditions Toggled",
    customProperties = mapOf("checked" to isChecked)
)
