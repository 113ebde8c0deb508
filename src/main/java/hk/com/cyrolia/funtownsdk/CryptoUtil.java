/*
 * Hashes strings to lowercase hex digests and AES-encrypts strings to Base64, both over their
 * UTF-8 bytes. A missing algorithm or a rejected key or IV is rethrown as an unchecked
 * IllegalStateException, so callers handle no checked exceptions.
 */
package hk.com.cyrolia.funtownsdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CryptoUtil {

    static String md5Hex(String value) {
        return hex(value, "MD5");
    }

    static String sha256Hex(String value) {
        return hex(value, "SHA-256");
    }

    /**
     * AES/CBC/PKCS5Padding with the UTF-8 bytes of a 16-character key and iv; Base64 without line
     * breaks.
     */
    static String encryptAesCbc(String data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(String value, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking each byte to 0..255 keeps negative bytes to two digits, e.g. (byte)-1
                // gives ff rather than ffffffff, and %02x pads 10 to 0a, so an MD5 result is
                // always 32 characters and SHA-256 64.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
