/*
 * Builds channel chains where each interceptor wraps the channel before it, so every new call
 * passes through the interceptors before reaching the base channel.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public abstract class Interceptors {

    public static class InterceptedChannel extends Channel {
        public final ClientInterceptor interceptor;
        public final Channel delegate;

        public InterceptedChannel(Channel delegate, ClientInterceptor interceptor) {
            this.delegate = delegate;
            this.interceptor = Preconditions.checkNotNull(interceptor, "interceptor");
        }

        @Override
        public ClientCall newCall(
                MethodDescriptor method, io.grpc.b callOptions) {
            // The interceptor is handed the inner channel as the next hop for the call.
            return interceptor.interceptCall(method, callOptions, delegate);
        }

        @Override
        public String authority() {
            return delegate.authority();
        }
    }

    public static Channel intercept(
            Channel channel, List<ClientInterceptor> interceptors) {
        Preconditions.checkNotNull(channel, "channel");
        // Wrapping in list order makes the last interceptor outermost: for [A, B], newCall reaches
        // B first, then A, then the base channel; an empty list returns channel itself.
        for (ClientInterceptor interceptor : interceptors) {
            channel = new InterceptedChannel(channel, interceptor);
        }
        return channel;
    }

    /**
     * Wraps a {@link Channel} such that {@code interceptors} will be called on every call created.
     */
    public static Channel interceptAll(
            Channel channel,
            ClientInterceptor... interceptors) {
        // Arrays.asList keeps argument order, so the last argument runs first.
        return intercept(channel, Arrays.asList(interceptors));
    }

    /**
     * A call that ignores everything it is asked to do.
     */
    public static final ClientCall NOOP_CALL = new ClientCall() {
        // Each method returns at once, so this call never starts, sends or requests anything.
        @Override public void cancel(String message, Throwable cause) {}
        @Override public void halfClose() {}
        @Override public void request(int numMessages) {}
        @Override public void sendMessage(Object message) {}
        @Override public void start(ClientCall.Listener responseListener, Metadata headers) {}
    };
}
