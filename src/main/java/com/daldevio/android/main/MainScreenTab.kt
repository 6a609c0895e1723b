/*
 * Lists the main screen's tabs and maps each one to its bottom-bar item. It also parses tabs from
 * route-like strings and makes the enum Parcelable by writing and reading the constant's name.
 */
package com.daldevio.android.main

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.android.main.bottombar.BottomNavItem

enum class MainScreenTab : Parcelable {
    DIFFUSERS,
    SHOP,
    DELIVERIES,
    SUBSCRIPTIONS,
    SETTINGS,
    EXPLORE;

    fun toBottomNavItem(): BottomNavItem = when (this) {
        DIFFUSERS -> BottomNavItem.Diffusers
        SHOP -> BottomNavItem.Shop
        DELIVERIES -> BottomNavItem.Deliveries
        SUBSCRIPTIONS -> BottomNavItem.Subscriptions
        SETTINGS -> BottomNavItem.Settings
        EXPLORE -> BottomNavItem.Explore
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MainScreenTab> = object : Parcelable.Creator<MainScreenTab> {
            // Reads back the name written by writeToParcel; a null string or one that matches no
            // constant throws.
            override fun createFromParcel(parcel: Parcel): MainScreenTab =
                valueOf(parcel.readString()!!)

            override fun newArray(size: Int): Array<MainScreenTab?> =
                arrayOfNulls(size)
        }

        /**
         * Matching is case-sensitive, and unknown strings fall back to DIFFUSERS, so "settings"
         * gives DIFFUSERS; SUBSCRIPTIONS and SETTINGS are never produced here.
         */
        fun fromString(defaultTabString: String): MainScreenTab =
            when (defaultTabString) {
                "shop" -> SHOP
                "discover" -> EXPLORE
                "deliveries" -> DELIVERIES
                "diffusers" -> DIFFUSERS
                else -> DIFFUSERS
            }
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }
}
