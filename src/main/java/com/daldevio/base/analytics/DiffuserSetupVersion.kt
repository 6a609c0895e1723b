package com.daldevio.base.analytics

/**
 * serializedName is the reported "variant" string, so renaming a constant leaves the sent value
 * unchanged.
 */
enum class DiffuserSetupVersion(val serializedName: String) {
  LEGACY("legacy device setup"),
  V4_ONBOARDING_V1("v4 onboarding"),
  PLUS_ONBOARDING_V1("plus onboarding"),
  MINI_ONBOARDING_V1("mini onboarding"),
  CAR_ONBOARDING_V1("car onboarding"),
  CAR_ONBOARDING_V2("car pro onboarding")
}
