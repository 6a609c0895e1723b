package com.daldevio.carbase.entities

/**
 * デバイス（ディフューザー）の登録IDを更新するイベント
 * @param serialId 登録ID
 * @param eventType イベントの種類を区別する値
 * @param deviceId デバイス（ディフューザー）製造時設定されているID
 * @param informationSynthesizedTime 情報合成時刻
 * @see BatchEvent
 */
data class RegisterSerialIdBatchEvent(
    override val deviceId: String,
    val eventType: String = "registerSerialId",
    val serialId: String,
    val informationSynthesizedTime: Long = System.currentTimeMillis(),
) : BatchEvent(deviceId)
