/*
 * Declares key handling for one key type: it creates a key or key data from a serialized key
 * format, reports whether a type URL is handled, and builds a qi9 from a serialized key, with
 * failures raised as GeneralSecurityException.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface KeyManager {

    public Object newKey(com.google.crypto.tink.shaded.protobuf.f serializedKeyFormat) throws GeneralSecurityException;

    com.google.crypto.tink.shaded.protobuf.a0 newKeyData(com.google.crypto.tink.shaded.protobuf.f serializedKeyFormat)
            throws GeneralSecurityException;

    public boolean doesSupport(String typeUrl);

    qi9 getPrimitive(com.google.crypto.tink.shaded.protobuf.f serializedKey) throws GeneralSecurityException;
}
