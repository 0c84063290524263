/*
 * Checks the coded exceptions: that a code picks a message text and fills it with the arguments,
 * that code and cause survive Java serialization, and how getCode, getCause and
 * getLocalizedMessage search a chain of wrapped causes or fall back to plain messages.
 */
package com.torrazo.ibolt.commons.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.torrazo.ibolt.commons.util.IBUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

import org.junit.Test;

public class ExceptionTest {

	@Test
	public void codedExceptionFormatsItsMessage() {
		IBRTException e = new IBRTException(-2, "String file");
		assertEquals(-2, e.getCode());
		assertEquals("Missing argument: String file", e.getLocalizedMessage());
		// The test expects the same English text for Locale.GERMAN as for the default locale.
		assertEquals("Missing argument: String file", IBUtils.getExceptionLocMessage(e, Locale.GERMAN));
		assertEquals("The current thread has no context class loader", new IBException(-11).getLocalizedMessage());
	}

	@Test
	public void survivesSerialization() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			// After reading back, the expected message is the inner cause's -2 text and not the
			// outer -6 text, so the message follows the innermost coded cause even when the outer
			// exception has its own code.
			out.writeObject(new IBRTException(-6, new IBException(-2, "x"), "/tmp/a.txt"));
		}
		IBRTException read = (IBRTException) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(-6, read.getCode());
		assertEquals("Missing argument: x", read.getLocalizedMessage());
	}

	@Test
	public void wrapperReportsInnermostCodedCause() {
		IBException inner = new IBException(-6, "/tmp/a.txt");
		IBRTException middle = new IBRTException("middle", inner);
		IBRTException outer = new IBRTException(middle);

		// Neither outer nor middle carries a code, so only the deep search reaches inner's -6;
		// getCause(false) stops at the direct cause.
		assertEquals(Integer.MIN_VALUE, outer.getCode());
		assertEquals(-6, outer.getCode(true));
		assertEquals("File not found: /tmp/a.txt", outer.getLocalizedMessage());
		assertSame(middle, outer.getCause(false));
		assertSame(inner, outer.getCause(true));
	}

	@Test
	public void fallsBackToPlainMessages() {
		IllegalStateException root = new IllegalStateException("root cause");
		// a code without arguments gives the bare text; without any code the root cause speaks
		assertEquals("Conversion failed", new IBRTException(-12, root).getLocalizedMessage());
		assertEquals("root cause", new IBException("plain", new IBException(root)).getLocalizedMessage());
		assertEquals("plain", new IBException("plain").getLocalizedMessage());
		assertEquals("boom", IBUtils.getExceptionLocMessage(new RuntimeException("boom"), null));
	}
}
