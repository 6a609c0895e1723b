package com.daldevio.baseui.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.v
import com.daldevio.baseui.R
import com.daldevio.baseui.fragment.BaseFragment
import unnamed.AnimationType
import timber.log.Timber
import unnamed.IndicatorType

/**
 * Base class for Activities that manage Fragments.
 */
abstract class BaseActivity : AppCompatActivity(), Loggable {
  override val domain: Domain = Domain.BASEUI
  override val fileName: String = "BaseActivity"

  /**
   * Override so we can pass it to the Fragment to process.
   *
   * @param requestCode Request code
   * @param resultCode Result code
   * @param data Intent
   */
  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    // Results go only to that fragment. The activity's own handling runs only when no BaseFragment
    // exists.
    val currentFragment = currentFragment
    if (currentFragment != null) {
      currentFragment.onActivityResult(requestCode, resultCode, data)
    } else {
      super.onActivityResult(requestCode, resultCode, data)
    }
  }

  /**
   * Override so we can pass it to the Fragment to process.
   */
  override fun onBackPressed() {
    val currentFragment = currentFragment
    // A fragment returning true consumes Back. With no fragment, or with false, the default
    // behaviour runs.
    if (!(currentFragment?.onBackPressed() ?: false)) {
      super.onBackPressed()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    Timber.v(this, javaClass.simpleName, functionName = "onCreate")
    super.onCreate(savedInstanceState)
  }

  override fun onDestroy() {
    Timber.v(this, javaClass.simpleName, functionName = "onDestroy")
    super.onDestroy()
  }

  /**
   * Override so we can pass it to the Fragment to process.
   *
   * @param item Menu item
   * @return Always true
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val currentFragment = currentFragment
    var handled = false
    if (currentFragment != null) {
      handled = currentFragment.onOptionsItemSelected(item)
    }
    // Up that no fragment handled pops one back stack entry, or finishes the activity when the
    // stack is empty.
    if (item.itemId == android.R.id.home && !handled) {
      if (supportFragmentManager.backStackEntryCount > 0) {
        supportFragmentManager.popBackStackImmediate()
      } else {
        finish()
      }
      return true
    }
    // Every item is reported as consumed, whether or not anything handled it.
    return true
  }

  override fun onPause() {
    Timber.v(this, javaClass.simpleName, functionName = "onPause")
    super.onPause()
  }

  override fun onResume() {
    Timber.v(this, javaClass.simpleName, functionName = "onResume")
    super.onResume()
  }

  /**
   * Takes care of initializing the current Fragment after the back stack has been restored.
   */
  override fun onResumeFragments() {
    super.onResumeFragments()
    val currentFragment = currentFragment
    // Runs each time fragments resume, not only on first creation.
    currentFragment?.onInitialize()
  }

  override fun onStart() {
    Timber.v(this, javaClass.simpleName, functionName = "onStart")
    super.onStart()
  }

  override fun onStop() {
    Timber.v(this, javaClass.simpleName, functionName = "onStop")
    super.onStop()
  }


  /**
   * Pops the whole back stack.
   */
  protected fun popBackStack() {
    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is asynchronous.
    supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
  }

  /**
   * Gets the current fragment.
   *
   * @return The fragment
   */
  protected val currentFragment: BaseFragment<*, *>?
    get() = supportFragmentManager.fragments.find {
        it is BaseFragment<*, *>
      } as? BaseFragment<*, *>

  /**
   * Returns the logo drawable tinted in black.
   */
  fun getLogoDrawable(): Drawable = ContextCompat.getDrawable(this, R.drawable.ic_logo)!!.apply{
    setTint(ContextCompat.getColor(this@BaseActivity, R.color.pura_black))
  }

  /**
   * Replaces the current Fragment with the Fragment specified. The transaction is added to the
   * back stack when addToBackstack is true.
   *
   * @param fragmentToShow Fragment
   */
  fun replaceFragment(
    fragmentToShow: Fragment,
    addToBackstack: Boolean = true,
    waitForLifecycle: Boolean = false,
    animationType : AnimationType = AnimationType.ANIM_NONE,
    tagName: String = fragmentToShow::class.java.simpleName
  ) {
    val transaction = supportFragmentManager.beginTransaction()

    // The four-argument form sets the enter, exit, pop-enter and pop-exit animations, in that
    // order.
    when (animationType) {
      AnimationType.ANIM_FADE_IN -> transaction.setCustomAnimations(
          android.R.anim.fade_in, android.R.anim.fade_out
      )
      AnimationType.ANIM_SLIDE_HORIZONTAL -> transaction.setCustomAnimations(
          R.anim.slide_in_right, R.anim.slide_out_left,
          R.anim.slide_in_left, R.anim.slide_out_right
      )
      AnimationType.ANIM_SLIDE_HORIZONTAL_INVERSE -> transaction.setCustomAnimations(
          R.anim.slide_in_left, R.anim.slide_out_right,
          R.anim.slide_in_right, R.anim.slide_out_left
      )
      AnimationType.ANIM_SLIDE_VERTICAL -> transaction.setCustomAnimations(
          R.anim.slide_in_bottom, R.anim.animation_activity_fade_out,
          R.anim.animation_activity_fade_in, R.anim.slide_out_bottom
      )
      AnimationType.ANIM_NONE -> {}
    }

    // The tag defaults to the fragment's class simple name and also names the back stack entry.
    transaction.replace(R.id.container_fragment, fragmentToShow, tagName)
    if (addToBackstack) {
      transaction.addToBackStack(tagName)
    }

    // When the activity is destroyed, the transaction is dropped without being committed.
    if (!isDestroyed) {
      // commitNow runs the transaction synchronously. FragmentManager rejects it when
      // addToBackStack was called, so waitForLifecycle needs addToBackstack set to false.
      if (waitForLifecycle) transaction.commitNow() else transaction.commit()
    }
  }

  /**
   * Sets the support action bar and configures it.
   *
   * @return The configured action bar, or null if there is none
   */
  fun setupActionBar(
    indicatorType: IndicatorType,
    toolbarOverride: Toolbar? = null,
    title : String? = null,
    homeIcon : Drawable? = null
  ): ActionBar? {
    // Falls back to the toolbar in the current layout when no override is passed.
    setSupportActionBar(toolbarOverride ?: findViewById(R.id.toolbar))
    return supportActionBar?.apply {
        // Up stays disabled unless a homeIcon is supplied.
        setDisplayHomeAsUpEnabled(false)
        setDisplayShowCustomEnabled(true)
        setDisplayShowTitleEnabled(true)
        title?.let { setTitle(it) }
        homeIcon?.let {
          setDisplayHomeAsUpEnabled(true)
          setHomeAsUpIndicator(homeIcon)
        }
        // For any type except INDICATOR_NONE, the indicator icon replaces homeIcon, because it is
        // set afterwards.
        if (indicatorType == IndicatorType.INDICATOR_NONE) {
          setDisplayShowHomeEnabled(false)
          setHomeButtonEnabled(false)
        } else {
          setDisplayShowHomeEnabled(true)
          setHomeButtonEnabled(true)
          setHomeAsUpIndicator(indicatorType.indicatorRes)
        }
      }
  }
}
