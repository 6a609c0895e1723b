/*
 * Ties the signed-in state to Braze messaging sessions and drives Google Play in-app updates for
 * the main screen. On create, it either sets up auth, in-app data and LiveData observers for a
 * signed-in user or clears the user status. Then, if the remote flag allows, it asks Play Core
 * whether an update exists. Update priority picks the flow: 2–3 gives a flexible download tracked
 * by an InstallStateUpdatedListener and finished through a confirm dialog, and 4–5 gives a
 * blocking immediate flow whose non-OK result re-runs the check. Lifecycle callbacks pair Braze
 * session open and close, register and unregister in-app messages, and resume pending updates.
 * appUpdateManager is created in onCreate, and every update path reads it afterwards.
 */
package com.daldevio.android.core

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.braze.Braze
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.daldevio.base.entities.InAppType
import com.daldevio.base.entities.PushNotificationType
import com.daldevio.base.entities.isBrazeForInApp
import com.daldevio.base.entities.isBrazeForPush
import com.daldevio.base.featureflags.FeatureFlags.Remote
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.UserManager
import com.daldevio.baseui.activity.BaseActivity
import com.daldevio.baseui.fragment.LoadingFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import androidx.appcompat.app.AlertDialog
import unnamed.AppInitViewModel
import timber.log.Timber
import unnamed.HomeViewModel
import unnamed.SplashViewModel
import com.daldevio.base.R
import unnamed.UnhandledEventObserver

/**
 * Subclasses must supply fileName, which the log calls use alongside domain, and they can use the
 * protected mainViewModel.
 */
abstract class BaseMainActivity : BaseActivity(), Loggable {

    override val domain: Domain
        get() = Domain.MOBILE

    abstract override val fileName: String

    val tag = "BaseMainActivity"

    /**
     * The three androidx-delegated view models are scoped to this activity, while mainViewModel
     * comes from Koin's viewModel() delegate instead.
     */
    private val coreViewModel: AuthStateViewModel by viewModels()
    private val inAppViewModel: HomeViewModel by viewModels()
    private val updateViewModel: AppInitViewModel by viewModels()
    protected val mainViewModel: SplashViewModel by viewModel()
    /**
     * Injected lazily through Koin and used only to remember the last version code that was
     * offered as a flexible update.
     */
    private val preferences by inject<Preferences>()

    /**
     * Assigned in onCreate before any update call, so no update method may run earlier.
     */
    private lateinit var appUpdateManager: AppUpdateManager

    /**
     * Holds the flexible-flow listener so that onDestroy and the failure path in
     * evaluateFlexibleAppUpdate can unregister it; it is null until a flexible flow registers one.
     */
    private var flexibleUpdateListener: InstallStateUpdatedListener? = null

