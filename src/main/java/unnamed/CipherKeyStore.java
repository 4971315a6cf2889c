/*
 * One shared, lazily created instance holds the raw key bytes and the fixed IV bytes. setKey
 * replaces the key for every later caller, while the IV never changes.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/** The key and IV texts of CipherUtil, held in memory: built in until the server's version.key is set. */
public class CipherKeyStore {
    private static final String BUILT_IN_KEY = "attendance-app-key-0001";
    private static final String BUILT_IN_INIT_VECTOR = "attendance-iv-01";

    private static CipherKeyStore instance;

    private byte[] key = BUILT_IN_KEY.getBytes(StandardCharsets.UTF_8);
    private final byte[] initVector = BUILT_IN_INIT_VECTOR.getBytes(StandardCharsets.UTF_8);

    public static synchronized CipherKeyStore getInstance() {
        if (instance == null)
            instance = new CipherKeyStore();
        return instance;
    }

    public void setKey(byte[] key) {
        // The array is stored and returned without copying, so changing it afterwards changes the
        // stored key.
        this.key = key;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getInitVector() {
        return initVector;
    }
}
