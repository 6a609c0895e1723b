/*
 * Base for view-model-backed dialog fragments. In onCreate it passes the fragment arguments to the
 * view model, then subscribes to the view model's toast, dialog, REST error and finish streams.
 * Each event goes through a private handler to showToast, showAlert, showRestErrorDialog or
 * finish, so a subclass only supplies viewModel and raises events through it. A finish event
 * dismisses this fragment, while the alerts it opens are separate AlertDialogs.
 */
package com.daldevio.baseui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.daldevio.base.R
import com.daldevio.base.entities.RestErrorDialogInfo
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.v
import androidx.appcompat.app.AlertDialog
import com.daldevio.baseui.viewmodel.BaseViewModel
import unnamed.BrowserLauncher
import unnamed.FinishableScreen as DialogScreen
import timber.log.Timber
import unnamed.UnhandledEventObserver

abstract class BaseDialogDataBindingFragment<T : BaseViewModel> : DialogFragment(), DialogScreen,
    Loggable {
    override val domain: Domain = Domain.BASEUI
    override val fileName: String = "BaseDialogDataBindingFragment"
    abstract val viewModel: BaseViewModel

    /**
     * Observers use the fragment itself as lifecycle owner rather than a view lifecycle, so they
     * are registered once per instance and last until onDestroy.
     */
    private fun observeViewModel() {
        viewModel.toastMessage.observe(
            this,
            UnhandledEventObserver { message -> observeMessage(message) })
        viewModel.dialogMessage.observe(
            this,
            UnhandledEventObserver { titleMessage -> observeTitleMessage(titleMessage) })
        viewModel.restErrorDialogInfo.observe(this, UnhandledEventObserver {
            observeRestError(it)
        })
        viewModel.finish.observe(this, UnhandledEventObserver {
            observeFinish(it)
        })
    }

    override fun finish() {
        dismiss()
    }

    /**
     * Only true dismisses the fragment; a false value is ignored.
     */
    private fun observeFinish(onFinishDialog: Boolean) {
        if (onFinishDialog) {
            finish()
        }
    }

    private fun observeMessage(message: String) {
        showToast(message)
    }

    private fun observeTitleMessage(titleAndMessagePair: Pair<String?, String>) {
        showAlert(titleAndMessagePair.first, titleAndMessagePair.second)
    }

    private fun observeRestError(restErrorDialogInfo: RestErrorDialogInfo) {
        showRestErrorDialog(restErrorDialogInfo)
    }

    /**
     * The title is passed on as given, null included. The OK button closes only this alert and
     * leaves the fragment open.
     */
    protected fun showAlert(title: String?, message: String) {
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.global_ok, ::dismissOnClick)
            .show()
    }

    /**
     * The title is set only when present, and the neutral button is added only when extraUrl is
     * non-null. Both the OK button and the neutral button close only the alert, not this fragment.
     */
    protected fun showRestErrorDialog(restErrorDialogInfo: RestErrorDialogInfo) {
        val builder = AlertDialog.Builder(requireContext())
            .apply {
                restErrorDialogInfo.title?.let { title ->
                    setTitle(title)
                }
            }
            .setMessage(restErrorDialogInfo.message)
            .setPositiveButton(R.string.global_ok, ::dismissOnRestClick)

        restErrorDialogInfo.extraUrl?.let { url ->
            builder.setNeutralButton(R.string.global_more_info) { di, i ->
                openExtraUrl(url, di, i)
            }
        }

        builder.show()
    }

    private fun dismissOnClick(dialog: DialogInterface, button: Int) = dialog.dismiss()

    private fun openExtraUrl(extraUrl: String, dialog: DialogInterface, button: Int) {
        BrowserLauncher.openUrl(extraUrl, requireContext())
        dialog.dismiss()
    }

    private fun dismissOnRestClick(dialog: DialogInterface, button: Int) = dialog.dismiss()

    /**
     * handleArguments finishes before any observer is attached, so the view model is set up from
     * the arguments before any event reaches the handlers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.v(this, javaClass.simpleName)
        super.onCreate(savedInstanceState)
        viewModel.handleArguments(arguments)
        observeViewModel()
    }

    override fun onDestroy() {
        Timber.v(this, javaClass.simpleName)
        super.onDestroy()
    }

    override fun onDestroyView() {
        Timber.v(this, javaClass.simpleName)
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Timber.v(this, javaClass.simpleName)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        Timber.v(this, javaClass.simpleName)
        super.onStart()
    }

    override fun onStop() {
        Timber.v(this, javaClass.simpleName)
        super.onStop()
    }

    /**
     * requireActivity throws if the fragment is not attached to an activity.
     */
    fun showToast(message: String) {
        Toast.makeText(this.requireActivity(), message, Toast.LENGTH_LONG).show()
    }
}
