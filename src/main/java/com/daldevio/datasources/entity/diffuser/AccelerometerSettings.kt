/*
 * Parcelable holder for a diffuser's accelerometer settings, the automatic mode flag and the
 * wake-up sensitivity, written and read as two ints.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable

data class AccelerometerSettings(
    val automaticModeEnabled: Boolean,
    val wakeUpSensitivity: Int,
) : Parcelable {
  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // The flag is stored as 1 or 0, and createFromParcel maps any nonzero int back to true.
    val autoModeEnabled =
        when (automaticModeEnabled) {
          true -> 1
          else -> 0
        }
    dest.writeInt(autoModeEnabled)
    dest.writeInt(wakeUpSensitivity)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AccelerometerSettings> =
        object : Parcelable.Creator<AccelerometerSettings> {
          override fun createFromParcel(parcel: Parcel): AccelerometerSettings {
            // Reads must follow the write order, flag first and then sensitivity, since the
            // arguments are evaluated left to right.
            return AccelerometerSettings(parcel.readInt() != 0, parcel.readInt())
          }

          override fun newArray(size: Int): Array<AccelerometerSettings?> {
            return arrayOfNulls(size)
          }
        }
  }
}
