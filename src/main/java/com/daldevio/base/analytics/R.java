package com.daldevio.base.analytics;

public final class R {
    private R() {
    }
}
