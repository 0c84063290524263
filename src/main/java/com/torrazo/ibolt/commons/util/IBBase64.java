package com.torrazo.ibolt.commons.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 encoding, handed on to java.util.Base64.
 */
public final class IBBase64 {

	private IBBase64() {
	}

	/**
	 * Encodes the UTF-8 bytes of text, e.g. "user:pwd" gives "dXNlcjpwd2Q=".
	 */
	public static String encodeString(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes the Base64 form of what it is given to the wrapped stream; close writes the last
	 * group with its padding and closes the wrapped stream.
	 */
	public static class OutputStream extends FilterOutputStream {

		public OutputStream(java.io.OutputStream out) {
			// The JDK wrapper holds up to two bytes of an unfinished group; they and the padding
			// go out only on close, so flush alone leaves the output short.
			super(Base64.getEncoder().wrap(out));
		}

		public void write(byte[] b, int off, int len) throws IOException {
			// FilterOutputStream would pass the range on byte by byte; this hands it to the
			// encoder in one call.
			out.write(b, off, len);
		}
	}
}