    companion object {
        /**
         * Request codes passed to startUpdateFlowForResult; onActivityResult acts only on the
         * immediate one.
         */
        private const val RC_APP_IMMEDIATE_UPDATE = 76
        private const val RC_APP_FLEXIBLE_UPDATE = 77
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        appUpdateManager = AppUpdateManagerFactory.create(applicationContext)

        // Observers are wired only for a user signed in at creation; otherwise coreViewModel's
        // user status is cleared and no logout or in-app observer exists.
        if (UserManager.isUserSignedIn()) {
            setupAfterSignIn()
        } else {
            coreViewModel.clearUserStatus()
        }

        // The launch check passes isMinor = true, so both flexible (priority 2–3) and immediate
        // (4–5) updates can be offered.
        if (Remote.isInAppUpdateEnabled) {
            checkAppUpdate(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_APP_IMMEDIATE_UPDATE) {
            // A non-OK result means the immediate flow did not finish. A reported failure
            // re-checks with isMinor true, which also allows a flexible offer. Any other result,
            // such as the user backing out, re-checks with isMinor false, so only priority 4–5
            // prompts again.
            if (resultCode != RESULT_OK) {
                checkAppUpdate(resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // initialize here and cancelAll in onStop keep updateViewModel's work to the started
        // period.
        updateViewModel.initialize()
        if (UserManager.isUserSignedIn()) {
            val notificationsSdkVariation = Remote.getNotificationsSdkVariation
            // Braze setup runs when either in-app messages or push uses Braze, but the session
            // opens for every signed-in user; onStop closes it under the same sign-in check.
            if (notificationsSdkVariation.inApp == InAppType.BRAZE ||
                notificationsSdkVariation.pushNotifications == PushNotificationType.BRAZE) {
                initBrazeForSignedInUser()
            }
            Braze.getInstance(this).openSession(this)
        }
    }

    override fun onStop() {
        updateViewModel.cancelAll()
        if (UserManager.isUserSignedIn()) {
            Braze.getInstance(this).closeSession(this)
        }
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        // Registration happens in onStart through initBrazeForSignedInUser and in the
        // brazeInAppLiveData observer; pausing always releases it.
        unregisterBrazeInApp()
    }

    override fun onResume() {
        super.onResume()
        if (Remote.isInAppUpdateEnabled) {
            // Each resume re-queries Play for an interrupted immediate update or a finished
            // flexible download.
            registerPendingUpdateListener()
        }
    }

    override fun onDestroy() {
        // Unregisters the flexible listener if one is still held, so the update manager stops
        // calling into this activity.
        flexibleUpdateListener?.let { appUpdateManager.unregisterListener(it) }
        flexibleUpdateListener = null
        super.onDestroy()
    }

    private fun setupAfterSignIn() {
        coreViewModel.observeAuthState()
        inAppViewModel.loadData()
        observeViewModels()
    }

    private fun redirectToLogin() {
        Timber.i(
            this,
            "User is not logged in, redirecting to Login"
        )
        // The new activity gets isColdOpen = true, and finish() removes this one so Back cannot
        // return to it.
        val intent = MainActivity.createIntent(this, isColdOpen = true)
        startActivity(intent)
        finish()
    }

    private fun registerBrazeInApp() {
        BrazeInAppMessageManager.getInstance().registerInAppMessageManager(this)
        Timber.d(domain, fileName, "Registered Braze In App Notifications.")
    }

    private fun unregisterBrazeInApp() {
        BrazeInAppMessageManager.getInstance().unregisterInAppMessageManager(this)
        Timber.d(domain, fileName, "Unregistered Braze from In App Notifications.")
    }

    private fun initBrazeForSignedInUser() {
        // Repeats the sign-in check because the brazeInAppLiveData observer also calls this.
        // In-app registration depends on isBrazeForInApp, while resetBrazeSession runs for any
        // signed-in user.
        if (UserManager.isUserSignedIn()) {
            if (Remote.getNotificationsSdkVariation.isBrazeForInApp()) {
                registerBrazeInApp()
            }
            coreViewModel.resetBrazeSession()
        }
    }

    private fun observeViewModels() {
        // IN_PROGRESS swaps in a LoadingFragment. COMPLETE closes the Braze session before
        // leaving, since onStop's close is skipped once the user is no longer signed in.
        coreViewModel.logoutStatus.observe(this, UnhandledEventObserver { status ->
            when (status) {
                LogoutEvent.IN_PROGRESS -> {
                    replaceFragment(LoadingFragment(), false)
                }
                LogoutEvent.COMPLETE -> {
                    Braze.getInstance(this).closeSession(this)
                    redirectToLogin()
                }
            }
        })
        // A true value re-runs the signed-in Braze setup and a false value unregisters in-app
        // messages; when push uses Braze, setup also runs whatever the value.
        updateViewModel.brazeInAppLiveData.observe(this) { isActive ->
            if (!isActive) unregisterBrazeInApp() else initBrazeForSignedInUser()
            if (Remote.getNotificationsSdkVariation.isBrazeForPush()) {
                initBrazeForSignedInUser()
            }
        }
    }

    /**
     * Fetches AppUpdateInfo asynchronously and picks a flow only when an update is available. With
     * isMinor true, priority 3 goes flexible and 5 goes immediate. With isMinor false, 3 is
     * ignored and 5 still goes immediate. Priorities 0–1 never start a flow. The failure, cancel
     * and complete listeners only log.
     */
    private fun checkAppUpdate(isMinor: Boolean) {
        Timber.d(
            this,
            "InAppUpdate Starting",
            functionName = "checkAppUpdate"
        )

        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                val priority = appUpdateInfo.updatePriority()
                // Priority 2 to 3: flexible (only when isMinor), 4 to 5: immediate
                if (isMinor && priority in 2..3) {
                    evaluateFlexibleAppUpdate(appUpdateInfo)
                } else if (priority in 4..5) {
                    evaluateImmediateAppUpdate(appUpdateInfo)
                }
            }
            Timber.d(
                this,
                "InAppUpdate Evaluated",
                functionName = "checkAppUpdate"
            )
        }.addOnFailureListener { e ->
            Timber.e(
                this,
                "InAppUpdate Failed",
                e,
                "checkAppUpdate"
            )
        }.addOnCanceledListener {
            Timber.w(
                this,
                "InAppUpdate Canceled",
                functionName = "checkAppUpdate"
            )
        }.addOnCompleteListener {
            Timber.d(
                this,
                "InAppUpdate Completed",
                functionName = "checkAppUpdate"
            )
        }
    }

    private fun registerPendingUpdateListener() {
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        this,
                        AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
                        RC_APP_IMMEDIATE_UPDATE
                    )
                } catch (e: Exception) {
                    val installStatus = appUpdateInfo.installStatus()
                    val updateAvailability = appUpdateInfo.updateAvailability()
                    val availableVersion = appUpdateInfo.availableVersionCode()

                    val checkMessage =
                        "Check pending update error: install status=$installStatus; update availability=$updateAvailability; available version=$availableVersion"
                    Timber.e(this, checkMessage, e, "checkPendingUpdate")
                }
            }
            // Checked separately from the branch above: a flexible download that finished while
            // the activity was away still needs the user to confirm installation.
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                showAppUpdateDialog()
            }
        }
    }

    private fun showAppUpdateDialog() {
        // Confirming calls completeUpdate, which makes Play install the downloaded flexible update
        // and restart the app.
        fun onDialogConfirm(dialog: DialogInterface, which: Int) {
            Timber.i(
                this,
                "In-app update completed and confirmed",
                functionName = "showCompleteUpdateDialog"
            )

            // Triggers the completion of the update of the app for the flexible flow.
            appUpdateManager.completeUpdate()
            dialog.dismiss()
        }

        // Only a positive button is set, so confirming is the only path from this dialog to
        // completeUpdate.
        AlertDialog.Builder(this)
            .setTitle(R.string.dialog_app_update_title)
            .setMessage(R.string.dialog_app_update_message)
            .setPositiveButton(R.string.dialog_app_update_button) { dialog, which ->
                onDialogConfirm(
                    dialog,
                    which
                )
            }
            .show()
    }

    private fun evaluateFlexibleAppUpdate(appUpdateInfo: AppUpdateInfo) {
        // Staleness is null when Play has no figure, and the -1 fallback then fails the two-day
        // check. Example: 3 days stale, available 120, stored 118, FLEXIBLE allowed means the flow
        // starts and 120 is stored, so 120 is not offered again through this path.
        val daysSinceAvailability = appUpdateInfo.clientVersionStalenessDays() ?: -1
        val lastAvailableFlexibleVersion = preferences.lastFlexibleUpdateVersion
        val availableVersionCode = appUpdateInfo.availableVersionCode()
        if (daysSinceAvailability >= 2 && availableVersionCode > lastAvailableFlexibleVersion
            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            try {
                Timber.i(this, "Starting flexible app update", functionName = "evaluateFlexibleAppUpdate")

                // Create a listener to track request state updates.
                val stateUpdatedListener = object : InstallStateUpdatedListener {
                    override fun onStateUpdate(state: InstallState) {
                        val installStatus = state.installStatus()
                        Timber.i(
                            this@BaseMainActivity,
                            "Flexible update status $installStatus",
                            functionName = "evaluateFlexibleAppUpdate"
                        )
                        // DOWNLOADED stops listening and asks the user to install, DOWNLOADING
                        // only logs byte progress, and UNKNOWN or PENDING keep waiting. Any other
                        // status, such as installed, failed or canceled, ends the listening.
                        when (installStatus) {
                            InstallStatus.DOWNLOADED -> {
                                appUpdateManager.unregisterListener(this)
                                showAppUpdateDialog()
                            }
                            InstallStatus.DOWNLOADING -> {
                                val bytesDownloaded = state.bytesDownloaded()
                                val totalBytesToDownload = state.totalBytesToDownload()
                                val updateProgress =
                                    "Flexible update update in progress: $bytesDownloaded/$totalBytesToDownload"
                                Timber.i(this@BaseMainActivity, updateProgress, functionName = "evaluateFlexibleAppUpdate")
                            }
                            InstallStatus.UNKNOWN, InstallStatus.PENDING -> {
                                // Do nothing
                            }
                            else -> appUpdateManager.unregisterListener(this)
                        }
                    }
                }

                // Registered before the flow starts so that no early state update is missed, and
                // kept in the field for cleanup.
                appUpdateManager.registerListener(stateUpdatedListener)
                flexibleUpdateListener = stateUpdatedListener

                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    this,
                    AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build(),
                    RC_APP_FLEXIBLE_UPDATE
                )

                // Written only after startUpdateFlowForResult returns without throwing. On an
                // exception the catch unregisters the listener and the version stays unrecorded,
                // so a later check can offer it again.
                preferences.lastFlexibleUpdateVersion = availableVersionCode
            } catch (e: Exception) {
                flexibleUpdateListener?.let { appUpdateManager.unregisterListener(it) }
                flexibleUpdateListener = null
                Timber.e(
                    this,
                    "Evaluate flexible app update error. Available version: $availableVersionCode; last update: $lastAvailableFlexibleVersion; days since availability: $daysSinceAvailability.",
                    e,
                    "evaluateFlexibleAppUpdate"
                )
            }
        }
    }

    private fun evaluateImmediateAppUpdate(appUpdateInfo: AppUpdateInfo) {
        try {
            // Request in-app update only if immediate updates are allowed
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                Timber.i(this, "Starting immediate app update")
                // The outcome returns to onActivityResult under RC_APP_IMMEDIATE_UPDATE, where a
                // non-OK code re-runs checkAppUpdate.
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    this,
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
                    RC_APP_IMMEDIATE_UPDATE
                )
            }
        } catch (e: Exception) {
            Timber.e(
                this,
                "Evaluate immediate app update error. Available version: ${appUpdateInfo.availableVersionCode()}.",
                e,
                "evaluateImmediateAppUpdate"
            )
        }
    }

}
