package com.torrazo.ibolt.commons.util;

import com.torrazo.ibolt.commons.lang.IBVariant;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * String helpers: literal search and replace, splitting, trimming, padding, message formatting
 * and query strings.
 */
public final class IBStringUtils {

	/**
	 * Charset used for query strings when none is given.
	 */
	private static final String DEFAULT_CHARSET = "UTF-8";

	private IBStringUtils() {
	}

	/**
	 * Replaces every occurrence of find in text with repl, literally, e.g. ("a.b.c", ".", "\\.")
	 * gives "a\.b\.c".
	 *
	 * @return the replaced text, or text itself when text or find is null or empty
	 */
	public static String searchReplace(String text, String find, String repl) {
		if (IBUtils.isEmpty(text) || IBUtils.isEmpty(find)) {
			return text;
		}
		// String.replace is literal, so characters such as '.', '$' or '\' in find or repl need no
		// escaping.
		return text.replace(find, IBUtils.ntz(repl));
	}

	/**
	 * @return the part of s before the last sep, e.g. "a.b.txt" gives "a.b", or s itself when sep
	 *         does not occur
	 */
	public static String substringBeforeLast(String s, String sep) {
		if (IBUtils.isEmpty(s) || IBUtils.isEmpty(sep)) {
			return s;
		}
		int pos = s.lastIndexOf(sep);
		// A sep at the very start gives an empty result, e.g. ".txt" gives "".
		return pos == -1 ? s : s.substring(0, pos);
	}

	/**
	 * @return num padded on the left with padChar to width characters, e.g. (7, 3, '0') gives "007"
	 */
	public static String getPaddedNumber(long num, int width, char padChar) {
		// A number already width characters wide or wider comes back unchanged, e.g. (1234, 3,
		// '0') gives "1234".
		StringBuilder ret = new StringBuilder(String.valueOf(num));
		while (ret.length() < width) {
			ret.insert(0, padChar);
		}
		return ret.toString();
	}

	/**
	 * @return s without one leading expr, e.g. ("//a", "/") gives "/a"
	 */
	public static String trimStartExpr(String s, String expr) {
		if (IBUtils.isEmpty(s) || IBUtils.isEmpty(expr) || !s.startsWith(expr)) {
			return s;
		}
		return s.substring(expr.length());
	}

	/**
	 * @param all whether every trailing expr is removed, or only the last one
	 * @return s without its trailing expr, e.g. ("ADT.A01..", ".", true) gives "ADT.A01"
	 */
	public static String trimEndExpr(String s, String expr, boolean all) {
		if (IBUtils.isEmpty(s) || IBUtils.isEmpty(expr)) {
			return s;
		}
		// The loop ends because expr is not empty, so s gets shorter on every turn; ("a..", ".",
		// false) gives "a.".
		while (s.endsWith(expr)) {
			s = s.substring(0, s.length() - expr.length());
			if (!all) {
				break;
			}
		}
		return s;
	}

	/**
	 * Splits s at every literal sep and keeps empty items, e.g. ("a||b", "|") gives {"a", "", "b"}.
	 *
	 * @return the items, or null when s is null
	 */
	public static String[] splitList(String s, String sep) {
		if (s == null) {
			return null;
		}
		// indexOf with an empty sep would match at start every time without moving on, so the
		// whole string is returned as one item.
		if (IBUtils.isEmpty(sep)) {
			return new String[] { s };
		}
		List<String> items = new ArrayList<String>();
		int start = 0;
		// Each search starts after the last sep: for ("a||b", "|") pos 1 gives "a", then start 2
		// and pos 2 give "", then no match.
		for (int pos; (pos = s.indexOf(sep, start)) != -1; start = pos + sep.length()) {
			items.add(s.substring(start, pos));
		}
		// The tail is always added, so a trailing sep gives a last item "" and an empty s gives
		// {""}.
		items.add(s.substring(start));
		return items.toArray(new String[items.size()]);
	}

	/**
	 * Splits s into rows at sep and each row into items at subSep, both literally; empty rows and
	 * items keep their place, e.g. ("a|b~c||d", "|", "~", false, false) gives {{"a"}, {"b", "c"},
	 * {""}, {"d"}}.
	 *
	 * @param trim whether each item is trimmed
	 * @param ignoreEmpty whether empty rows are left out
	 * @return the rows, or null when s is null
	 */
	public static String[][] split2DList(String s, String sep, String subSep, boolean trim, boolean ignoreEmpty) {
		String[] rows = splitList(s, sep);
		if (rows == null) {
			return null;
		}
		List<String[]> ret = new ArrayList<String[]>();
		for (int i = 0; i < rows.length; i++) {
			// A row of blanks also counts as empty, even when trim is false.
			if (ignoreEmpty && rows[i].trim().length() == 0) {
				continue;
			}
			// An empty subSep leaves each row as one item, since splitList then does not split.
			String[] items = splitList(rows[i], subSep);
			for (int j = 0; trim && j < items.length; j++) {
				items[j] = items[j].trim();
			}
			ret.add(items);
		}
		return ret.toArray(new String[ret.size()][]);
	}

