package unnamed

import com.daldevio.base.analytics.DiffuserAnalyticsType
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.utility.DiffuserModel

/**
 * Maps a diffuser model to the values analytics events carry.
 */
object DiffuserAnalyticsMapper {
    /**
     * The set-up flow each model goes through: the car models have their own onboarding, Pura 4
     * and later the v4 onboarding, Pura 3 and unknown models the legacy set-up.
     */
    fun map(diffuserModel: DiffuserModel): DiffuserSetupVersion = when (diffuserModel) {
        DiffuserModel.PURA_CAR -> DiffuserSetupVersion.CAR_ONBOARDING_V1
        DiffuserModel.PURA_CAR_PRO -> DiffuserSetupVersion.CAR_ONBOARDING_V2
        DiffuserModel.PURA_PLUS -> DiffuserSetupVersion.PLUS_ONBOARDING_V1
        DiffuserModel.PURA_MINI -> DiffuserSetupVersion.MINI_ONBOARDING_V1
        DiffuserModel.PURA_4, DiffuserModel.PURA_5 -> DiffuserSetupVersion.V4_ONBOARDING_V1
        DiffuserModel.PURA_3, DiffuserModel.UNKNOWN -> DiffuserSetupVersion.LEGACY
    }

    /**
     * Analytics types share the model names; an unknown model, which has none, throws
     * IllegalArgumentException.
     */
    fun mapToDiffuserAnalyticsType(diffuserModel: DiffuserModel): DiffuserAnalyticsType =
        DiffuserAnalyticsType.valueOf(diffuserModel.name)
}
