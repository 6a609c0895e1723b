package com.daldevio.carbase.entities

/**
 * デバイス（ディフューザー）のフレグランス情報を変更および破棄するイベント
 * @param fragranceCode フレグランスコード
 * @param fragranceCartridgeId フレグランスカートリッジID
 * @param fragranceWearTime フレグランスカートリッジ装着時間
 * @param eventType イベントの種類を区別する値
 * @param deviceId デバイス（ディフューザー）製造時設定されているID
 * @param informationSynthesizedTime 情報合成時刻
 */
data class RemoveOrChangeCarDiffuserFruckBatchEvent(
    override val deviceId: String,
    val eventType: String = "changedFruck",
    val fragranceCode: String?,
    val fragranceWearTime: Long,
    val informationSynthesizedTime: Long = System.currentTimeMillis(),
    val fragranceCartridgeId: String?,
) : BatchEvent(deviceId)
