package unnamed

/**
 * Texts of the device-configuration notification: the first while the set-up starts, the second
 * at the Wi-Fi status check, the third while the diffuser is claimed.
 */
typealias NotificationProgressTexts = Triple<String, String, String>
