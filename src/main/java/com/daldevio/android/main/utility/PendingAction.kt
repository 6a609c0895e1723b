/*
 * Sealed Parcelable root; its subclasses must sit in this package and module.
 */
package com.daldevio.android.main.utility

import android.os.Parcelable

sealed class PendingAction : Parcelable
