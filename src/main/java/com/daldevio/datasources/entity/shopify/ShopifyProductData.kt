/*
 * Holds one product variant's catalog data, serializable with kotlinx.serialization and passable
 * between Android components through a hand-written Parcelable implementation. writeToParcel
 * writes every field in a fixed order, and CREATOR.createFromParcel reads them back in exactly
 * that order, so any added, removed or reordered field must change in both places. Each nullable
 * field is preceded by an int flag, 0 for null and 1 for present. Nested price, label, scent-notes
 * and selling-plan objects write their own data inline, with no class name.
 */
package com.daldevio.datasources.entity.shopify

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.Serializable

@Serializable
data class ShopifyProductData(
  val variantId: String,
  val productId: String,
  val sku: String,
  val title: String,
  val description: String,
  val brand: String,
  val largeImgUrl: String,
  val imgUrls: List<String>,
  val price: ShopifyPriceData,
  val compareAtPrice: ShopifyPriceData?,
  val rating: Float?,
  val reviewsCount: Int?,
  val label: ShopifyProductLabel?,
  val tags: List<String>,
  val scentNotes: ShopifyProductScentNotes?,
  val quantity: Int = 1,
  val sellingPlan: SellingPlan?,
  val availableForSale: Boolean,
  val totalInventory: Int,
  val subscriptionDisabled: Boolean
) : Parcelable {

  /**
   * Uses the second image as the background, so a product with fewer than two image URLs returns
   * null.
   */
  fun backgroundImage(): String? = imgUrls.getOrNull(1)

  /**
   * Zero means the parcel carries no special objects such as file descriptors.
   */
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(variantId)
    parcel.writeString(productId)
    parcel.writeString(sku)
    parcel.writeString(title)
    parcel.writeString(description)
    parcel.writeString(brand)
    parcel.writeString(largeImgUrl)
    parcel.writeStringList(imgUrls)
    price.writeToParcel(parcel, flags)

    // The 0 or 1 flag tells createFromParcel whether a nested price follows, since a nested object
    // cannot be written as null itself.
    if (compareAtPrice == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      compareAtPrice.writeToParcel(parcel, flags)
    }

    if (rating == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeFloat(rating)
    }

    if (reviewsCount == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(reviewsCount)
    }

    if (label == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      label.writeToParcel(parcel, flags)
    }

    parcel.writeStringList(tags)

    if (scentNotes == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      scentNotes.writeToParcel(parcel, flags)
    }

    // Quantity is always written; its default of 1 applies only when constructing, not when
    // reading.
    parcel.writeInt(quantity)

    if (sellingPlan == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      sellingPlan.writeToParcel(parcel, flags)
    }

    // Booleans go out as ints, and the reader treats any nonzero value as true.
    parcel.writeInt(if (availableForSale) 1 else 0)
    parcel.writeInt(totalInventory)
    parcel.writeInt(if (subscriptionDisabled) 1 else 0)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ShopifyProductData> =
      object : Parcelable.Creator<ShopifyProductData> {
        override fun createFromParcel(parcel: Parcel): ShopifyProductData {
          // The non-null assertions hold because writeToParcel only writes these from non-null
          // properties; a parcel from elsewhere with a null here throws NullPointerException.
          val variantId = parcel.readString()!!
          val productId = parcel.readString()!!
          val sku = parcel.readString()!!
          val title = parcel.readString()!!
          val description = parcel.readString()!!
          val brand = parcel.readString()!!
          val largeImgUrl = parcel.readString()!!
          val imgUrls = parcel.createStringArrayList()!!
          // The nested price was written by calling its writeToParcel directly, without a class
          // name, so it is read through its creator rather than readParcelable.
          val price = parcelableCreator<ShopifyPriceData>().createFromParcel(parcel)
          val compareAtPrice = if (parcel.readInt() == 0) {
            null
          } else {
            parcelableCreator<ShopifyPriceData>().createFromParcel(parcel)
          }
          val rating = if (parcel.readInt() == 0) {
            null
          } else {
            parcel.readFloat()
          }
          val reviewsCount = if (parcel.readInt() == 0) {
            null
          } else {
            parcel.readInt()
          }
          val label = if (parcel.readInt() == 0) {
            null
          } else {
            parcelableCreator<ShopifyProductLabel>().createFromParcel(parcel)
          }
          val tags = parcel.createStringArrayList()!!
          val scentNotes = if (parcel.readInt() == 0) {
            null
          } else {
            // Reading through the creator directly matches the inline write; a missing or extra
            // read here would shift every later field.
            ShopifyProductScentNotes.CREATOR.createFromParcel(parcel)
          }
          val quantity = parcel.readInt()
          val sellingPlan = if (parcel.readInt() == 0) {
            null
          } else {
            SellingPlan.CREATOR.createFromParcel(parcel)
          }
          val availableForSale = parcel.readInt() != 0
          val totalInventory = parcel.readInt()
          val subscriptionDisabled = parcel.readInt() != 0

          return ShopifyProductData(
            variantId,
            productId,
            sku,
            title,
            description,
            brand,
            largeImgUrl,
            imgUrls,
            price,
            compareAtPrice,
            rating,
            reviewsCount,
            label,
            tags,
            scentNotes,
            quantity,
            sellingPlan,
            availableForSale,
            totalInventory,
            subscriptionDisabled
          )
        }

        // Used by the framework to allocate arrays when unparcelling collections of products.
        override fun newArray(size: Int): Array<ShopifyProductData?> {
          return arrayOfNulls(size)
        }
      }
  }
}
