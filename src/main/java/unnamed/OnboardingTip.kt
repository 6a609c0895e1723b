/*
 * Lists onboarding tips; only WIFI_SETUP_TIPS shows a close button.
 */
package unnamed

enum class OnboardingTip(val showCloseButton: Boolean = false) {
    WIFI_SETUP_TIPS(showCloseButton = true),
    READ_SUPPORT_ARTICLE,
}
