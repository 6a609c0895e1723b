/*
 * Carries an away-mode setup action across Android parcel boundaries. It holds the action type,
 * whether away mode is being switched on, and an optional diffuser location.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class AwayModeLocationSetupAction(
    val actionType: ActionType,
    val activateAwayMode: Boolean = true,
    val currentLocation: DiffuserLocation? = null
) : Parcelable {

    /**
     * Fields are written in a fixed order: enum name, boolean as 1 or 0, then the nullable
     * location. createFromParcel must read them back in exactly this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(actionType.name)
        parcel.writeInt(if (activateAwayMode) 1 else 0)
        parcel.writeParcelable(currentLocation, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AwayModeLocationSetupAction> {
        override fun createFromParcel(parcel: Parcel): AwayModeLocationSetupAction {
            // valueOf throws if the stored name matches no ActionType constant, and any non-zero
            // int reads back as true.
            return AwayModeLocationSetupAction(
                actionType = ActionType.valueOf(parcel.readString()!!),
                activateAwayMode = parcel.readInt() != 0,
                currentLocation = parcel.readParcelable(AwayModeLocationSetupAction::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<AwayModeLocationSetupAction?> {
            return arrayOfNulls(size)
        }
    }
}
