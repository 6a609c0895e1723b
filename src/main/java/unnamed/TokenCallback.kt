/*
 * Adapts a token callback to a single-result emitter, forwarding the id token on success and
 * turning errors or null results into emitter errors.
 */
package unnamed

import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.results.Tokens

class TokenCallback(private val emitter: SingleResultEmitter) : Callback<Tokens> {
  override fun onError(e: Exception) {
    emitter.onError(e)
  }

  override fun onResult(result: Tokens?) {
    if (result != null) {
      emitter.onSuccess(result.idToken)
    } else {
      emitter.onError(NullPointerException("User id token result is null"))
    }
  }
}
