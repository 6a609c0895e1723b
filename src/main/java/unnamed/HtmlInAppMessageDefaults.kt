/*
 * Static defaults for the four Braze HTML in-app message listener callbacks: the action hook does
 * nothing and each predicate returns false.
 */
package unnamed

import android.os.Bundle
import com.braze.models.inappmessage.IInAppMessage
import com.braze.ui.inappmessage.listeners.IHtmlInAppMessageActionListener

public object HtmlInAppMessageDefaults {
  @JvmStatic
  public fun onHtmlAction(
    listener: IHtmlInAppMessageActionListener,
    inAppMessage: IInAppMessage,
    url: String,
    queryBundle: Bundle,
  ): Unit {
  }

  /**
   * Always false, so the URL is reported as not handled here.
   */
  @JvmStatic
  public fun handleUrl(
    listener: IHtmlInAppMessageActionListener,
    inAppMessage: IInAppMessage,
    url: String,
    queryBundle: Bundle,
  ): Boolean = false

  @JvmStatic
  public fun shouldHandleCustomUrl(
    listener: IHtmlInAppMessageActionListener,
    inAppMessage: IInAppMessage,
    url: String,
    queryBundle: Bundle,
  ): Boolean = false

  /**
   * Always false, so following a URL never dismisses the message through this default.
   */
  @JvmStatic
  public fun shouldDismissOnUrl(
    listener: IHtmlInAppMessageActionListener,
    inAppMessage: IInAppMessage,
    url: String,
    queryBundle: Bundle,
  ): Boolean = false
}
