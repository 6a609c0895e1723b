/*
 * Reports which over-midnight warning action was clicked, with a null diffuser id.
 */
package com.daldevio.base.analytics

class OverMidnightWarningClicked(
    action: OverMidnightWarningAction
) : DefaultAppEvent(
    "Over-midnight Warning Clicked",
    null,
    properties = mapOf(
        "action" to action.serializedName
    )
)
