/*
 * Holds one tutorial page's resource ids and logo flag, and is Parcelable by hand. writeToParcel
 * writes four ints and CREATOR reads them back in the same order, so both must change together. A
 * restored page always has a null screenEvent.
 */
package com.daldevio.intro

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.analytics.DefaultScreenViewedEvent

data class TutorialPage(
    val title: Int,
    val imageResource: Int,
    val backgroundImageResource: Int,
    val screenEvent: DefaultScreenViewedEvent? = null,
    val showLogo: Boolean = false
) : Parcelable {
     // screenEvent is not written to the parcel
     override fun writeToParcel(dest: Parcel, flags: Int) {
          dest.writeInt(title)
          dest.writeInt(imageResource)
          dest.writeInt(backgroundImageResource)
          // The boolean is stored as 1 or 0, and any nonzero value reads back as true.
          dest.writeInt(if (showLogo) 1 else 0)
     }

     override fun describeContents(): Int = 0

     companion object CREATOR : Parcelable.Creator<TutorialPage> {
          override fun createFromParcel(parcel: Parcel): TutorialPage {
               return TutorialPage(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    showLogo = parcel.readInt() != 0
               )
          }

          override fun newArray(size: Int): Array<TutorialPage?> {
               return arrayOfNulls(size)
          }
     }
}
