/*
 * A stateless constraint block for the name and bays column, shared through one companion instance
 * so every recomposition passes the same object. Each call makes three constraint calls on the
 * ConstrainScope it receives.
 */
package com.daldevio.android.diffuserlist

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.n

/** Constrains the name and bays column to the parent. */
class ParentConstraintsBlock : Function1<ConstrainScope, Unit> {
    companion object { val instance = ParentConstraintsBlock() }
    override fun invoke(constrainAs: ConstrainScope) {
        ConstrainScope.j(constrainAs, constrainAs.d().e(), constrainAs.d().d(), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 60, null)
        n.a(constrainAs.f(), constrainAs.d().f(), 0.0f, 0.0f, 6, null)
        n.a(constrainAs.a(), constrainAs.d().c(), 0.0f, 0.0f, 6, null)
    }
}
