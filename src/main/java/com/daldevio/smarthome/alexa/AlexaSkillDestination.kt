/*
 * Declares the navigation destination for the Alexa screen, reached by the fixed route "Alexa"
 * with no argument placeholder. Its argument holds an optional app link Uri, and it implements
 * Parcelable by hand.
 */
package com.daldevio.smarthome.alexa

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

object AlexaSkillDestination : Destination<AlexaSkillDestination.AlexaSkillArgs>() {
    override val route = BASE_ROUTE

    data class AlexaSkillArgs(
        val appLinkUri: Uri? = null,
    ) : RouteArgs, Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(appLinkUri, flags)
        }

        companion object CREATOR : Parcelable.Creator<AlexaSkillArgs> {
            /**
             * Must read fields in the same order writeToParcel writes them. A null Uri survives
             * the round trip.
             */
            override fun createFromParcel(parcel: Parcel): AlexaSkillArgs {
                return AlexaSkillArgs(
                    parcel.readParcelable(AlexaSkillArgs::class.java.classLoader),
                )
            }

            override fun newArray(size: Int): Array<AlexaSkillArgs?> {
                return arrayOfNulls(size)
            }
        }

    }

    private const val BASE_ROUTE = "Alexa"
}
