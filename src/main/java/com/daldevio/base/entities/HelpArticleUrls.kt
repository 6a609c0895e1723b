/*
 * Holds help and legal page links; any link not passed to the constructor falls back to
 * helpCenter, so only helpCenter must be given.
 */
package com.daldevio.base.entities

/**
 * The defaults can refer to helpCenter because it is the first parameter.
 */
data class HelpArticleUrls(
    val helpCenter: String,
    val privacyPolicy: String = helpCenter,
    val termsOfService: String = helpCenter,
    val networkRequirements: String = helpCenter,
    val bluetoothTroubleshooting: String = helpCenter,
    val wallSetupTips: String = helpCenter,
    val wallSchedules: String = helpCenter,
    val wallDeviceOffline: String = helpCenter,
    val carSetup: String = helpCenter,
    val carBluetoothConnection: String = helpCenter,
    val carSwapFragrances: String = helpCenter,
    val carFaq: String = helpCenter,
    val carSafetyAndUse: String = helpCenter,
    val alexaSkill: String = helpCenter,
    val educationLegacyVial: String = helpCenter
)
