package unnamed

import android.net.Uri
import com.daldevio.baseui.navigation.DeepLinkAction

/** A settings deep link (https://<host>/settings/<entry>): which settings entry to open. */
sealed class SettingsDLAction(val value: String) : DeepLinkAction() {
    class Account : SettingsDLAction("account")
    class OverviewTutorial : SettingsDLAction("overview-tutorial")
    class HelpCenter : SettingsDLAction("help-center")
    class Permissions : SettingsDLAction("permissions")
    class AlexaSkill : SettingsDLAction("alexa-skill")
    class Chat : SettingsDLAction("chat")
    class TermsOfService : SettingsDLAction("terms-of-service")
    class DeveloperOptions : SettingsDLAction("developer-options")

    companion object {
        /** The entry named by the link's last path segment (case ignored); null for none or an unknown one. */
        fun fromDeepLink(uri: Uri?): SettingsDLAction? {
            val entry = uri?.lastPathSegment ?: return null
            return listOf(
                Account(), OverviewTutorial(), HelpCenter(), Permissions(),
                AlexaSkill(), Chat(), TermsOfService(), DeveloperOptions(),
            ).firstOrNull { it.value.equals(entry, ignoreCase = true) }
        }
    }
}
