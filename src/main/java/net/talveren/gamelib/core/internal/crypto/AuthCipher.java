package net.talveren.gamelib.core.internal.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Reversible scrambling of stored text, so that a file does not hold it in the clear.
 */
public class AuthCipher {
	private static final byte[] MASK = "net.talveren.gamelib".getBytes(StandardCharsets.UTF_8);

	public static String scramble(String text) {
		return Base64.encodeToString(mask(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public static String descramble(String scrambled) {
		return new String(mask(Base64.decode(scrambled, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}

	/**
	 * This changes the given array in place and returns it.
	 */
	private static byte[] mask(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			// XOR with the repeating mask. Applying it twice restores the bytes, so scramble and
			// descramble share it.
			bytes[i] ^= MASK[i % MASK.length];
		}
		return bytes;
	}
}
