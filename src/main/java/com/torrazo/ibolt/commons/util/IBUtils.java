package com.torrazo.ibolt.commons.util;

import com.torrazo.ibolt.commons.exception.IBExceptional;
import com.torrazo.ibolt.commons.lang.IBVariant;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.UUID;

public final class IBUtils {
	/**
	 * Falls back to "\n" when the property is not set.
	 */
	public static final String NLN = System.getProperty("line.separator", "\n");
	public static final String ASTERISK = "*";

	public static final String NONE = "$NONE$";
	public static final String NBSP = "&nbsp;";
	public static final String ALL = "$ALL$";  
	public static final String ANY = "$ANY$";  
	public static final String SELECT = "$SELECT$";
	public static final String EMPTY = "$EMPTY$";
	public static final String PROTOCOL = "$PROTOCOL$";
	public static final String HOST = "$HOST$";
	public static final String PORT = "$PORT$";

	public static final String[] PROTOCOLS = new String[]{"http://", "https://", "ftp://", "file://", "gopher://", "news://",
			"mailto:", "javascript:"};

    /**
     * Private constructor. Ensure that is final and hence cannot be instantiated.
     */
    private IBUtils() {
    }

    /**
	 * Not NULL or ZERO length:
	 *      example: if (ntz(someStr).equals("someValue"))
	 *
	 * @param text string to check
	 * @return text if any or "" otherwise
	 */
	public static String ntz(String text) {
		return ntz(text, "");
	}

    /**
	 * Not NULL or ZERO length:
	 *      example: if (ntz(someStr, "someDefValue").equals("someValue"))
	 *
	 * @param text
	 * @param ret
	 * @return text if any or ret otherwise
	 */
	public static String ntz(String text, String ret) {
		// An empty string is replaced by ret just like null, but a string of spaces is kept.
		return ((text != null) && (text.length() > 0)) ? text : ret;
	}

    /**
     * Null to Zero Length.
     *
     * @param val variant value to check
     * @return same as ntz(val, "") - see {@link IBUtils#ntz(IBVariant, String)}
     */
    public static String ntz(IBVariant val) {
        return ntz(val, "");
    }


    /**
     * Null to Default. if val is empty or null return default value
     *
     * @param val variant value to check
     * @param def default value to return
     * @return val or def (str rep)
     */
    public static String ntz(IBVariant val, String def) {
        // A variant is empty when null, holding a null value, or holding empty string or data; see
        // isEmpty(IBVariant).
        return isEmpty(val) ? def : val.toString();
    }

    /**
	 * Simple check if this string is either a number or not
	 *
	 * @param num number to check the integrity of
	 * @return true if num is integer
	 */
	public static boolean isInt(String num) {
		if (isEmpty(num)) return false;
		
		try { 
			// Accepts only whole numbers in the long range; "12.0" and values beyond 2^63-1 give
			// false.
			Long.parseLong(num); 
			return true; 
		} catch (Exception e) { 
			return false; 
		}
	}

	/**
    * Simple check if this string is either a number or not
    *
    * @param num number to check the integrity of
    * @return true if num is number
    */
	public static boolean isNumeric(final String num) {
		if (isEmpty(num)) return false;

		try { 
			// Double parsing also accepts forms such as "1e3", "NaN" and "Infinity", and ignores
			// leading and trailing whitespace.
			Double.parseDouble(num);  
			return true; 
		} catch (Exception e) { 
			return false; 
		}
	}

    /**
	 * NULL or ZERO length check
	 *
	 * @param val check
	 * @return true if val is NULL or ZERO length
	 */
	public static boolean isEmpty(String val) {
		return ((val == null) || (val.length() <= 0));
	}

    /**
     * Return most indicative multiple empty condition
     *
     * @param val to check for empty values on multiple levels
     * @return true of val is empty
     */
    public static boolean isEmpty(final String[] val) {
        return ((val == null) || (val.length <= 0));
    }

