package com.daldevio.baseui.fragment

import android.content.Intent
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import unnamed.AnimationType
import com.daldevio.baseui.viewmodel.BaseViewModel
import unnamed.R
import unnamed.ScreenNavigator

/**
 * Hosts one child screen in the child container and gives the first BaseChildFragment first say on
 * back presses, activity results and menu items.
 */
abstract class BaseParentFragment<K : BaseViewModel, J : ScreenNavigator> : BaseFragment<K, J>() {

    override fun onBackPressed(): Boolean {
        // Ensure proper child is activated
        // First we will ensure our child fragment and possible nested fragment will get events like onBackPressed and onActivityResult
        val childFragment = getChildFragment()
        // The parent pops its own back stack only when the child does not consume the back press.
        if (childFragment?.onBackPressed() == true) return true

        // Next manage our backstacks
        if (childFragmentManager.backStackEntryCount > 0) {
            // The pop is queued rather than run at once, but returning true still marks the press
            // as consumed.
            childFragmentManager.popBackStack()
            return true
        }

        // Otherwise we did nothing
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forward the result to the child fragment if there is one
        val childFragment = getChildFragment()
        // The child's onActivityResult returns Unit, which is not null, so the parent's handler
        // runs only when there is no child.
        childFragment?.onActivityResult(requestCode, resultCode, data) ?: run {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Ensure proper child is activated
        // First we will ensure our child fragment and possible nested fragment will get events like onOptionsItemSelected
        val childFragment = getChildFragment()
        // The child sees every item, but its result only counts for the home button; any other
        // item returns false.
        val wasItemSelected = childFragment?.onOptionsItemSelected(item) ?: false
        if (item.itemId == android.R.id.home) {
            // Return true if the child handled the item
            if (wasItemSelected) return true

            // Manage our backstacks
            if (childFragmentManager.backStackEntryCount > 0) {
                childFragmentManager.popBackStack()
                return true
            }
        }

        return false
    }

    fun clearChildBackStack() {
        // A null name with INCLUSIVE pops every entry on the child back stack.
        childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun getChildFragment(): BaseChildFragment<*, *>? {
        // Children that are not BaseChildFragment are ignored; null when there is none.
        return childFragmentManager.fragments.filterIsInstance<BaseChildFragment<*, *>>().firstOrNull()
    }

    fun showChildFragment(
        fragmentToShow: Fragment,
        addToBackStack: Boolean = false,
        allowStateLoss: Boolean = false,
        animationType: AnimationType = AnimationType.ANIM_NONE,
        tagName: String = fragmentToShow.javaClass.simpleName
    ) {
        val transaction = childFragmentManager.beginTransaction()
        when (animationType) {
            // The order is enter, exit, popEnter, popExit, so popping slides the opposite way.
            AnimationType.ANIM_SLIDE_HORIZONTAL -> transaction.setCustomAnimations(
                R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right
            )
            AnimationType.ANIM_SLIDE_HORIZONTAL_INVERSE -> transaction.setCustomAnimations(
                R.anim.slide_in_left, R.anim.slide_out_right,
                R.anim.slide_in_right, R.anim.slide_out_left
            )
            // Only enter and exit are set, so popping this entry has no custom animation.
            AnimationType.ANIM_FADE_IN -> transaction.setCustomAnimations(
                android.R.anim.fade_in, android.R.anim.fade_out
            )
            AnimationType.ANIM_SLIDE_VERTICAL -> transaction.setCustomAnimations(
                R.anim.slide_in_bottom, R.anim.animation_activity_fade_out,
                R.anim.animation_activity_fade_in, R.anim.slide_out_bottom
            )
            AnimationType.ANIM_NONE -> transaction
        }

        // Replace removes whatever is in the container. The tag doubles as the back stack name.
        transaction.replace(R.id.container_child_fragment, fragmentToShow, tagName)
        if (addToBackStack) {
            transaction.addToBackStack(tagName)
        }

        if (allowStateLoss) {
            // Does not throw if state is already saved, but the change can be lost on restore.
            transaction.commitAllowingStateLoss()
        } else {
            transaction.commit()
        }
    }
}
