/*
 * Defines the main screen's tabs and maps them to pager positions. The order comes from a remote
 * feature flag, read again on every tabs() call. pageIndex, tabAt and tabCount all use that list,
 * so an index only matches the flag state it was computed under. Parcelling writes the constant's
 * name and reads it back with valueOf.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import timber.log.Timber

/**
 * Represents a tab on MainScreen
 */
enum class MainScreenTab : Parcelable {
	DIFFUSERS,
	SHOP,
	DELIVERIES,
	SETTINGS,
	EXPLORE;

	/**
	 * Gives -1 for EXPLORE while the discover flag is off, because EXPLORE is then absent from the
	 * list.
	 */
	val pageIndex: Int get () = tabs().indexOf (this);

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<MainScreenTab> = Creator()

		fun fromBottomNavItem(bottomNavItem: NavItem): MainScreenTab = when (bottomNavItem) {
			NavItem.Diffusers -> DIFFUSERS
			NavItem.Deliveries -> DELIVERIES
			NavItem.Shop -> SHOP
			NavItem.Settings -> SETTINGS
			NavItem.Explore -> EXPLORE
		}

		/**
		 * An out-of-range index is logged and falls back to DIFFUSERS instead of throwing.
		 */
		fun tabAt(index: Int): MainScreenTab = try {
			tabs()[index]
		} catch (e: Exception) {
			Timber.e(
				Domain.MOBILE,
				"MainScreenTab",
				"Invalid page index - $index",
				e
			)
			DIFFUSERS
		}

		fun tabs(): List<MainScreenTab> = if (FeatureFlags.Remote.isDiscoverFeatureEnabled()) {
			arrayOf(
				EXPLORE,
				SHOP,
				DIFFUSERS,
				DELIVERIES,
				SETTINGS
			).asList()
		} else {
			arrayOf(
				DIFFUSERS,
				SHOP,
				DELIVERIES,
				SETTINGS
			).asList()
		}

		fun tabCount(): Int = tabs().size
	}

	override fun describeContents(): Int = 0
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(name)
	}

	class Creator : Parcelable.Creator<MainScreenTab> {
		override fun createFromParcel(parcel: Parcel) = MainScreenTab.valueOf(parcel.readString()!!)
		override fun newArray(size: Int) = arrayOfNulls<MainScreenTab>(size)
	}
}
