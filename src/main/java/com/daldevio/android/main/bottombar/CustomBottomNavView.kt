/*
 * Bottom navigation view that accepts up to six menu items, because its getMaxItemCount override
 * returns 6.
 */
package com.daldevio.android.main.bottombar

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.bottomnavigation.BottomNavigationView

class CustomBottomNavView(context: Context, attrs: AttributeSet?) : BottomNavigationView(context, attrs) {

    override fun getMaxItemCount(): Int {
        return 6
    }

}
