/*
 * Lists the diffuser models; Gson reads and writes each constant under its own name, and @Keep
 * keeps them through code shrinking.
 */
package com.daldevio.base.entities

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class DiffuserType {
    @SerializedName("WALL") WALL,
    @SerializedName("CAR") CAR,
    @SerializedName("WALL_V4") WALL_V4,
    @SerializedName("PLUS") PLUS,
    @SerializedName("MINI") MINI,
    @SerializedName("CAR_PRO") CAR_PRO,
}
