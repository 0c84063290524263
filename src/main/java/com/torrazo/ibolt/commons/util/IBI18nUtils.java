package com.torrazo.ibolt.commons.util;

import com.torrazo.ibolt.commons.logging.IBLog;
import com.torrazo.ibolt.commons.logging.IBLogger;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility methods supporting the Internationalization (i18n).
 * 
 */
public final class IBI18nUtils {
	private static IBLog sLog = IBLogger.getLog(IBI18nUtils.class);
	
	/**
	 * Constant for System property key denoting the default file encoding (<code>"file.encoding"</code>).
	 */
	public static final String SYS_PROPERTY_FILE_ENCODING 	= "file.encoding";
	
	/**
	 * Constant for System property key denoting the default bundle name (<code>"com.torrazo.ibolt.commons.util.bundle.name"</code>).
	 */
	public static final String SYS_PROPERTY_BUNDLE_NAME 	= "com.torrazo.ibolt.commons.util.bundle.name";
	
	/**
	 * Constant for System property key denoting the bundle debugging flag (<code>"com.torrazo.ibolt.commons.util.bundle.debug"</code>).<br>
	 * <br>
	 * <p>
	 * If the value is <code>true</code>, any call for resource bundle key will return the BundleName::Key instead of the value defined in the bundle. This may be useful to discover if there is missing key definition in a bundle.
	 */
	public static final String SYS_PROPERTY_BUNDLE_DEBUG 	= "com.torrazo.ibolt.commons.util.bundle.debug";
	
	/**
	 * Constant defining the Latin1 encoding (<code>"Cp1252"</code>).
	 */
	public static final String ENCODING_LATIN1 				= "Cp1252";
	
	/**
	 * Constant defining the UTF encoding (<code>"UTF-8"</code>).
	 */
	public static final String ENCODING_UTF8 				= "UTF-8";
	
	private static boolean sDebugBundle = IBUtils.toBoolean(System.getProperty(SYS_PROPERTY_BUNDLE_DEBUG), false);
	
	/**
	 * Prevent instantiation of this class.
	 */
	private IBI18nUtils() {
	}

	/**
	 * Returns the text message from the bundle with the defined name and specified locale.<br>
	 * <br>
	 * <p>
	 * If the locale is not <code>null</code> it will be used as specified, otherwise the default locale is used.
	 * <p>
	 * If the bundle name is empty, the one from the System property <code>com.torrazo.ibolt.commons.util.bundle.name</code> is used. Its key is held by the <code>IBI18nUtils.SYS_PROPERTY_BUNDLE_NAME</code> constant.
	 * <p>
	 * If the <code>com.torrazo.ibolt.commons.util.bundle.debug</code> System property is set, the call returns the name of the bundle and key instead of the value defined in a bundle. This may be useful to discover if there is missing key definition in a bundle.
	 * 
	 * @param key the key for desired string
	 * @param bundleName the bundle name to be used
	 * @param locale 
	 * @return the string for the given key
	 */
	public static String getText(String key, String bundleName, Locale locale) {
		return getText(key, bundleName, locale, true);
	}
	
