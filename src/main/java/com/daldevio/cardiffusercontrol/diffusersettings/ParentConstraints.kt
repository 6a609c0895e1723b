/*
 * A single shared constrain block, so every composition passes the same instance. It links e() and
 * f() to the parent's e() and f(), and c() to the parent's d().
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.constraintlayout.compose.ConstrainScope

object ParentConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.apply {
            this.e().linkTo(parent.e())
            this.f().linkTo(parent.f())
            this.c().linkTo(parent.d())
        }
    }
}
