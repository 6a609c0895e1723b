// Stand-in for firebase-inappmessaging-display: its R class, for the one drawable the app uses (the app's own resource of that name).
package com.google.firebase.inappmessaging.display;

public final class R {
    public static final class drawable {
        public static final int image_placeholder = com.daldevio.R.drawable.image_placeholder;
    }
}
