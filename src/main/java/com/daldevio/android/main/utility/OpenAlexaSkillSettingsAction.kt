/*
 * PendingAction carrying a single Uri, which is parcelled as a nested Parcelable and read back
 * with this class's class loader.
 */
package com.daldevio.android.main.utility

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class OpenAlexaSkillSettingsAction(
    val appLinkUri: Uri
) : PendingAction() {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OpenAlexaSkillSettingsAction> {
            override fun createFromParcel(parcel: Parcel): OpenAlexaSkillSettingsAction {
                // The !! throws if the parcel holds a null Uri, so appLinkUri is non-null after
                // unparcelling.
                return OpenAlexaSkillSettingsAction(parcel.readParcelable(OpenAlexaSkillSettingsAction::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<OpenAlexaSkillSettingsAction?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(appLinkUri, flags)
    }
}
