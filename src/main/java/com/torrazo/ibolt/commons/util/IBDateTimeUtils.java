package com.torrazo.ibolt.commons.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time helpers.
 */
public final class IBDateTimeUtils {

	private IBDateTimeUtils() {
	}

	/**
	 * Parses text with a SimpleDateFormat pattern, e.g. ("2020-03-04", "yyyy-MM-dd").
	 *
	 * @return the date, or null when text does not match the pattern
	 */
	public static Date parseDateTime(String text, String pattern) {
		return parseDateTime(text, pattern, null);
	}

	/**
	 * Parses text with a SimpleDateFormat pattern. The whole text must match and every field must
	 * be in range, so "2020-13-01" does not parse as "yyyy-MM-dd".
	 *
	 * @return the date, or def when text does not match the pattern
	 */
	public static Date parseDateTime(String text, String pattern, Date def) {
		if (IBUtils.isEmpty(text) || IBUtils.isEmpty(pattern)) {
			return def;
		}
		// Built on each call, since SimpleDateFormat is not thread-safe; an invalid pattern throws
		// IllegalArgumentException.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(text, pos);
		// A parse with a ParsePosition stops at the first unmatched character, so without the
		// index check "2020-03-04x" would give a date.
		return (date == null || pos.getIndex() != text.length()) ? def : date;
	}
}
