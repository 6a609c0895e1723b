/*
 * Carries an app link Uri as a PendingAction across a Parcel. The Uri is written as a nested
 * Parcelable and read back through the static CREATOR field, which Android looks up by that name.
 */
package com.daldevio.android.core

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class OpenAlexaSkillSettingsAction(
    val appLinkUri: Uri
) : PendingAction() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(appLinkUri, flags)
    }

    class OpenAlexaSkillSettingsActionCreator : Parcelable.Creator<OpenAlexaSkillSettingsAction> {
        override fun createFromParcel(parcel: Parcel): OpenAlexaSkillSettingsAction {
            // The non-null assertion throws if the stored Uri comes back null, so appLinkUri is
            // never null after unparceling.
            return OpenAlexaSkillSettingsAction(
                appLinkUri = parcel.readParcelable(
                    OpenAlexaSkillSettingsAction::class.java.classLoader
                )!!
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<OpenAlexaSkillSettingsAction>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OpenAlexaSkillSettingsAction> =
            OpenAlexaSkillSettingsActionCreator()
    }
}
