package unnamed

import android.net.Uri
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.baseui.navigation.DeepLinkAction
import com.daldevio.baseui.navigation.DeepLinkParser
import com.daldevio.datasources.entity.diffuser.HomeDiffuser

/**
 * A diffusers-tab deep link (https://<host>/diffusers/<action>/...): what the diffuser list does once
 * it has loaded. Values travel as query parameters; `inAppNavigation=true` marks a link the app made itself.
 */
sealed class DiffuserListDLAction(
    override val inAppNavigation: Boolean,
) : DeepLinkAction() {
    class Retry(inAppNavigation: Boolean) : DiffuserListDLAction(inAppNavigation)

    class StartTimer(
        val diffuserKey: String,
        val durationMinutes: Long,
        val bayType: DiffuserBayType,
        inAppNavigation: Boolean,
    ) : DiffuserListDLAction(inAppNavigation)

    class OpenFirstBay(val diffuserKey: String, inAppNavigation: Boolean) : DiffuserListDLAction(inAppNavigation)

    class Flag(val value: String, inAppNavigation: Boolean) : DiffuserListDLAction(inAppNavigation)

    class OpenDiffuser(val diffuserId: String, inAppNavigation: Boolean) : DiffuserListDLAction(inAppNavigation)

    class OpenRoomProfile(
        val diffuserId: String,
        val profileId: String?,
        inAppNavigation: Boolean,
    ) : DiffuserListDLAction(inAppNavigation)

    class Announcement(
        val title: String?,
        val message: String?,
        val imageUrl: String?,
        val primaryButtonText: String?,
        val secondaryButtonText: String?,
        val link: String?,
        inAppNavigation: Boolean,
    ) : DiffuserListDLAction(inAppNavigation)

    /** Reads the action from the segment after "diffusers"; null for an unknown action or a missing value. */
    companion object : DeepLinkParser<DiffuserListDLAction> {
        override fun fromDeepLink(deepLink: Uri): DiffuserListDLAction? {
            val segments = deepLink.pathSegments
            val inApp = deepLink.getQueryParameter("inAppNavigation").toBoolean()
            fun query(name: String) = deepLink.getQueryParameter(name)
            return when (segments.getOrNull(1)?.lowercase()) {
                "retry" -> Retry(inApp)
                "timer" -> {
                    val key = query("diffuser") ?: return null
                    val minutes = query("minutes")?.toLongOrNull() ?: return null
                    val bay = query("bay")?.toIntOrNull()?.let(DiffuserBayType::fromBayIndex) ?: DiffuserBayType.FIRST_BAY
                    StartTimer(key, minutes, bay, inApp)
                }
                "first-bay" -> OpenFirstBay(query("diffuser") ?: return null, inApp)
                "flag" -> Flag(query("value") ?: return null, inApp)
                "diffuser" -> OpenDiffuser(segments.getOrNull(2) ?: return null, inApp)
                "room-profile" -> OpenRoomProfile(segments.getOrNull(2) ?: return null, query("profile"), inApp)
                "announcement" -> Announcement(
                    query("title"), query("message"), query("image"),
                    query("primary"), query("secondary"), query("link"), inApp,
                )
                else -> null
            }
        }

        /** The id of the listed diffuser a link's key names: its id or, ignoring case, its name; null when none matches. */
        fun resolveDiffuserId(key: String, items: List<DiffuserListItem>): String? =
            items.firstOrNull { it.diffuserId == key || it.diffuser.diffuserName.name.value.equals(key, ignoreCase = true) }?.diffuserId

        /** As [resolveDiffuserId], among the home diffusers (the ones whose bays a link opens). */
        fun resolveBayDiffuserId(key: String, items: List<DiffuserListItem>): String? =
            resolveDiffuserId(key, items.filter { it.diffuser is HomeDiffuser })
    }
}
