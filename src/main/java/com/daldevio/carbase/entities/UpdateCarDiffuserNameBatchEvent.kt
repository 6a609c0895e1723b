package com.daldevio.carbase.entities

/**
 * デバイス（ディフューザー）名を変更するイベント
 * @param eventType イベントの種類を区別する値
 * @param diffuserName ディフューザー名
 * @param deviceId デバイス（ディフューザー）製造時設定されているID
 * @param informationSynthesizedTime 情報合成時刻
 * @see BatchEvent
 */
data class UpdateCarDiffuserNameBatchEvent(
    override val deviceId: String,
    val eventType: String = "changedDeviceDisplayName",
    val diffuserName: String,
    val informationSynthesizedTime: Long = System.currentTimeMillis(),
) : BatchEvent(deviceId)
