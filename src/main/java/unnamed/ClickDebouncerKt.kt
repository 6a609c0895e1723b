/*
 * Returns a remembered ClickThrottle whose pending flag is cleared in two ways: right away when
 * enabled becomes false, and after delayMillis once the flag turns true while enabled.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import kotlinx.coroutines.delay

@Composable
fun rememberClickDebouncer(
    enabled: Boolean = true,
    delayMillis: Long = 500L
): ClickThrottle {
    val throttle = remember {
        ClickThrottle()
    }

    // 每次 enabled 变化时如果未启用，清除 pending
    LaunchedEffect(enabled) {
        if (!enabled) throttle.setPending(false)
    }

    // 保证 LaunchedEffect 内总是读取 enabled / delayMillis 的最新值
    val latestEnabled = rememberUpdatedState(enabled)
    val latestDelay = rememberUpdatedState(delayMillis)

    // Keyed on the pending flag, so a new value restarts this effect: true starts a fresh delay,
    // and false cancels any running delay; changing enabled or delayMillis alone never restarts
    // it.
    LaunchedEffect(throttle.isPending()) {
        if (!latestEnabled.readFlag()) return@LaunchedEffect
        if (!throttle.isPending()) return@LaunchedEffect

        // 重新读取最新 delay，而不是使用外部传入的快照
        val finalDelay = latestDelay.readDelay()
        delay(finalDelay)
        throttle.setPending(false)
    }

    return throttle
}

// 读取 State<Boolean> 的当前值
private fun State<Boolean>.readFlag(): Boolean = value

// 读取 State<Long> 的当前值
private fun State<Long>.readDelay(): Long = value
