/*
 * Holds one observable list entry with a title, an optional description and an icon value, and
 * lets it be passed in Bundles and Intents as a Parcelable. Each property is stored through the
 * bindable delegate. writeToParcel and the private Parcel constructor must use the same field
 * order: title, description, icon.
 */
package com.daldevio.android.whatsnew.viewmodel

import android.os.Parcel
import android.os.Parcelable
import androidx.databinding.Bindable
import androidx.databinding.BaseObservable
import unnamed.BR
import unnamed.bindable

class WhatsNewItemViewModel constructor(

    title: String,

    description: String? = null,

    icon: Int = 0,

    ): BaseObservable(), Parcelable {

    @get:Bindable
    var title: String by bindable(title, BR::class.java)

    @get:Bindable
    var description: String? by bindable(description, BR::class.java)

    @get:Bindable
    var icon: Int by bindable(icon, BR::class.java)

    /**
     * Reads in the order writeToParcel writes. A null first string throws NullPointerException at
     * the non-null assertion.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt()
    ) {
    }

    override fun describeContents(): Int {
        // 0 marks that no file descriptors are written into the parcel.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(description)
        dest.writeInt(icon)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<WhatsNewItemViewModel> = object : Parcelable.Creator<WhatsNewItemViewModel> {

            override fun createFromParcel(source: Parcel): WhatsNewItemViewModel {
                return WhatsNewItemViewModel(source)
            }

            // Required by Parcelable.Creator for typed arrays; the slots start as null.
            override fun newArray(size: Int): Array<WhatsNewItemViewModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
