/*
 * Abstract base for auth screens that offer Facebook and Google sign-in. Each sign-in tap is first
 * logged as an analytics event and then handed to the view model with the host activity. Leaving
 * the screen by back press or the toolbar home button resets the auth state, and a cancelled
 * result from the external sign-in is passed to the view model. Verify-email navigation replaces
 * the screen inside the parent container fragment.
 */
package com.daldevio.auth.common

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import com.daldevio.auth.verifyemail.old.AuthVerifyEmailFragment
import com.daldevio.base.analytics.AuthMethod
import com.daldevio.base.analytics.SignInScreenEvent
import com.daldevio.base.analytics.SignInWithServiceTapped
import com.daldevio.baseui.fragment.BaseChildFragment
import unnamed.AnimationType
import unnamed.AuthBaseViewModel
import unnamed.AuthCallbacks
import unnamed.SocialLoginViewModel

abstract class AuthSocialLoginFragment<K : SocialLoginViewModel> : BaseChildFragment<K, AuthCallbacks>() {

   /**
    * The cast requires the concrete view model to also extend AuthBaseViewModel, or it throws; the
    * reset runs before super regardless of how the base handles the back press.
    */
   override fun onBackPressed(): Boolean {
      ((viewModel as AuthBaseViewModel).resetAuth())
      return super.onBackPressed()
   }

   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      // Only the matching request code with a cancelled result is handled here; every other result
      // is left to super.
      super.onActivityResult(requestCode, resultCode, data)
      // The external sign-in flow was cancelled by the user
      if (requestCode == 49281 && resultCode == Activity.RESULT_CANCELED) {
         viewModel.cancelSignIn()
      }
   }

   override fun onOptionsItemSelected(item: MenuItem): Boolean {
      when (item.itemId) {
         // Home still falls through to super, so this does not consume the event.
         android.R.id.home -> {
            ((viewModel as AuthBaseViewModel).resetAuth())
         }
      }
      return super.onOptionsItemSelected(item)
   }

   /**
    * requireActivity throws if the fragment is no longer attached.
    */
   fun signInWithFacebook(isSigningUp: Boolean) {
      viewModel.logAnalyticsEvent(SignInWithServiceTapped(screen = SignInScreenEvent(), signInMethod = AuthMethod.FACEBOOK))
      viewModel.signInWithFacebook(requireActivity(), isSigningUp)
   }

   fun signInWithGoogle(isSigningUp: Boolean) {
      viewModel.logAnalyticsEvent(SignInWithServiceTapped(screen = SignInScreenEvent(), signInMethod = AuthMethod.GOOGLE))
      viewModel.signInWithGoogle(requireActivity(), isSigningUp)
   }

   fun hideLoading() {
      // Does nothing when no host callback is set.
      callback?.hideLoading()
   }

   fun openVerifyEmail(email: String, password: String) {
      val fragment = AuthVerifyEmailFragment.create(email, password)
      // Nothing happens if there is no parent base fragment; the entered credentials travel to the
      // verify screen.
      parentBaseFragment?.replaceChildFragment(
         fragment = fragment,
         bingo = true,
         isFirstShown = false,
         type = AnimationType.ANIM_SLIDE_HORIZONTAL
      )
   }

}
