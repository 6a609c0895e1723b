/*
 * Both taps pass only the screen, so the button text stays empty and there are no custom
 * properties.
 */
package com.daldevio.base.analytics

/** Taps on the unknown-fragrance prompt. */
sealed class UnknownFragrance(screen: ScreenEvent) : DefaultButtonTappedEvent(source = screen) {
    class ScanFragranceCodeTapped(screen: ScreenEvent) : UnknownFragrance(screen)
    class CloseTapped(screen: ScreenEvent) : UnknownFragrance(screen)
}
