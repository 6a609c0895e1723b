/*
 * Records a view of the diffuser overview screen through the settings base class, which sends the
 * home setup version's serialized name as "variant".
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class DiffuserOverviewScreenEvent(
    flow: AnalyticsAppFlow,
    variant: DiffuserSetupVersion.HomeDiffuserSetup
) : DiffuserSettingsScreenEvent(
    "Diffuser Overview Screen", flow, variant
)