    /**
     * Check if empty variant
     * Check what the given
     * val really containes (real value, i.e. does not represent empty string
     * or data?) and call accordingly more detailed isEmpty at that level
     *
     * @param variant to test if it is empty
     * @return true if variant is null, null value or represents empty string/data
     */
    public static boolean isEmpty(IBVariant variant) {
        // A null reference and a variant holding a null value are both treated as empty; any other
        // kind of value counts as non-empty.
        if ((variant != null) && !variant.isNull()) {
            if (variant.isString())
                return isEmpty(variant.toString());
            else if (variant.isDateTime())
                return isEmpty(variant.toDateTime());
            else if (variant.isBytes())
                return variant.toBytes(new byte[0]).length == 0;
            else if (variant.isObject())
                return isEmpty(variant.toObject());

            //whatever it is it's not null!
            return false;
        }

        return true;
    }

    /**
     * Return most indicative multiple empty condition
     *
     * @param val to check for empty values on multiple levels
     * @return true of val is empty
     */
    public static boolean isEmpty(final Object[] val) {
        return ((val == null) || (val.length <= 0));
    }

    /**
     * Return most indicative multiple empty condition
     *
     * @param val to check for empty values on multiple levels
     * @return true of val is empty
     */
    public static boolean isEmpty(final String[][] val) {
        return ((val == null) || (val.length <= 0));
    }

    /**
     * Return most indicative multiple empty condition
     *
     * @param val to check for empty values on multiple levels
     * @return true of val is empty
     */
    public static boolean isEmpty(final Object val) {
        if (val == null)
            return true;
        else if (val instanceof String)
            return isEmpty((String) val);
        else if (val instanceof StringBuffer) {
            if (((StringBuffer) val).length() == 0) return true;
            return false;
        }
        else if (val instanceof Map) {
            if (((Map) val).size() == 0) return true;
            return false;
        }
        else if (val instanceof Collection) {
            if (((Collection) val).size() == 0) return true;
            return false;
        }
        else if (val instanceof IBVariant)
            return isEmpty((IBVariant) val);

        // Any other non-null object, including arrays passed as Object, counts as non-empty here.
        return false;
    }

    /**
	 * Get's boolean value out of string
	 *
	 * @param val string to check
	 * @return true if string is set ("on", "yes", "true", "1") of false otherwise
	 */
	public static boolean toBoolean(final String val) {
		return toBoolean(val, false);
	}

	/**
	 * Get's boolean value out of string
	 *
	 * @param val string to check
	 * @param def default value
	 * @return def if empty true if string is set ("on", "yes", "true", "1") of false otherwise
	 */
	public static boolean toBoolean(String val, boolean def) {
		if (isEmpty(val)) return def;

		// Comparison is case-insensitive, so "TRUE", "On" and "YES" all give true; surrounding
		// spaces are not trimmed, so " yes" gives false.
		val = val.toLowerCase();
		if ("true".equals(val) || "on".equals(val) ||
			"yes".equals(val) || "1".equals(val)) {
			return true;
		}

		return false;
	}

	/**
	 * Gets boolean value out of an object
	 *
	 * @param val to decide boolean from
	 * @return boolean value of val
	 */
	public static boolean toBoolean(final Object val) {
		return toBoolean(val, false);
	}

	/**
	 * Gets boolean value out of an object
	 *
	 * @param val to decide boolean from
	 * @param def default return value
	 * @return boolean value of val or def
	 */
	public static boolean toBoolean(final Object val, final boolean def) {
		boolean ret = def;

		// Empty values short-circuit to def, so "" or an empty collection never reach the type
		// checks below.
		if (!isEmpty(val)) {
			if (val instanceof IBVariant) {
				ret = ((IBVariant) val).toBoolean(def);
			} 
			else if (val instanceof Boolean) {
				ret = (Boolean) val;
			} 
			else if (val instanceof String) {
				// A non-empty string goes through the default-false overload, so any unrecognised
				// text yields false, not def.
				ret = toBoolean((String) val);
			} 
			else if (val instanceof Long) {
				// Numeric wrappers are true for any nonzero value, e.g. -1 or 0.5 give true and
				// only 0 gives false.
				ret = (((Long) val).longValue() != 0);
			} 
			else if (val instanceof Double) {
				ret = (((Double) val).doubleValue() != 0);
			} 
			else if (val instanceof Integer) {
				ret = (((Integer) val).intValue() != 0);
			}
			else if (val instanceof Float) {
				ret = (((Float) val).floatValue() != 0);
			}
			else {
				// Types not listed above, such as Short or BigDecimal, fall back to def.
				ret = def;
			}
		}

		return ret;
	}

