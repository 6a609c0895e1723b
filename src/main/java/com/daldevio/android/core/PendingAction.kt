/*
 * Parcelable base whose subclasses must all sit in this package.
 */
package com.daldevio.android.core

import android.os.Parcelable

sealed class PendingAction : Parcelable
