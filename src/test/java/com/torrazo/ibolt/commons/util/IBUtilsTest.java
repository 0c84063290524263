/*
 * Exercises IBUtils helpers: ntz turning null or empty into a default, isEmpty across strings,
 * collections, maps, arrays and variants, boolean and number parsing with defaults, array
 * concatenation and resizing, splitting separated lists, and merging a properties file into the
 * system properties.
 */
package com.torrazo.ibolt.commons.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torrazo.ibolt.commons.lang.IBMutableVariant;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IBUtilsTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	@Test
	public void ntzAndIsEmpty() {
		// ntz replaces null and "" with the default but keeps " "; an IBMutableVariant is judged
		// by its content, so 5L comes out as "5".
		assertEquals("", IBUtils.ntz((String) null));
		assertEquals("def", IBUtils.ntz("", "def"));
		assertEquals(" ", IBUtils.ntz(" ", "def"));
		assertEquals("def", IBUtils.ntz(new IBMutableVariant(""), "def"));
		assertEquals("5", IBUtils.ntz(new IBMutableVariant(5L)));

		// An empty buffer, list, map or outer String array counts as empty, but an int[0] and a
		// variant holding 0 do not.
		assertTrue(IBUtils.isEmpty((Object) new StringBuffer()));
		assertTrue(IBUtils.isEmpty((Object) new ArrayList()));
		assertTrue(IBUtils.isEmpty((Object) Collections.emptyMap()));
		assertTrue(IBUtils.isEmpty(new String[0][]));
		assertFalse(IBUtils.isEmpty((Object) new int[0]));
		assertFalse(IBUtils.isEmpty(new IBMutableVariant(0L)));
	}

	@Test
	public void convertsWithDefaults() {
		// "On" is true; " yes" with a leading space is false even with true as the default, while
		// "" takes the default.
		assertTrue(IBUtils.toBoolean("On"));
		assertFalse(IBUtils.toBoolean(" yes", true));
		assertTrue(IBUtils.toBoolean("", true));
		// Numbers are read as booleans: -1 is true, and a Short zero with true as the default
		// comes back true.
		assertTrue(IBUtils.toBoolean((Object) Long.valueOf(-1)));
		assertTrue(IBUtils.toBoolean((Object) Short.valueOf((short) 0), true));
		// A string that is no boolean word gives false even with true as the default.
		assertFalse(IBUtils.toBoolean((Object) "maybe", true));
		assertEquals(12L, IBUtils.toLong("12"));
		// "1.5" is not a whole number, so the default -1 is returned.
		assertEquals(-1L, IBUtils.toLong("1.5", -1));
		assertEquals(2.5, IBUtils.toDouble("2.5"), 0);
		// A null input gives the default, 9.
		assertEquals(9.0, IBUtils.toDouble(null, 9), 0);
		assertTrue(IBUtils.isInt("-7"));
		assertFalse(IBUtils.isInt("7.0"));
		// isNumeric accepts the exponent form "1e3", while isInt rejects "7.0".
		assertTrue(IBUtils.isNumeric("1e3"));
	}

	@Test
	public void handlesArraysAndLists() {
		Object[] a = { "a" };
		assertArrayEquals(new Object[] { "a", "b", "c" }, IBUtils.concatArrays(a, new Object[] { "b", "c" }));
		// Concatenating with null returns the same array instance, not a copy.
		assertSame(a, IBUtils.concatArrays(a, null));
		// Growing pads with null; a size of 0 gives null.
		assertArrayEquals(new Object[] { "a", null }, IBUtils.redimArray(a, 2));
		assertNull(IBUtils.redimArray(a, 0));

		// Items are trimmed and empty ones skipped; each character of the second argument acts as
		// a separator, and a list with no items gives null.
		assertArrayEquals(new String[] { "a", "b", "c" }, IBUtils.separatedListToArray(" a ,,b,c"));
		assertArrayEquals(new String[] { "x", "y" }, IBUtils.separatedListToArray("x;y", ";,"));
		assertNull(IBUtils.separatedListToArray(",,"));
	}

	@Test
	public void mergesSystemPropertiesFromAFile() throws Exception {
		File props = mTmp.newFile("sys.properties");
		Files.write(props.toPath(), "ibutils.test.key=merged\n".getBytes("ISO-8859-1"));
		try {
			// The file's keys are added while existing properties such as java.version remain.
			IBUtils.setSystemProperties(props.getPath());
			assertEquals("merged", System.getProperty("ibutils.test.key"));
			assertTrue(System.getProperty("java.version") != null);
		} finally {
			System.clearProperty("ibutils.test.key");
		}
	}
}
