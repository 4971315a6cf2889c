/*
 * Runs one value through CipherUtil.encrypt with the key and IV from CipherKeyStore, and compares
 * the ciphertext with a fixed hex string. It then decrypts that ciphertext and checks that the
 * original bytes come back. Encryption builds its key with getKey and decryption with createKey,
 * so the test also shows that both calls derive the same key from the same string.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Key;

import org.junit.Test;

import unnamed.CipherUtil;
import unnamed.CipherKeyStore;

public class CipherUtilTest {

    @Test
    public void decryptRestoresWhatEncryptWroteWithTheBuiltInKey() {
        // The 25 input bytes give 32 bytes of ciphertext, which is two 16-byte blocks after
        // padding, as the expected hex string shows.
        byte[] plain = "20230001A1:B2:C3:D4:E5:F6".getBytes(StandardCharsets.UTF_8);

        // As AttendDialog builds the memo.
        Key key = CipherUtil.getKey(new String(CipherKeyStore.getInstance().getKey(), Charset.forName("UTF-8")));
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // encrypt reports success as a boolean and writes the ciphertext into the stream, not into
        // a return value.
        assertTrue(CipherUtil.encrypt(key, new String(CipherKeyStore.getInstance().getInitVector(), Charset.forName("UTF-8")), plain, encrypted));
        // AES-256-CBC, key SHA-256("attendance-app-key-0001"), IV "attendance-iv-01" (as openssl computes it).
        assertEquals("872220AC0BCDCC64BB87868DEBEC56CB6AA77968523007938B50E9825457E1E9",
                BaseEncoding.base16().encode(encrypted.toByteArray()));

        // As AttendanceCheckActivity reads a failed log back.
        ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
        // If createKey derived a different key than getKey, this call would return false or
        // produce different bytes.
        assertTrue(CipherUtil.decrypt(CipherUtil.createKey(new String(CipherKeyStore.getInstance().getKey(), Charset.forName("UTF-8"))),
                new String(CipherKeyStore.getInstance().getInitVector(), Charset.forName("UTF-8")), encrypted.toByteArray(), decrypted));
        assertArrayEquals(plain, decrypted.toByteArray());
    }
}
