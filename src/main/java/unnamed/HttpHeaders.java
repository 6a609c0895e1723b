package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Constants and static functions for the HTTP/2 protocol.
 */
public abstract class HttpHeaders {
    // Pre-defined headers
    public static final Header SCHEME_HTTPS = new Header(Header.TARGET_SCHEME, "https");
    public static final Header SCHEME_HTTP = new Header(Header.TARGET_SCHEME, "http");
    public static final Header METHOD_POST = new Header(Header.TARGET_METHOD, "POST");
    public static final Header METHOD_GET = new Header(Header.TARGET_METHOD, "GET");
    public static final Header CONTENT_TYPE_GRPC =
            new Header(GrpcUtil.CONTENT_TYPE_KEY.name(), "application/grpc");
    public static final Header TE_TRAILERS = new Header("te", "trailers");

    /**
     * Creates the HTTP/2 request headers for a gRPC call.
     */
    public static List createRequestHeaders(
            Metadata headers,
            String defaultPath,
            String authority,
            String userAgent,
            boolean useGet,
            boolean usePlaintext) {
        Preconditions.checkNotNull(headers, "headers");
        Preconditions.checkNotNull(defaultPath, "defaultPath");
        Preconditions.checkNotNull(authority, "authority");
        // Strips content-type, te and user-agent supplied by the caller before the count, since
        // fixed values for these are added below. This changes the caller's Metadata.
        removeReservedHeaders(headers);

        // 7 for scheme, method, path, authority, content-type, user-agent, and te
        List rtaHeaders = new ArrayList(7 + InternalMetadata.headerCount(headers));

        // Plaintext connections use the http scheme, all others https.
        if (usePlaintext) {
            rtaHeaders.add(SCHEME_HTTP);
        } else {
            rtaHeaders.add(SCHEME_HTTPS);
        }

        if (useGet) {
            rtaHeaders.add(METHOD_GET);
        } else {
            rtaHeaders.add(METHOD_POST);
        }

        rtaHeaders.add(new Header(Header.TARGET_AUTHORITY, authority));
        rtaHeaders.add(new Header(Header.TARGET_PATH, defaultPath));
        rtaHeaders.add(new Header(GrpcUtil.USER_AGENT_KEY.name(), userAgent));

        // All non-pseudo headers must come after pseudo headers.
        rtaHeaders.add(CONTENT_TYPE_GRPC);
        rtaHeaders.add(TE_TRAILERS);

        return appendMetadata(rtaHeaders, headers);
    }

    /**
     * Adds one Header per name and value pair after the fixed headers, and returns the same list
     * it was given.
     */
    public static List appendMetadata(
            List rtaHeaders, Metadata headers) {
        // Serialized headers alternate between names and values.
        byte[][] serializedHeaders = TransportFrameUtil.toHttp2Headers(headers);
        // Steps by two over alternating name and value entries. Example: four entries give two
        // headers, from indexes 0 and 1 and from 2 and 3.
        for (int i = 0; i < serializedHeaders.length; i += 2) {
            // The size check runs first, so getByte(0) never reads an empty name. Skipping
            // pseudo-headers keeps them from landing after regular headers.
            ByteString key = ByteString.of(serializedHeaders[i]);
            // Intentionally drops empty names and pseudo-headers.
            if (key.size() != 0 && key.getByte(0) != ':') {
                ByteString value = ByteString.of(serializedHeaders[i + 1]);
                rtaHeaders.add(new Header(key, value));
            }
        }
        return rtaHeaders;
    }

    /**
     * Removes reserved headers from the application provided headers. This
     * is done before writing them to the wire.
     */
    public static void removeReservedHeaders(Metadata headers) {
        // createRequestHeaders always adds these three itself, so copies left here would be sent
        // twice.
        headers.discardAll(GrpcUtil.CONTENT_TYPE_KEY);
        headers.discardAll(GrpcUtil.TE_HEADER);
        headers.discardAll(GrpcUtil.USER_AGENT_KEY);
    }
}
