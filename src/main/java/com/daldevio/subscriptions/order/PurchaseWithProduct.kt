/*
 * Pairs a Purchase with optional ShopifyProductData, serializable via kotlinx.serialization and
 * parcelable by hand. writeToParcel and createFromParcel must keep one order: purchase, then
 * productData.
 */
package com.daldevio.subscriptions.order

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.subscriptions.Purchase
import kotlinx.serialization.Serializable

@Serializable
data class PurchaseWithProduct(
        val purchase: Purchase,
        val productData: ShopifyProductData?
): Parcelable {
    /**
     * Returns 0, declaring no file descriptors among the written contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(purchase, flags)
        dest.writeParcelable(productData, flags)
    }

    companion object {
        @JvmField
        val CREATOR = PurchaseWithProductCreator()
    }

    class PurchaseWithProductCreator : Parcelable.Creator<PurchaseWithProduct> {
        override fun createFromParcel(source: Parcel): PurchaseWithProduct {
            // A null purchase throws at !!, while productData may read back null.
            return PurchaseWithProduct(source.readParcelable<Purchase>(PurchaseWithProduct::class.java.classLoader)!!,
                                       source.readParcelable(PurchaseWithProduct::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<PurchaseWithProduct?>? {
            return arrayOfNulls(size)
        }
    }
}
