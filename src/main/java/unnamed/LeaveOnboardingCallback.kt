package unnamed

/** Click handlers bound by layout/dialog_leave_onboarding.xml (variable `callback`). */
interface LeaveOnboardingCallback {
    fun onConfirmClick()
    fun onCancelClick()
}
