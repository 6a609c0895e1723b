/*
 * Turns a deep-link Uri into a tab-navigation pending action that can be parcelled. fromUri
 * matches the first path segment against TabSection values and picks one of four subtypes, each of
 * which fixes a tab index and a DeeplinkPayload. Diffusers and settings keep an optional
 * sub-section string both in their own field and in the payload bundle, under the section name.
 * Shop and deliveries are singletons with a null payload. Parcelling stores only the sub-section,
 * and the constructor rebuilds the payload on read.
 */
package com.daldevio.android.main.utility

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.bundleOf

/**
 * Each subtype sets tab to a plain index: 0 for diffusers, 1 for shop, 2 for deliveries and 4 for
 * settings. No subtype here uses 3.
 */
sealed class ShowTabAction(
    val tab: Int,
    val payload: DeeplinkPayload
) : PendingAction() {
    companion object {
        /**
         * Maps the first path segment of [uri] to a tab; for tabs with sub-sections the last
         * segment selects the sub-section unless it repeats the tab name.
         */
        fun fromUri(uri: Uri?) = when {
            // A null Uri here, or an empty path or unknown first segment in the else branch,
            // yields null.
            uri == null -> null
            // The first-segment match is case-sensitive, while the repeat check ignores case. For
            // example, /diffusers/abc gives ShowDiffusersTab("abc"), and /diffusers alone gives
            // ShowDiffusersTab(null) because its last segment is the tab name. With
            // /diffusers/x/y, the middle segment is ignored and "y" is used.
            uri.pathSegments.firstOrNull() == TabSection.DIFFUSERS.value -> {
                ShowDiffusersTab(uri.pathSegments.lastOrNull()?.takeUnless { it.equals(TabSection.DIFFUSERS.value, ignoreCase = true) })
            }

            // Any segments after shop or deliveries are ignored.
            uri.pathSegments.firstOrNull() == TabSection.SHOP.value -> ShowShopTab
            uri.pathSegments.firstOrNull() == TabSection.DELIVERIES.value -> ShowDeliveriesTab
            uri.pathSegments.firstOrNull() == TabSection.SETTINGS.value -> {
                ShowSettingsTab(uri.pathSegments.lastOrNull()?.takeUnless { it.equals(TabSection.SETTINGS.value, ignoreCase = true) })
            }

            else -> null
        }

        /**
         * value is the exact path segment that fromUri compares against, and also the bundle key
         * under which a sub-section is stored.
         */
        enum class TabSection(val value: String) {
            DIFFUSERS("diffusers"),
            SHOP("shop"),
            DELIVERIES("deliveries"),
            SETTINGS("settings")
        }
    }

    /**
     * Singleton with a null payload; because this one instance holds that payload, its mutable
     * consumed flag is shared by every use.
     */
    data object ShowShopTab : ShowTabAction(
        1, DeeplinkPayload(null)
    ) {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShowShopTab> {
            override fun createFromParcel(parcel: Parcel): ShowShopTab {
                // Discards the placeholder int written by writeToParcel.
                parcel.readInt()
                return ShowShopTab
            }

            override fun newArray(size: Int): Array<ShowShopTab?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)
    }

    /**
     * The payload is built from subSection in the superclass call, so each instance gets a fresh
     * DeeplinkPayload with consumed set to false. A null subSection still puts the key into the
     * bundle, mapped to null.
     */
    data class ShowDiffusersTab(
        val subSection: String?
    ) : ShowTabAction(
        0, DeeplinkPayload(
            bundleOf(
                TabSection.DIFFUSERS.value to subSection
            ), false
        )
    ) {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ShowDiffusersTab> {
                override fun createFromParcel(parcel: Parcel): ShowDiffusersTab {
                    // Only subSection is read back; tab and payload come from the constructor, so
                    // a consumed flag set before parcelling comes back false.
                    return ShowDiffusersTab(parcel.readString())
                }

                override fun newArray(size: Int): Array<ShowDiffusersTab?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int = 0

        /**
         * Writes only subSection, possibly null, to match the single readString in CREATOR.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(subSection)
    }

    data class ShowSettingsTab(
        val subSection: String?
    ) : ShowTabAction(
        4, DeeplinkPayload(
            bundleOf(
                TabSection.SETTINGS.value to subSection
            ), false
        )
    ) {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ShowSettingsTab> {
                override fun createFromParcel(parcel: Parcel): ShowSettingsTab {
                    // Same scheme as ShowDiffusersTab: only subSection crosses the parcel, and the
                    // payload is rebuilt under the settings key.
                    return ShowSettingsTab(parcel.readString())
                }

                override fun newArray(size: Int): Array<ShowSettingsTab?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(subSection)
    }

    /**
     * Same singleton shape as ShowShopTab, with tab index 2 and one placeholder int in the parcel.
     */
    data object ShowDeliveriesTab : ShowTabAction(
        2, DeeplinkPayload(null)
    ) {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShowDeliveriesTab> {
            override fun createFromParcel(parcel: Parcel): ShowDeliveriesTab {
                parcel.readInt()
                return ShowDeliveriesTab
            }

            override fun newArray(size: Int): Array<ShowDeliveriesTab?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)
    }
}
