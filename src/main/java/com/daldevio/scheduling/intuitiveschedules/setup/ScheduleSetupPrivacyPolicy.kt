/*
 * Opens the privacy policy web-view sheet through the given sheet callback, always passing false
 * as its second argument.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

private inline fun openPrivacyPolicySheet(showBottomSheet: (ScheduleSetupSheetType, Boolean) -> Unit) {
    showBottomSheet(ScheduleSetupSheetType.WEB_VIEW_PRIVACY_POLICY, false)
}
