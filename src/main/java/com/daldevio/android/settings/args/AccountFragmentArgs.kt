/*
 * Carries an account email between screens as a Parcelable. It writes the email as one string and
 * reads it back in the same order.
 */
package com.daldevio.android.settings.args

import android.os.Parcel
import android.os.Parcelable

data class AccountFragmentArgs(val email: String) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) = out.writeString(email)

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<AccountFragmentArgs> {
            // The !! throws if the parcel holds a null string where the email should be.
            override fun createFromParcel(parcel: Parcel) = AccountFragmentArgs(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<AccountFragmentArgs?>(size)
        }
    }
}
