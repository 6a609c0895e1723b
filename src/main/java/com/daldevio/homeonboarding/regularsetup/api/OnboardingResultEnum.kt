/*
 * Lists the outcomes of an onboarding run: one success value and six failure kinds. Each constant
 * parcels itself as its name, and CREATOR turns that name back into the constant.
 */
package com.daldevio.homeonboarding.regularsetup.api

import android.os.Parcel
import android.os.Parcelable

enum class OnboardingResultEnum : Parcelable {
    RESULT_FAILURE_NO_WIFI_CONNECTION,
    RESULT_FAILURE_BACKEND_ERROR,
    RESULT_FAILURE_INVALID_WIFI_CREDENTIALS,
    RESULT_FAILURE_CONFIGURATION,
    RESULT_FAILURE_LOST_BLE_CONNECTION_TO_DEVICE,
    RESULT_FAILURE_UNKNOWN,
    RESULT_SUCCESS;

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.writeString(name)

    companion object CREATOR : Parcelable.Creator<OnboardingResultEnum> {

        // valueOf throws IllegalArgumentException for a name that matches no constant, and the !!
        // throws on a null string.
        override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<OnboardingResultEnum?>(size)
    }
}
