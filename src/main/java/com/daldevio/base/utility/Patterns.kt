/*
 * Regex source strings for input validation; all but USER_PASSWORD are anchored, so the whole text
 * must match.
 */
package com.daldevio.base.utility

object Patterns {
    const val EMAIL_ADDRESS = "^[_A-Za-z0-9-+]+(\\.[_+A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"
    const val EMAIL_VERIFICATION_CODE = "^\\d{6}$"
    const val SMART_VIAL_CODE = "^[A-Z0-9]{3}[H|S|C]$"
    const val LEGACY_VIAL_CODE = "^[A-Z0-9]{3}$"
    /**
     * Accepts a three-char legacy code or one followed by the optional smart suffix.
     */
    const val SMART_AND_LEGACY_VIALS = "^[A-Z0-9]{3}[H|S|C]?$"
    const val USER_PASSWORD = ".{6,}"
}