	/**
	 * Returns the text message from the bundle with the defined name and specified locale.<br>
	 * <br>
	 * <p>
	 * If the locale is not <code>null</code> it will be used as specified, otherwise the default locale is used.
	 * <p>
	 * If the bundle name is empty, the one from the System property <code>com.torrazo.ibolt.commons.util.bundle.name</code> is used. Its key is held by the <code>IBI18nUtils.SYS_PROPERTY_BUNDLE_NAME</code> constant.
	 * <p>
	 * If the <code>com.torrazo.ibolt.commons.util.bundle.debug</code> System property is set, the call returns the name of the bundle and key instead of the value defined in a bundle. This may be useful to discover if there is missing key definition in a bundle.<br>
	 * <br>
	 * <p>
	 * If the cascadeClassLoader is <code>true</code>, then the context ClassLoader of the current thread is used first, and only if not successful, the ClassLoader of this class will be used as a fallback.
	 * 
	 * @param key the key for desired string
	 * @param bundleName the bundle name to be used
	 * @param locale 
	 * @param cascadeClassLoader 
	 * @return the string for the given key
	 */
	public static String getText(String key, String bundleName, Locale locale, boolean cascadeClassLoader) {
		try {
			if (locale == null) {
				locale = Locale.getDefault();
			}

			if (IBUtils.isEmpty(bundleName)) {
				bundleName = System.getProperty(SYS_PROPERTY_BUNDLE_NAME);
			}
			
			// In debug mode no bundle is loaded; a null bundle name prints as "null::key".
			if (sDebugBundle) {
				return new StringBuilder(String.valueOf(bundleName)).append("::").append(key).toString();
			}
			
			ResourceBundle res = null;
			
			if (cascadeClassLoader) {
				ClassLoader cl = Thread.currentThread().getContextClassLoader();

				// A bundle missing from the context class loader, or no such loader, is not an error
				// here; the lookup falls back to this class's loader below.
				try {
					res = ResourceBundle.getBundle(bundleName, locale, cl);
				} catch (MissingResourceException | NullPointerException e) {
				}
			}
			
			if (res == null) {
				// The fallback may throw MissingResourceException, which the outer catch turns
				// into null, as it does for a missing key.
				res = ResourceBundle.getBundle(bundleName, locale);
			}

			if (res == null) {
				return null;
			}
			
			return res.getString(key);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns the <code>Locale</code> resolved from provided locale name.
	 * 
	 * @param localeName name of the locale. Locale name can have 1, 2 or 3 parts separated by the underscore "_" character.<br>
	 *  If the locale name is not provided, it returns <code>null</code>.
	 * @return the locale
	 */
	public static Locale getLocale(String localeName) {
		Locale locale = null;
		
		if (!IBUtils.isEmpty(localeName)) {
			// Only the first three parts are used; example "en_US_POSIX" gives language en,
			// country US, variant POSIX.
			String[] parts = IBStringUtils.splitList(localeName, "_");
			
			if (parts.length > 2) {
				locale = new Locale(parts[0], parts[1], parts[2]);
			} else if (parts.length > 1) {
				locale = new Locale(parts[0], parts[1]);
			} else {
				locale = new Locale(parts[0]);
			}
		}
		
		return locale;
	}
	
	/**
	 * Returns default encoding of the system.
	 * 
	 * @return the default encoding of the system.
	 */
	public static String getFileEncoding() {
		return System.getProperty(SYS_PROPERTY_FILE_ENCODING);
	}
	
	/**
	 * Converts the provided text from single byte to double byte (using specified encoding).
	 * 
	 * @param encoding encoding to be used as a double byte for conversion
	 * @param singleByteText single byte text
	 * @return converted string
	 */
	public static String convert2Dblbyte(String encoding, String singleByteText) {
		String ret = singleByteText;
		
		try {
			if (!IBUtils.isEmpty(singleByteText)) {
				if (IBUtils.isEmpty(encoding)) {
					encoding = getFileEncoding();
				}

				// Latin1 bytes reinterpreted in the target encoding; nothing is done when the
				// target already is Latin1 or no encoding is known.
				if (!IBUtils.isEmpty(encoding) && !ENCODING_LATIN1.equals(encoding)) {
					ret = new String (singleByteText.getBytes(ENCODING_LATIN1), encoding);
				}
			}
		} catch (Exception e) {
			if (sLog.isErrorEnabled()) {
				// On failure the original text is returned unchanged.
				sLog.error("Exception in convert2Dblbyte('" + singleByteText + "')", e);
			}
		}
	
		return ret;
	}
	
	/**
	 * Converts the provided text from double byte to single byte (using specified encoding).
	 * 
	 * @param encoding encoding to be used as a double byte for conversion
	 * @param dblByteText double byte text
	 * @return converted string
	 */
	public static String convert2Singlebyte(String encoding, String dblByteText) {
		String ret = dblByteText;
		
		try {
			if (!IBUtils.isEmpty(dblByteText)) {
				if (IBUtils.isEmpty(encoding)) {
					encoding = getFileEncoding();
				}

				if (!IBUtils.isEmpty(encoding) && !ENCODING_LATIN1.equals(encoding)) {
					// The inverse of convert2Dblbyte: encode in the given encoding, then read
					// those bytes back as Latin1.
					ret = new String (dblByteText.getBytes(encoding), ENCODING_LATIN1);
				}
			}
		} catch (Exception e) {
			if (sLog.isErrorEnabled()) {
				sLog.error("Exception in convert2Singlebyte('" + dblByteText + "')", e);
			}
		}
	
		return ret;
	}
}
