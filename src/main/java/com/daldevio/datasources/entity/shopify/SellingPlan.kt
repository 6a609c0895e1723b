/*
 * Holds one selling plan's id, name and discount percentage, and can be serialized with
 * kotlinx.serialization or written to a Parcel and read back through the hand-written Creator.
 */
package com.daldevio.datasources.entity.shopify

import android.os.Parcel
import android.os.Parcelable

import kotlinx.serialization.Serializable

@Serializable
data class SellingPlan(
   val id: String,
   val name: String,
   val discountPercentage: Int
): Parcelable {
   override fun describeContents() = 0

   override fun writeToParcel(dest: Parcel, flags: Int) {
      with(dest) {
         writeString(id)
         writeString(name)
         writeInt(discountPercentage)
      }
   }

   companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<SellingPlan> = Creator()
   }

   class Creator : Parcelable.Creator<SellingPlan> {
      /**
       * Reads the fields back in the order writeToParcel wrote them: id, name, then discount.
       * Changing the order on either side breaks the round trip.
       */
      override fun createFromParcel(parcel: Parcel) : SellingPlan {
         return SellingPlan(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt()
         )
      }

      override fun newArray(size: Int): Array<SellingPlan?> {
         return arrayOfNulls(size)
      }
   }
}
