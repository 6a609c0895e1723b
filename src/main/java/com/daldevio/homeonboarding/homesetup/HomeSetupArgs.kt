/*
 * Bundles the Intent held as notificationIntent with the HomeSetupFlow that selects the setup
 * path, so both travel together as one Parcelable.
 */
package com.daldevio.homeonboarding.homesetup

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

data class HomeSetupArgs(
    val notificationIntent: Intent,
    val setupFlow: HomeSetupFlow
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * HomeSetupFlow is sealed, and writeParcelable records the concrete subclass name. That name
     * lets createFromParcel restore the right subclass through that subclass's own CREATOR.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(notificationIntent, flags)
        dest.writeParcelable(setupFlow, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomeSetupArgs> = object : Parcelable.Creator<HomeSetupArgs> {
            // Reads the Intent first and then the flow, mirroring writeToParcel. A null in either
            // slot throws at the !!.
            override fun createFromParcel(source: Parcel): HomeSetupArgs {
                return HomeSetupArgs(
                    source.readParcelable(HomeSetupArgs::class.java.classLoader)!!,
                    source.readParcelable(HomeSetupArgs::class.java.classLoader)!!
                );
            }

            override fun newArray(size: Int): Array<HomeSetupArgs?> {
                return arrayOfNulls(size);
            }
        }
    }
}
