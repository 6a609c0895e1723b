/*
 * Enumerates three sign-in methods and parcels each one by its constant name. LoginTypeCreator
 * rebuilds the constant with valueOf, so an unknown name throws IllegalArgumentException and a
 * null string throws at the !!.
 */
package com.daldevio.datasources.entity

import android.os.Parcel
import android.os.Parcelable

enum class LoginType : Parcelable {
    GOOGLE,
    FACEBOOK,
    EMAIL_AND_PASSWORD;

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    class LoginTypeCreator : Parcelable.Creator<LoginType> {
        override fun createFromParcel(parcel: Parcel): LoginType {
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<LoginType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<LoginType> =
            LoginTypeCreator()
    }
}
