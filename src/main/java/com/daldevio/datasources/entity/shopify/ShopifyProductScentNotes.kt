/*
 * Holds a product's scent types and its top, middle and bottom note lists, serializable with
 * kotlinx.serialization and passable between Android components as a Parcelable. writeToParcel
 * writes the four lists in field order and Creator reads them back in that same order, so the two
 * sides must change together.
 */
package com.daldevio.datasources.entity.shopify

import android.os.Parcel
import android.os.Parcelable

import kotlinx.serialization.Serializable

@Serializable
data class ShopifyProductScentNotes(
    val scentTypes: List<String>,
    val topNotes: List<String>,
    val middleNotes: List<String>,
    val bottomNotes: List<String>
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(scentTypes)
        dest.writeStringList(topNotes)
        dest.writeStringList(middleNotes)
        dest.writeStringList(bottomNotes)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShopifyProductScentNotes> = Creator()
    }

    class Creator : Parcelable.Creator<ShopifyProductScentNotes> {
        override fun createFromParcel(parcel: Parcel): ShopifyProductScentNotes {
            // Each list is rebuilt with !!, which holds because writeToParcel is only given
            // non-null lists.
            return ShopifyProductScentNotes(
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<ShopifyProductScentNotes?> = arrayOfNulls(size)
    }
}
