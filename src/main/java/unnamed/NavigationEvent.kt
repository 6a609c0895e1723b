/*
 * Defines a closed set of navigation destinations as NavigationCommand subtypes. Destinations that
 * take no input are singleton objects, while data classes carry the arguments their screen needs.
 * A few data classes override transition to pick an animation. The rest keep whatever transition
 * NavigationCommand provides.
 */
package unnamed

import android.net.Uri
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.designsystem.utility.NavGraphTransitionDefaults
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.designsystem.utility.asNavHostTransition

sealed class NavigationEvent : NavigationCommand() {
    data object ToComposePlayground : NavigationEvent()

    data object ToDeveloperOptions : NavigationEvent()

    data object ToAccountSettingsWeb : NavigationEvent()

    data object ToAppPermissions : NavigationEvent()

    data object ToNotifications : NavigationEvent()

    data object ToTermsOfService : NavigationEvent()

    data class ToAccountSettings(val email: String) : NavigationEvent()

    /**
     * When the caller leaves articleUrl out, the default reads the remote feature flag again each
     * time an instance is built. The value then stays fixed for that instance.
     */
    data class ToHelpCenter(
        val articleUrl: String = FeatureFlags.Remote.categorizedHelpArticleUrls.general.helpCenter,
        val animationType: AnimationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
    ) : NavigationEvent() {
        /**
         * Stored once at construction, so this transition follows animationType for the whole life
         * of the instance.
         */
        override val transition = animationType.asNavHostTransition()
    }

    data class ToCustomerSupportChat(
        val chatUrl: String = "https://help.company.example/en/contact-us",
        val animationType: AnimationType = AnimationType.ANIM_SLIDE_HORIZONTAL,
    ) : NavigationEvent() {
        override val transition = animationType.asNavHostTransition()
    }

    data class ToOverviewTutorial(
        val useFadeInAnimation: Boolean,
    ) : NavigationEvent() {
        /**
         * A getter, unlike the stored transitions above, so the choice between fade and horizontal
         * slide is made on every access.
         */
        override val transition
            get() = if (useFadeInAnimation) NavGraphTransitionDefaults.fadeInHost else NavGraphTransitionDefaults.slideHorizontalHost
    }

    /**
     * appLinkUri may be null, which is also the default.
     */
    data class ToAlexaSkill(
        val appLinkUri: Uri? = null,
    ) : NavigationEvent()

    /**
     * Only email is required; either name may be null.
     */
    data class ToReferFriend(
        val email: String,
        val firstName: String?,
        val lastName: String?
    ) : NavigationEvent()
}
