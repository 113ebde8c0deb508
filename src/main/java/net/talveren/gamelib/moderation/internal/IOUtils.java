package net.talveren.gamelib.moderation.internal;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

	/**
	 * Closes the stream, if any, ignoring a failure to close.
	 */
	public static void closeQuietly(Closeable closeable) {
		// Null is accepted, so callers can close in finally without a check.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
