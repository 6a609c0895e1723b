/*
 * Maps each diffuser model to its setup help article URL, read from remote feature flags. The when
 * has no else branch, so each model value needs its own branch here.
 */
package com.daldevio.autodetect.utils

import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel

/**
 * Provides a setup-specific help center URL for a diffuser model.
 */
fun getDiffuserSetupHelpCenterUrl(diffuserModel: DiffuserModel): String =
    when (diffuserModel) {
        DiffuserModel.PURA_5 -> FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.home.v4.setup
        // PURA_4 shares the v4 setup article with PURA_5.
        DiffuserModel.PURA_4 -> FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.home.v4.setup
        // One article covers both v2 and v3, so PURA_3 reads the combined v2v3 entry.
        DiffuserModel.PURA_3 -> FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.home.v2v3.setup
        DiffuserModel.PURA_MINI -> FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.home.mini.setup
        DiffuserModel.PURA_PLUS -> FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.home.plus.setup
        DiffuserModel.PURA_CAR -> FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.car.v1.setup
        DiffuserModel.PURA_CAR_PRO -> FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.car.pro.setup
        // UNKNOWN gets the general home setup tips article, not a model-specific setup page.
        DiffuserModel.UNKNOWN -> FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.home.setupTips
    }
