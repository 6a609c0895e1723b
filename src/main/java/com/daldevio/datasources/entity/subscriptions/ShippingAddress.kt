/*
 * Holds a shipping address with the recipient's name and phone, which can be serialized with
 * kotlinx.serialization or passed between Android components as a Parcelable. Writing to a Parcel
 * and reading back through CREATOR go field by field in the same fixed order.
 */
package com.daldevio.datasources.entity.subscriptions

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class ShippingAddress (
  val address1: String,
  val address2: String?,
  val city: String,
  val state: String,
  val zipCode: String,
  val country: String,
  val firstName: String,
  val lastName: String,
  val phone: String?,
) : Parcelable {

  override fun describeContents() = 0

  /**
   * Writes all nine fields in declaration order. createFromParcel must read them back in exactly
   * this order, so adding or reordering a field means changing both methods.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(this.address1)
    dest.writeString(this.address2)
    dest.writeString(this.city)
    dest.writeString(this.state)
    dest.writeString(this.zipCode)
    dest.writeString(this.country)
    dest.writeString(this.firstName)
    dest.writeString(this.lastName)
    dest.writeString(this.phone)
  }

  companion object {
    @JvmField
    val CREATOR = object: Parcelable.Creator<ShippingAddress> {
      // Only address2 and phone may come back null. A null read for any other field throws at its
      // !! assertion.
      override fun createFromParcel(parcel: Parcel): ShippingAddress {
        return ShippingAddress(
          parcel.readString()!!,
          parcel.readString(),
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString(),
        )
      }

      override fun newArray(size: Int) = arrayOfNulls<ShippingAddress>(size)
    }

    val EMPTY = ShippingAddress(
      "",
      null,
      "",
      "",
      "",
      "",
      "",
      "",
      null
    )
  }
}
