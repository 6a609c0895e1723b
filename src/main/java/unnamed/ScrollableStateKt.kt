package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

fun createScrollableState(consumeScrollDelta: (Float) -> Float): tze {
    return ok4(consumeScrollDelta)
}

@Composable
fun rememberScrollableState(consumeScrollDelta: (Float) -> Float): tze {
    val consumeScrollDeltaLambda = h2g.p(consumeScrollDelta)
    // The remembered state reads the latest lambda on every delta
    return remember {
        createScrollableState { consumeScrollDeltaLambda.value(it) }
    }
}
