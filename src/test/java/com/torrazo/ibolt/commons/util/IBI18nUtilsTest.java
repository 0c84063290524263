/*
 * Exercises IBI18nUtils: text lookup in a resource bundle with locale fallback and a system
 * property naming the default bundle, a debug mode that answers with "bundle::key", locale parsing
 * and re-decoding text between charsets. The bundle i18n.Texts is read from the test classpath,
 * and every system property set here is cleared in a finally block so it doesn't reach other
 * tests.
 */
package com.torrazo.ibolt.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;

import org.junit.Test;

public class IBI18nUtilsTest {

	@Test
	public void readsTextsFromABundle() {
		// Locale.GERMANY finds the German text, Locale.ROOT with false gives the base text, and a
		// missing key or bundle gives null instead of throwing; a null locale is accepted.
		assertEquals("Hallo {0}", IBI18nUtils.getText("greeting", "i18n.Texts", Locale.GERMANY));
		assertEquals("Hello {0}", IBI18nUtils.getText("greeting", "i18n.Texts", Locale.ROOT, false));
		assertNull(IBI18nUtils.getText("missing", "i18n.Texts", Locale.GERMAN));
		assertNull(IBI18nUtils.getText("greeting", "i18n.None", null));

		System.setProperty(IBI18nUtils.SYS_PROPERTY_BUNDLE_NAME, "i18n.Texts");
		try {
			// With a null bundle name, the name comes from the system property.
			assertEquals("Hallo {0}", IBI18nUtils.getText("greeting", null, Locale.GERMAN));
		} finally {
			System.clearProperty(IBI18nUtils.SYS_PROPERTY_BUNDLE_NAME);
		}
	}

	@Test
	public void debugPropertyAnswersWithBundleAndKey() throws Exception {
		// the flag is read when the class loads, so the class is loaded afresh here
		String[] paths = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] urls = new URL[paths.length];
		for (int i = 0; i < paths.length; i++) {
			urls[i] = new File(paths[i]).toURI().toURL();
		}
		System.setProperty(IBI18nUtils.SYS_PROPERTY_BUNDLE_DEBUG, "true");
		// With a null parent, the loader defines its own copy of the class, whose static setup
		// sees the debug property; the method is called by reflection because that copy is a
		// different Class.
		try (URLClassLoader isolated = new URLClassLoader(urls, null)) {
			Class<?> cls = isolated.loadClass(IBI18nUtils.class.getName());
			Object text = cls.getMethod("getText", String.class, String.class, Locale.class).invoke(null, "greeting", "i18n.Texts", null);
			assertEquals("i18n.Texts::greeting", text);
		} finally {
			System.clearProperty(IBI18nUtils.SYS_PROPERTY_BUNDLE_DEBUG);
		}
	}

	@Test
	public void resolvesLocalesAndConvertsEncodings() throws Exception {
		// Underscores split language, country and variant; an empty string gives null.
		assertEquals(new Locale("en", "US", "POSIX"), IBI18nUtils.getLocale("en_US_POSIX"));
		assertEquals(Locale.GERMANY, IBI18nUtils.getLocale("de_DE"));
		assertEquals(Locale.FRENCH, IBI18nUtils.getLocale("fr"));
		assertNull(IBI18nUtils.getLocale(""));

		String text = "Grüße";
		// convert2Singlebyte encodes the text as UTF-8 and decodes the bytes as Cp1252;
		// convert2Dblbyte reverses this and restores the original.
		String singleByte = IBI18nUtils.convert2Singlebyte("UTF-8", text);
		assertEquals(new String(text.getBytes("UTF-8"), "Cp1252"), singleByte);
		assertEquals(text, IBI18nUtils.convert2Dblbyte("UTF-8", singleByte));
		// For Latin-1 and an unknown charset, the very same instance comes back unchanged.
		assertSame(text, IBI18nUtils.convert2Dblbyte(IBI18nUtils.ENCODING_LATIN1, text));
		assertSame(text, IBI18nUtils.convert2Singlebyte("no-such-charset", text));
	}
}
