package com.daldevio.base.analytics

/**
 * serializedName is the reported "variant" string, so renaming a constant leaves the sent value
 * unchanged. Home and car diffusers have their own setup versions; the upper-case names stand for
 * the same versions.
 */
sealed interface DiffuserSetupVersion {
  val serializedName: String

  enum class HomeDiffuserSetup(override val serializedName: String) : DiffuserSetupVersion {
    Legacy("legacy device setup"),
    V4OnboardingV1("v4 onboarding"),
    PlusOnboarding("plus onboarding"),
    MiniOnboarding("mini onboarding"),
  }

  enum class CarDiffuserSetup(override val serializedName: String) : DiffuserSetupVersion {
    CarOnboardingV1("car onboarding"),
    CarOnboardingV2("car pro onboarding"),
  }

  companion object {
    val LEGACY = HomeDiffuserSetup.Legacy
    val V4_ONBOARDING_V1 = HomeDiffuserSetup.V4OnboardingV1
    val PLUS_ONBOARDING_V1 = HomeDiffuserSetup.PlusOnboarding
    val MINI_ONBOARDING_V1 = HomeDiffuserSetup.MiniOnboarding
    val CAR_ONBOARDING_V1 = CarDiffuserSetup.CarOnboardingV1
    val CAR_ONBOARDING_V2 = CarDiffuserSetup.CarOnboardingV2
  }
}
