/*
 * Turns key text into an AES key and runs one whole-buffer encrypt or decrypt; failures are logged
 * and reported as false instead of thrown.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding. The AES key is the SHA-256 of the key bytes; the IV is the UTF-8 bytes of
 * the IV text in 16 bytes (zero-padded or cut).
 */
public class CipherUtil {

    public static Key deriveKey(byte[] keyBytes) {
        try {
            // SHA-256 always produces 32 bytes, so key text of any length becomes an AES-256 key.
            return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(keyBytes), "AES");
        } catch (GeneralSecurityException e) {
            // Every Java platform is required to provide SHA-256, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
    }

    public static Key createKey(String keyText) {
        return deriveKey(keyText.getBytes(StandardCharsets.UTF_8));
    }

    public static Key getKey(String keyText) {
        return createKey(keyText);
    }

    public static boolean encrypt(Key key, String initVector, byte[] input, ByteArrayOutputStream output) {
        return run(Cipher.ENCRYPT_MODE, key, initVector, input, output);
    }

    public static boolean decrypt(Key key, String initVector, byte[] input, ByteArrayOutputStream output) {
        return run(Cipher.DECRYPT_MODE, key, initVector, input, output);
    }

    private static boolean run(int mode, Key key, String initVector, byte[] input, ByteArrayOutputStream output) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // 16 bytes is the AES block size, which CBC requires as its IV length.
            cipher.init(mode, key, new IvParameterSpec(Arrays.copyOf(initVector.getBytes(StandardCharsets.UTF_8), 16)));
            // The result is appended to whatever the stream already holds, and only after doFinal
            // succeeds, so a failed call adds nothing. Padding rounds the ciphertext up to the
            // next multiple of 16: 20 bytes become 32, and exactly 16 bytes also become 32.
            output.write(cipher.doFinal(input));
            return true;
        } catch (Exception e) {
            AppLogger.error("cipher failed : " + e);
            return false;
        }
    }
}
