package com.daldevio.subscriptions.unsubscribe

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.subscriptions.order.PurchaseWithProduct
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/** Represents a subscription unsubscribe order action. */
@Serializable
sealed interface UnsubscribeOrderAction : Parcelable {

  /** Represents a subscription that the user wishes to unsubscribe from. */
  @Serializable
  @Parcelize
  data class Unsubscribe(val subscription: PurchaseWithProduct) : UnsubscribeOrderAction

  /** Represents a subscription that the user wishes to cancel. */
  @Serializable
  @Parcelize
  data class CancelOrder(
    val subscription: PurchaseWithProduct,
    /** Indicates if Dive & Save is enabled. */
    val isDiveAndSaveEnabled: Boolean
  ) : UnsubscribeOrderAction

  /** Represents the list of selected subscriptions that the user wishes to unsubscribe from. */
  @Serializable
  @Parcelize
  data class UnsubscribeFromSelected(
    val subscriptions: List<PurchaseWithProduct>,
    /** Indicates if Dive & Save is enabled. */
    val isDiveAndSaveEnabled: Boolean
  ) : UnsubscribeOrderAction
}