	/**
	 * Simple long value extraction from string
	 *
	 * @param val string to extract long value of
	 * @return long value of string val or 0 otherwise
	 */
	public static long toLong(String val) {
		return toLong(val, 0);
	}

	/**
	 * Simple long value extraction from string
	 *
	 * @param val  string to extract long value of
	 * @param def default return value
	 * @return long value of string val or def otherwise
	 */
	public static long toLong(final String val, final long def) {
		try {
			// Null, empty, fractional or out-of-range text all fall back to def instead of
			// throwing.
			return Long.parseLong(val);
		} 
		catch (Exception e) {
			return def;
		}
	}

	/**
	 * Simple double value extraction from string
	 *
	 * @param val
	 * @return double value of string val or 0 otherwise
	 */
	public static double toDouble(String val) {
		return toDouble(val, 0);
	}

	/**
	 * Simple number extraction from string
	 *
	 * @param val to extract number from
	 * @param def default return number
	 * @return number value of string val or def otherwise
	 */
	public static double toDouble(final String val, final double def) {
		try {
			// Null or unparsable text falls back to def; "NaN" parses and is returned as NaN.
			return Double.parseDouble(val);
		} 
		catch (Exception e) {
			return def;
		}
	}

	/**
	 * Simple general exception message extraction
	 *
	 * @param e exception to extract message of
	 * @param locale to extract message for (if set)
	 * @return message of exception e
	 */
	public static String getExceptionLocMessage(final Throwable e, final Locale locale) {
		String errMsg = "";

		// Throws NullPointerException when e is null. The plain message is the fallback used when
		// the localized lookup gives nothing.
		String origMsg = e.getMessage();
		if (isEmpty(origMsg)) {
			origMsg = e.getLocalizedMessage();
		}

		if (e instanceof IBExceptional) {
			errMsg = ((IBExceptional) e).getLocalizedMessage(locale);
		}

		// An empty localized text from IBExceptional also falls back to the plain message, which
		// itself may be null.
		if (isEmpty(errMsg)) {
			errMsg = origMsg;
		}

		return errMsg;
	}

    /**
     * Sets system properties provided in filePath. Uses default mergeProps = true
     *
     * @param filePath system properties filePath
     * @throws IOException thrown if filePath malfunction
     */
    public static void setSystemProperties(String filePath) throws IOException {
        setSystemProperties(filePath, true);
    }

	/**
	 * Sets the system properties (and, by the way, JVM level also!!!_
	 *
	 * @param filePath system properties filePath
	 * @param mergeProps if set true the system properties are merged with current system properties values
	 * @throws IOException thrown if filePath malfunction
	 */
	public static void setSystemProperties(String filePath, boolean mergeProps) throws IOException {
		// The file is read completely before anything changes, so a failed load leaves the system
		// properties as they were.
		Properties props = IBFilesUtils.loadProperties(filePath);
		if (mergeProps) {
			// Merging overwrites existing keys with the file's values and keeps every key the file
			// does not mention.
			System.getProperties().putAll(props);
		} else {
			// Replaces the whole JVM-wide property set, so keys absent from the file, including
			// standard ones such as line.separator, are no longer visible through
			// System.getProperty afterwards.
			System.setProperties(props);
		}
	}

