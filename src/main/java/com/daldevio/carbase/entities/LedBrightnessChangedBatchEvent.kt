package com.daldevio.carbase.entities

/**
 * デバイス（ディフューザー）のLED輝度値を変更イベント
 * @param eventType イベントの種類を区別する値
 * @param ledBrightness LED輝度値
 * @param deviceId デバイス（ディフューザー）製造時設定されているID
 * @param informationSynthesizedTime 情報合成時刻
 * @see BatchEvent
 */
data class LedBrightnessChangedBatchEvent(
    override val deviceId: String,
    val eventType: String = "updateLedBrightness",
    val ledBrightness: Int,
    val informationSynthesizedTime: Long = System.currentTimeMillis(),
) : BatchEvent(deviceId)