	/**
	 * Formats text with java.text.MessageFormat, e.g. ("missing {0}", {"x"}) gives "missing x".
	 *
	 * @param locale the locale to format with, the default one if null
	 * @return the formatted text, or null when text is null
	 */
	public static String formatMessage(String text, Object[] args, Locale locale) {
		if (text == null) {
			return null;
		}
		// MessageFormat reads single quotes as escapes, so "can't {0}" loses the quote and leaves
		// {0} unformatted; a literal quote needs ''. A new instance is made on each call because
		// MessageFormat is not thread-safe.
		return new MessageFormat(text, locale == null ? Locale.getDefault() : locale).format(args);
	}

	/**
	 * Reads name/value rows out of a variant that holds a Map (e.g. Properties), one row for each
	 * entry, or a 2-dim array, each cell as its string.
	 *
	 * @return the rows, or null when the variant holds neither
	 */
	public static String[][] get2DimArrayFromVar(IBVariant var) {
		// A null variant gives null, like any value that is neither a Map nor a 2-dim array.
		Object val = var == null ? null : var.toObject();
		String[][] ret = null;

		if (val instanceof Map) {
			Map map = (Map) val;
			// Rows follow the map's iteration order, which for Properties or a HashMap is not
			// defined.
			ret = new String[map.size()][];
			int i = 0;
			for (Iterator it = map.entrySet().iterator(); it.hasNext(); i++) {
				Map.Entry entry = (Map.Entry) it.next();
				ret[i] = new String[] { toText(entry.getKey()), toText(entry.getValue()) };
			}
		} else if (val instanceof Object[][]) {
			// A String[][] is also an Object[][], so string tables come through here; rows may
			// differ in length and each keeps its own.
			Object[][] rows = (Object[][]) val;
			ret = new String[rows.length][];
			for (int i = 0; i < rows.length; i++) {
				ret[i] = new String[rows[i].length];
				for (int j = 0; j < rows[i].length; j++) {
					ret[i][j] = toText(rows[i][j]);
				}
			}
		}
		return ret;
	}

	/**
	 * @return true when array holds s; a null s matches a null item
	 */
	public static boolean isInArray(String s, String[] array) {
		// A null array holds nothing and gives false.
		for (int i = 0; array != null && i < array.length; i++) {
			if (Objects.equals(s, array[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Splits a query string into decoded name/value rows, e.g. "a=1&b=x%20y" gives {{"a", "1"},
	 * {"b", "x y"}}; a name without '=' gets a null value.
	 *
	 * @param charset the charset of the encoded text, UTF-8 if empty
	 */
	public static String[][] qryStringToArray(String qs, String charset) throws UnsupportedEncodingException {
		charset = IBUtils.ntz(charset, DEFAULT_CHARSET);
		List<String[]> ret = new ArrayList<String[]>();
		// Empty pairs, e.g. from "a=1&&b=2" or a trailing '&', are skipped below.
		String[] pairs = splitList(IBUtils.ntz(qs), "&");

		for (int i = 0; i < pairs.length; i++) {
			if (IBUtils.isEmpty(pairs[i])) {
				continue;
			}
			// Only the first '=' splits the pair, so "a=b=c" gives name "a" and value "b=c".
			int eq = pairs[i].indexOf('=');
			String name = eq == -1 ? pairs[i] : pairs[i].substring(0, eq);
			// URLDecoder turns '+' into a space and throws IllegalArgumentException on a broken
			// escape such as "%2".
			String value = eq == -1 ? null : URLDecoder.decode(pairs[i].substring(eq + 1), charset);
			ret.add(new String[] { URLDecoder.decode(name, charset), value });
		}
		return ret.toArray(new String[ret.size()][]);
	}

	/**
	 * Appends name=value to a query string, e.g. ("a=1", "b", "x y", true, null) gives "a=1&b=x+y".
	 *
	 * @param encode whether name and value are URL encoded in charset (UTF-8 if empty)
	 * @return the query string with the pair added; a null value is added as ""
	 */
	public static String addQryStringParam(String qs, String name, String value, boolean encode, String charset)
			throws UnsupportedEncodingException {
		charset = IBUtils.ntz(charset, DEFAULT_CHARSET);
		value = IBUtils.ntz(value);
		// URLEncoder writes a space as '+', which qryStringToArray decodes back to a space.
		String pair = encode ? URLEncoder.encode(name, charset) + "=" + URLEncoder.encode(value, charset) : name + "=" + value;
		// No '&' is put before the first pair.
		return IBUtils.isEmpty(qs) ? pair : qs + "&" + pair;
	}

	/**
	 * Makes a name that is safe as one file-system name: every character but letters, digits, '-'
	 * and '_' becomes '_', e.g. "-//A//DTD B 1.0//EN" gives "-__A__DTD_B_1_0__EN".
	 */
	public static String flattenChars(String id) {
		if (id == null) {
			return null;
		}
		StringBuilder ret = new StringBuilder(id.length());
		for (int i = 0; i < id.length(); i++) {
			char c = id.charAt(i);
			// isLetterOrDigit accepts every Unicode letter and digit, so "é" is kept as it is.
			ret.append(Character.isLetterOrDigit(c) || c == '-' || c == '_' ? c : '_');
		}
		return ret.toString();
	}

	private static String toText(Object val) {
		return val == null ? null : val.toString();
	}
}
