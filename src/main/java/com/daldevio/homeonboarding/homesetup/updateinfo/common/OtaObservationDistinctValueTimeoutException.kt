/*
 * Exception with a fixed message for an OTA observation that saw no new distinct value in time.
 */
package com.daldevio.homeonboarding.homesetup.updateinfo.common

private const val TEXT = "Diffuser ota observation timeout. No new distinct value received within specified time."

class OtaObservationDistinctValueTimeoutException : Exception(TEXT)
