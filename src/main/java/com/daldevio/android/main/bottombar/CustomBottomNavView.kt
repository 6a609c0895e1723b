package com.daldevio.android.main.bottombar

import android.content.Context
import android.util.AttributeSet
import unnamed.os0

class CustomBottomNavView(context: Context, attrs: AttributeSet?) : os0(context, attrs) {

    /**
     * The bar accepts at most six items.
     */
    override fun getMaxItemCount(): Int {
        return 6
    }

}
