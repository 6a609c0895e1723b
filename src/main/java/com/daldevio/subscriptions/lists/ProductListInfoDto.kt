/*
 * Carries a product list's id, name, type and item count between Android components as a
 * Parcelable, and is also marked for kotlinx serialization. writeToParcel and the nested creator
 * must keep the same field order, because parcels are read back by position.
 */
package com.daldevio.subscriptions.lists

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.datasources.entity.productlists.ProductListType
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmField

@Serializable
data class ProductListInfoDto(val listId: String?, val listName: String, val listType: ProductListType, val itemsCount: Int): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(listId)
        dest.writeString(listName)
        // The enum is stored by its name.
        dest.writeString(listType.name)
        dest.writeInt(itemsCount)
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<ProductListInfoDto> = ProductListInfoCreator()
    }


    class ProductListInfoCreator : Parcelable.Creator<ProductListInfoDto> {
        override fun createFromParcel(parcel: Parcel): ProductListInfoDto = ProductListInfoDto(
            parcel.readString(),
            parcel.readString()!!,
            ProductListType.valueOf(parcel.readString()!!),
            parcel.readInt()
        )

        override fun newArray(size: Int): Array<ProductListInfoDto?> = arrayOfNulls(size)
    }
}
