/*
 * Exercises the immutable and mutable variants: converting strings, numbers, dates, booleans,
 * bytes and objects between kinds, null values that keep their kind, setting new values,
 * comparison and equality, deep and shallow cloning, and the null-tolerant IBVariantHelper. Each
 * test builds variants in place and asserts the result of one conversion or call.
 */
package com.torrazo.ibolt.commons.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.util.IBUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class VariantTest {

	@Test
	public void convertsStringsToOtherKinds() throws Exception {
		IBImmutableVariant num = new IBImmutableVariant("42");
		assertTrue(num.isString());
		assertEquals(42L, num.toLong());
		assertEquals(42.0, num.toDouble(), 0);
		// "4.2x" is not a whole number, so toLong falls back to the given default -1.
		assertEquals(-1L, new IBImmutableVariant("4.2x").toLong(-1));
		assertTrue(new IBImmutableVariant("yes").toBoolean());
		assertFalse(new IBMutableVariant("no").toBoolean(true));

		// dates go through the three patterns in turn; a number is taken as milliseconds
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2020-03-04 05:06:07"),
				new IBImmutableVariant("2020-03-04T05:06:07").toDateTime());
		// The expected date is what SimpleDateFormat gives for the same pattern, midnight of that
		// day in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-03-04"), new IBMutableVariant("2020-03-04").toDateTime());
		assertEquals(new SimpleDateFormat("HH:mm:ss").parse("05:06:07"), new IBImmutableVariant("05:06:07").toDateTime());
		assertEquals(new Date(1000), new IBImmutableVariant("1000").toDateTime());
		Date def = new Date(7);
		// Month 13 and day 45 give no date, so the very same def object comes back.
		assertSame(def, new IBImmutableVariant("2020-13-45").toDateTime(def));
	}

	@Test
	public void convertsNumbersAndObjects() {
		assertEquals("5", new IBImmutableVariant(5L).toString());
		// 2.9 becomes 2, so the double-to-long conversion truncates rather than rounds.
		assertEquals(2L, new IBImmutableVariant(2.9).toLong());
		assertEquals(1L, new IBMutableVariant(true).toLong());
		assertEquals(new Date(9), new IBImmutableVariant(9L).toDateTime());
		assertEquals(3L, new IBMutableVariant(Integer.valueOf(3)).toLong());
		assertEquals(4.5, new IBMutableVariant((Object) "4.5").toDouble(), 0);
		assertArrayEquals("ab".getBytes(), new IBImmutableVariant("ab").toBytes());

		// a plain object comes back as it is; a date or byte array comes back as a copy
		assertEquals(5L, new IBImmutableVariant((Object) Integer.valueOf(5)).toLong());
		IBImmutableVariant date = new IBImmutableVariant(new Date(10));
		((Date) date.toObject()).setTime(20);
		assertEquals(new Date(10), date.toDateTime());
		IBImmutableVariant bytes = new IBImmutableVariant(new byte[] { 1 });
		((byte[]) bytes.toObject())[0] = 2;
		assertArrayEquals(new byte[] { 1 }, bytes.toBytes());
	}

	@Test
	public void reportsNullKinds() {
		// The cast selects the String constructor, giving a null of string kind: isNull and
		// isString both hold, and the one-argument converters return their defaults.
		IBImmutableVariant nullString = new IBImmutableVariant((String) null);
		assertTrue(nullString.isNull());
		assertTrue(nullString.isString());
		assertEquals("def", nullString.toString("def"));
		byte[] noBytes = {};
		assertSame(noBytes, nullString.toBytes(noBytes));
		assertSame(noBytes, new IBImmutableVariant((byte[]) null).toBytes(noBytes));
		Date def = new Date(7);
		assertEquals(7L, new IBImmutableVariant((Date) null).toLong(7));
		assertSame(def, new IBImmutableVariant((Date) null).toDateTime(def));

		// The no-argument constructor gives kind 0, which is none of the seven kinds, and
		// IBUtils.isEmpty counts it as empty.
		IBMutableVariant unassigned = new IBMutableVariant();
		assertTrue(unassigned.isNull());
		assertEquals(0, unassigned.getType());
		assertTrue(IBUtils.isEmpty(unassigned));

		// setValueToNull keeps the kind and drops the value
		Object[][] kinds = { { new IBMutableVariant("s"), 3 }, { new IBMutableVariant(1L), 1 }, { new IBMutableVariant(1.5), 2 },
				{ new IBMutableVariant(true), 5 }, { new IBMutableVariant(new Date()), 4 },
				{ new IBMutableVariant(new byte[] { 1 }), 7 }, { new IBMutableVariant(new StringBuilder()), 6 } };
		for (Object[] kind : kinds) {
			IBMutableVariant var = (IBMutableVariant) kind[0];
			var.setValueToNull();
			assertTrue(var.isNull());
			assertTrue(var.isOfType((Integer) kind[1]));
		}
	}

	@Test
	public void setsValues() {
		IBMutableVariant var = new IBMutableVariant("a");
		var.setValue(12L);
		assertTrue(var.isLong());
		// Setting from another variant takes over its kind and value, so var turns from long to
		// double.
		var.setValue(new IBImmutableVariant(3.5));
		assertTrue(var.isDouble());
		assertEquals(3.5, var.toDouble(), 0);

		Date date = new Date(123456);
		var.setValue(date);
		assertEquals(date, var.toDateTime());
		var.setValue(new IBImmutableVariant(new Date(5)));
		assertEquals(new Date(5), var.toDateTime());

		byte[] bytes = { 1, 2, 3 };
		var.setValue(new IBImmutableVariant(bytes));
		assertArrayEquals(bytes, var.toBytes());

		var.setValue(new IBImmutableVariant((String) null));
		assertTrue(var.isNull());
	}

	@Test
	public void compares() {
		// Strings compare ignoring case: "abc" sorts before "ABD" and equals "ABC".
		assertTrue(new IBImmutableVariant("abc").compareTo(new IBImmutableVariant("ABD")) < 0);
		assertEquals(0, new IBImmutableVariant("abc").compareTo(new IBImmutableVariant("ABC")));
		assertTrue(new IBMutableVariant(10L).compareTo(new IBMutableVariant(2L)) > 0);
		assertTrue(new IBImmutableVariant(new Date(1)).compareTo(new IBImmutableVariant(new Date(2))) < 0);
		assertEquals(0, new IBImmutableVariant(false).compareTo(new IBImmutableVariant(false)));
		// other kinds and nulls rank below
		assertEquals(1, new IBImmutableVariant(1L).compareTo((Object) new IBImmutableVariant(1.0)));
		// 0L with true is expected to be a null long: it ranks below 1L and is not equal to a
		// plain 0L.
		assertEquals(1, new IBImmutableVariant(1L).compareTo(new IBImmutableVariant(0L, true)));
		assertEquals(0, new IBImmutableVariant((String) null).compareTo(new IBImmutableVariant((String) null)));
		assertEquals(-1, new IBImmutableVariant((String) null).compareTo(new IBImmutableVariant("a")));
		assertEquals(new IBImmutableVariant(7L), new IBImmutableVariant(7L));
		// equals needs the same kind as well as the same value, so 7L and 7.0 differ.
		assertFalse(new IBImmutableVariant(7L).equals(new IBImmutableVariant(7.0)));
		assertFalse(new IBImmutableVariant(0L, true).equals(new IBImmutableVariant(0L)));
		assertEquals(new IBImmutableVariant((String) null), new IBImmutableVariant((String) null));
		// Byte arrays compare by content and their hash codes agree, so such variants can serve as
		// map keys.
		assertEquals(new IBImmutableVariant(new byte[] { 1, 2 }), new IBImmutableVariant(new byte[] { 1, 2 }));
		assertEquals(new IBImmutableVariant(new byte[] { 1, 2 }).hashCode(), new IBImmutableVariant(new byte[] { 1, 2 }).hashCode());
	}

	@Test
	public void clonesDeepAndShallow() {
		IBMutableVariant payload = new IBMutableVariant("inner");
		IBMutableVariant holder = new IBMutableVariant((Object) payload);

		// The deep clone holds a new nested variant that still equals payload, while the shallow
		// clone shares payload itself.
		IBMutableVariant deep = (IBMutableVariant) holder.clone(true);
		assertNotSame(payload, deep.toObject());
		assertEquals(payload, deep.toObject());
		assertSame(payload, ((IBMutableVariant) holder.clone(false)).toObject());

		byte[] bytes = { 1, 2 };
		// With false the array is kept as given, as the shallow clone returning the very same
		// array through toBytes(null, false) shows.
		IBImmutableVariant byteVar = new IBImmutableVariant(bytes, false);
		assertNotSame(bytes, ((IBImmutableVariant) byteVar.clone(true)).toBytes(null, false));
		assertSame(bytes, ((IBImmutableVariant) byteVar.clone(false)).toBytes(null, false));
		assertTrue(((IBImmutableVariant) new IBImmutableVariant(0L, true).clone()).isNull());

		try {
			// The variant cannot deep-copy a StringBuilder, so clone(true) throws an IBRTException
			// with code -8.
			new IBMutableVariant(new StringBuilder("x")).clone(true);
			fail();
		} catch (IBRTException e) {
			assertEquals(-8, e.getCode());
		}
	}

	@Test
	public void helperToleratesNullVariant() {
		// IBVariantHelper accepts a null variant and answers with the default or with null.
		assertEquals(7L, IBVariantHelper.toLong(null, 7L));
		assertNull(IBVariantHelper.toString(null));
		assertNull(IBVariantHelper.toDateTime(null));
		assertTrue(IBVariantHelper.toBoolean(new IBMutableVariant("on")));
		assertEquals("x", IBVariantHelper.toString(new IBMutableVariant(), "x"));
	}
}
