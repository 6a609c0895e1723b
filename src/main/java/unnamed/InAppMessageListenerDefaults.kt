package unnamed

import android.view.View
import com.braze.models.inappmessage.IInAppMessage
import com.braze.models.inappmessage.MessageButton
import com.braze.support.BrazeFunctionNotImplemented
import com.braze.ui.inappmessage.InAppMessageCloser
import com.braze.ui.inappmessage.InAppMessageOperation
import com.braze.ui.inappmessage.listeners.IInAppMessageManagerListener

/**
 * Default no-op implementations of the
 * [com.braze.ui.inappmessage.listeners.IInAppMessageManagerListener] callbacks.
 */
object InAppMessageListenerDefaults {
    /**
     * The default no-op action taken when an in-app message is received.
     *
     * @param inAppMessage The received in-app message.
     */
    fun onInAppMessageReceived(
        listener: IInAppMessageManagerListener,
        inAppMessage: IInAppMessage
    ) {
    }

    /**
     * The default no-op action taken when an inAppMessageView is opened but before it is added to the view hierarchy.
     *
     * @param inAppMessageView the InAppMessageView that will be opened.
     * @param inAppMessage     the message delivered via a Braze campaign.
     */
    fun beforeInAppMessageViewOpened(
        listener: IInAppMessageManagerListener,
        inAppMessageView: View,
        inAppMessage: IInAppMessage
    ) {
    }

    /**
     * The default action taken before an in-app message is displayed.
     *
     * @param inAppMessage The received in-app message.
     * @return [InAppMessageOperation.DISPLAY_NOW].
     */
    fun beforeInAppMessageDisplayed(
        listener: IInAppMessageManagerListener,
        inAppMessage: IInAppMessage
    ): InAppMessageOperation {
        // Every message is shown at once; none is deferred or discarded by default.
        return InAppMessageOperation.DISPLAY_NOW
    }

    /**
     * The default no-op action taken after an inAppMessageView is closed.
     *
     * @param inAppMessageView The closed InAppMessageView
     * @param inAppMessage     The message delivered via a Braze campaign.
     */
    fun afterInAppMessageViewClosed(
        listener: IInAppMessageManagerListener,
        inAppMessageView: View,
        inAppMessage: IInAppMessage
    ) {
    }

    /**
     * The default no-op action taken before an inAppMessageView is closed.
     *
     * @param inAppMessageView The closed InAppMessageView
     * @param inAppMessage     The message delivered via a Braze campaign.
     */
    fun beforeInAppMessageViewClosed(
        listener: IInAppMessageManagerListener,
        inAppMessageView: View,
        inAppMessage: IInAppMessage
    ) {
    }

    /**
     * The default no-op action taken when a button in the in-app message is clicked.
     *
     * @param inAppMessage The message delivered via a Braze campaign.
     * @param button       The MessageButton that was clicked.
     * @return false, the button click event is not consumed.
     */
    fun onInAppMessageButtonClicked(
        listener: IInAppMessageManagerListener,
        inAppMessage: IInAppMessage,
        button: MessageButton
    ): Boolean {
        // Every argument, including listener, is ignored, so the result is always false.
        return false
    }

    /**
     * Button click variant that takes an inAppMessageCloser. Not implemented; always throws
     * [BrazeFunctionNotImplemented].
     */
    @Suppress("UNUSED_PARAMETER")
    fun onInAppMessageButtonClickedWithCloser(
        listener: IInAppMessageManagerListener,
        inAppMessage: IInAppMessage,
        button: MessageButton,
        inAppMessageCloser: InAppMessageCloser?
    ): Boolean {
        // BrazeFunctionNotImplemented is thrown without construction, so each call throws the same
        // shared instance whatever arguments are passed, including a null closer.
        throw BrazeFunctionNotImplemented
    }

    /**
     * The default no-op action taken when the in-app message is clicked.
     *
     * @param inAppMessage The message delivered via a Braze campaign.
     * @return false, the click event is not consumed.
     */
    fun onInAppMessageClicked(
        listener: IInAppMessageManagerListener,
        inAppMessage: IInAppMessage
    ): Boolean {
        // Every argument, including listener, is ignored, so the click is never reported as
        // consumed.
        return false
    }

    /**
     * Click variant that takes an inAppMessageCloser. Not implemented; always throws
     * [BrazeFunctionNotImplemented].
     */
    @Suppress("UNUSED_PARAMETER")
    fun onInAppMessageClickedWithCloser(
        listener: IInAppMessageManagerListener,
        inAppMessage: IInAppMessage,
        inAppMessageCloser: InAppMessageCloser?
    ): Boolean {
        // This throws the same shared instance as the button variant, and the closer is never
        // read, null or not.
        throw BrazeFunctionNotImplemented
    }

    /**
     * The default no-op action taken when the in-app message is dismissed.
     *
     * @param inAppMessage The message delivered via a Braze campaign.
     */
    fun onInAppMessageDismissed(
        listener: IInAppMessageManagerListener,
        inAppMessage: IInAppMessage,
    ) {
    }
}
