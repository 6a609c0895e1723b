/*
 * Routes fragment-result calls through the given fragment's parent FragmentManager, so results and
 * listeners are shared among fragments under that parent and matched by requestKey.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function2;

public abstract class FragmentResultUtils {

    public static final void setResult(final Fragment fragment, final String requestKey, final Bundle result) {

        fragment.getParentFragmentManager().setFragmentResult(requestKey, result);
    }

    public static final void clearResultListener(final Fragment fragment, final String requestKey) {

        fragment.getParentFragmentManager().clearFragmentResultListener(requestKey);
    }

    public static final void clearResult(final Fragment fragment, final String requestKey) {

        fragment.getParentFragmentManager().clearFragmentResult(requestKey);
    }

    public static final void setResultListener(final Fragment fragment, final String requestKey, final Function2 listener) {

        // The fragment serves as the LifecycleOwner, so the listener only receives results while
        // the fragment is at least started and is removed when it is destroyed. The lambda adapts
        // the Kotlin Function2 to FragmentResultListener.
        fragment.getParentFragmentManager().setFragmentResultListener(requestKey, fragment, (final String key, final Bundle result) -> invokeResultListener(listener, key, result));
    }

    public static final void invokeResultListener(final Function2 listener, final String key, final Bundle result) {

        listener.invoke(key, result);
    }
}