	/**
	 * Concat 2 arrays together
	 *
	 * @param ary1 One to add
	 * @param ary2 To add the first one to
	 * @return array concatation of both arrays. Neither array's values are modified
	 */
	public static Object[] concatArrays(final Object[] ary1, final Object[] ary2) {
		// When only one array is given, that same instance is returned rather than a copy, so
		// later writes to it show through.
		if ((ary1 != null) && (ary2 == null)) {
			return ary1;
		}
		if ((ary2 != null) && (ary1 == null)) {
			return ary2;
		}
		if ((ary1 == null) && (ary2 == null)) {
			return null;
		}

		// Reached only when both arrays are non-null; e.g. lengths 2 and 3 give a 5-element array
		// with ary1's items first.
		int len = ary1.length + ary2.length;
		Object[] concated = new Object[len];

		System.arraycopy(ary1, 0, concated, 0, ary1.length);
		System.arraycopy(ary2, 0, concated, ary1.length, ary2.length);

		return concated;
	}

	/**
	 * Resize array out of existing array
	 *
	 * @param ary to resize
	 * @param dim new array dimension
	 * @return ary redimensioned to required dimension
	 */
	public static Object[] redimArray(final Object[] ary, final int dim) {
		// A zero or negative size gives null instead of an empty array.
		if ((ary == null) || (dim <= 0)) {
			return null;
		}

		Object[] redimed = new Object[dim];

		// Shrinking drops trailing elements and growing leaves the new tail null; e.g. 5 items
		// resized to 3 keep the first 3.
		int len = Math.min(ary.length, dim);
		System.arraycopy(ary, 0, redimed, 0, len);

		return redimed;
	}
	
	/**
	 * Creates an exact copy of the given array
	 * 
	 * @param arr Array to copy
	 * @return exact copy of the array argument
	 */
	public static Object[] copyArray(final Object[] arr) {
		
		if (arr == null) {
			return null;
		}
		
		// A shallow copy: the new array holds the same element references.
		Object[] cArr = new Object[arr.length];
		System.arraycopy(arr, 0, cArr, 0, arr.length);
		
		return cArr;
	}

	/**
	 * Get array out of comma separated list string
	 *
	 * @param sl comma separated list
	 * @return sl as array
	 */
	public static String[] separatedListToArray(final String sl) {
		return separatedListToArray(sl, null);
	}

	/**
	 * Get array out of separated list string
	 *
	 * @param sl  separated list
	 * @param sep separator for tokens (default is comma)
	 * @return sl as array
	 */
	public static String[] separatedListToArray(String sl, String sep) {
		// Null or empty input gives null rather than an empty array; callers must check for it.
		if (isEmpty(sl)) return null;

		// Each character of sep is a separate delimiter, so ";," splits on either character.
		sep = ntz(sep, ",");

		// StringTokenizer skips empty tokens, so "a,,b" gives two items, not three.
		StringTokenizer items = new StringTokenizer(sl, sep);

		String[] o = null;
		int length = items.countTokens();
		// A string made only of separators, e.g. ",,", has no tokens and also gives null.
		if (length > 0) {
			o = new String[length];

			int counter = 0;
			while (items.hasMoreTokens()) {
				// Tokens are trimmed, so "a , b" gives "a" and "b"; a token of only spaces becomes
				// "".
				o[counter] = items.nextToken().trim();
				counter++;
			}
		}

		return o;
	}
	
	public static void EndlessLoop() {
		while (true) {
		}
		
	}
	
	public static String getStackTrace(Throwable t) {
		String stackTraceAsString = "";
		java.io.StringWriter sw = new java.io.StringWriter();                            
		java.io.PrintWriter pw = new java.io.PrintWriter(sw, true);
		// The writer is in-memory, so the close below cannot fail in practice and the catch only
		// satisfies the checked signature.
		t.printStackTrace(pw);
		pw.flush();
		sw.flush();
		stackTraceAsString = sw.toString();
		pw.close();
		try {
			sw.close();
		} catch (java.io.IOException e) {e.printStackTrace();}
		
		return stackTraceAsString;
	}
	
	/**
	 * gets the Hostname that the JVM is running on
	 * @return hostname
	 */
	public static String getHostName() {
		 String ret = null;
		try {
			InetAddress iaddr = InetAddress.getLocalHost();
			ret = iaddr.getHostName();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		// Returns null when the local host name cannot be resolved, so callers must handle null.
		return ret;
	}
	
	public static String getGUID() {
		// A random (version 4) UUID in the standard 36-character hyphenated form.
		return UUID.randomUUID().toString();
	}

};
