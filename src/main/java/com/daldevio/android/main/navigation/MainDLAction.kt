/*
 * Turns an incoming deep-link Uri into one of a closed set of parcelable main-screen actions. The
 * companion parser reads the first path segment and picks the matching subclass. For the diffusers
 * and settings routes it also checks the last segment to decide whether to keep the Uri as
 * payload. Each subclass passes its route constant up as value. Only the discover, settings and
 * diffusers actions carry a payload, and a missing or unknown first segment yields null.
 */
package com.daldevio.android.main.navigation

import android.net.Uri
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.baseui.navigation.DeepLinkParser
import kotlinx.parcelize.Parcelize
import com.daldevio.baseui.navigation.DeepLinkAction
import unnamed.DiffuserListDLAction

/**
 * The private constructor means only the nested subclasses below can be created, so every
 * MainDLAction carries one of the route constants declared in the parser.
 */
@StabilityInferred(parameters = 0)
sealed class MainDLAction private constructor(
    open val value: String,
) : DeepLinkAction(),
    Parcelable {
    /**
     * Deep Link parser for the main application DL scheme.
     */
    companion object MainDLParser : DeepLinkParser<MainDLAction> {
        private const val LEGACY_DL_SETUP = "setup"
        private const val LEGACY_DL_SETUP_2 = "pages"
        private const val DL_SHOP = "shop"
        private const val DL_SETTINGS = "settings"
        private const val DL_SUBSCRIPTIONS = "fragrance"
        private const val DL_DELIVERIES = "deliveries"
        private const val DL_DISCOVER = "discover"
        private const val DL_DIFFUSERS = "diffusers"
        private const val DL_AUTO_PAIRING_SCAN = "auto-pairing-scan"

        /**
         * Matching on the first segment is case-sensitive, so a path starting with Shop returns
         * null, and an empty path gives a null first segment, which also returns null.
         */
        override fun fromDeepLink(uri: Uri): MainDLAction? = uri
            ?.let { safeUri ->
                when (safeUri.pathSegments.firstOrNull()) {
                    // Both legacy setup segments keep the whole Uri as payload, with
                    // inAppNavigation left false.
                    LEGACY_DL_SETUP_2 -> OpenDiffusers(uri)
                    LEGACY_DL_SETUP -> OpenDiffusers(uri)
                    DL_SHOP -> OpenShop()
                    DL_DISCOVER -> OpenDiscover(safeUri)
                    DL_SUBSCRIPTIONS -> OpenSubscriptions()
                    // The flag is read at parse time, so the same deliveries link resolves to
                    // OpenSubscriptions or OpenDeliveries depending on the remote value at that
                    // moment.
                    DL_DELIVERIES -> if (FeatureFlags.Remote.isNativeSubsEnabled()) {
                        OpenSubscriptions()
                    } else {
                        OpenDeliveries()
                    }

                    DL_AUTO_PAIRING_SCAN -> TriggerAutoPairingScan()
                    DL_DIFFUSERS -> {
                        // Example: /diffusers/abc has last segment abc and keeps the Uri, while a
                        // bare /diffusers has last segment diffusers and gives a null payload; the
                        // check ignores case, so /diffusers/Diffusers also gives null.
                        val firstEntity = safeUri.pathSegments.lastOrNull()
                        if (firstEntity != null && !firstEntity.equals(DL_DIFFUSERS, ignoreCase = true)) {
                            val dlDiffuser = DiffuserListDLAction.fromDeepLink(safeUri)
                            // inAppNavigation is false when DiffuserListDLAction returns null.
                            OpenDiffusers(safeUri, dlDiffuser?.inAppNavigation == true)
                        } else {
                            OpenDiffusers(null)
                        }
                    }

                    DL_SETTINGS -> {
                        // Same rule as diffusers: /settings/x keeps the Uri, and a bare /settings
                        // does not.
                        val firstEntity = safeUri.pathSegments.lastOrNull()
                        if (firstEntity != null && !firstEntity.equals(DL_SETTINGS, ignoreCase = true)) {
                            OpenSettings(safeUri)
                        } else {
                            OpenSettings(null)
                        }
                    }

                    else -> null
                }
            }
    }

    /**
     * The shop, subscriptions, deliveries and pairing actions are plain classes without state, so
     * two separate instances are never equal; only the data classes compare by payload.
     */
    @Parcelize
    @StabilityInferred(parameters = 0)
    class OpenShop : MainDLAction(DL_SHOP)

    @Parcelize
    @StabilityInferred(parameters = 0)
    class OpenSubscriptions : MainDLAction(DL_SUBSCRIPTIONS)

    @Parcelize
    @StabilityInferred(parameters = 0)
    class OpenDeliveries : MainDLAction(DL_DELIVERIES)

    @Parcelize
    @StabilityInferred(parameters = 0)
    data class OpenDiscover(
        override val payload: Uri?,
    ) : MainDLAction(DL_DISCOVER)

    @Parcelize
    @StabilityInferred(parameters = 0)
    class TriggerAutoPairingScan : MainDLAction(DL_AUTO_PAIRING_SCAN)

    @Parcelize
    @StabilityInferred(parameters = 0)
    data class OpenSettings(
        override val payload: Uri?,
    ) : MainDLAction(DL_SETTINGS)

    @Parcelize
    @StabilityInferred(parameters = 0)
    data class OpenDiffusers(
        override val payload: Uri?,
        override val inAppNavigation: Boolean = false,
    ) : MainDLAction(DL_DIFFUSERS)
}
