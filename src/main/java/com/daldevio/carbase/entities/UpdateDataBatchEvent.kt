package com.daldevio.carbase.entities

/**
 * 様々なデータをバッチイベントに入力するイベント
 * @param eventType イベントの種類を区別する値
 * @param deviceId デバイス（ディフューザー）製造時設定されているID
 * @param fragranceCartridgeId フレグランスカートリッジID
 * @param fragranceWearTime フレグランスカートリッジ装着時間
 * @param batteryRemaining バッテリー残量
 * @param informationSynthesizedTime 情報合成時刻
 * @see BatchEvent
 */
data class UpdateDataBatchEvent(
    override val deviceId: String,
    val eventType: String = "data",
    val fragranceCartridgeId: String?,
    val fragranceWearTime: Long,
    val batteryRemaining: Int = 0,
    val informationSynthesizedTime: Long = System.currentTimeMillis(),
) : BatchEvent(deviceId)
