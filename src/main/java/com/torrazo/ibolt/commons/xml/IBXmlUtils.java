/*
 * Static helpers that turn an XML system id into an input stream, a File or a protocol name, and
 * also supply the default SAX error handler and entity resolver and wrap text in a CDATA section.
 * The id conversions first try the id as a URL and fall back to a plain file path when it does not
 * parse as one. getInputStream and getFile rethrow other failures as IBRTException, while
 * getFileSystemId and getProtocol swallow them and return null.
 */
package com.torrazo.ibolt.commons.xml;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.logging.IBLog;
import com.torrazo.ibolt.commons.logging.IBLogger;
import com.torrazo.ibolt.commons.util.IBUtils;
import com.torrazo.ibolt.commons.xml.handlers.IBEntityResolver;
import com.torrazo.ibolt.commons.xml.handlers.IBErrorHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;

public final class IBXmlUtils {

	private static IBLog sLog = IBLogger.getLog(IBXmlUtils.class);
	

	private IBXmlUtils() {}
	

	public static ErrorHandler getDefErrorHandler() {
		return new IBErrorHandler();
	}

	
	public static EntityResolver getDefEntityResolver() {
		return new IBEntityResolver();
	}


	/**
	 * Returns null for an empty id. A URL such as "file:/a.xml" is opened directly, while a
	 * relative path like "a.xml" has no protocol, raises MalformedURLException and is opened as a
	 * file instead. The caller owns the returned stream and must close it.
	 */
	public static InputStream getInputStream(String systemId) {
		if (IBUtils.isEmpty(systemId)) return null;
		
		InputStream is = null;
		try {
			URL url = new URL(systemId);
			if (url == null) return null;
			
			is = url.openStream();
		} catch (MalformedURLException e) {
			// not a URL: fall back to a plain file path below
		} catch (Exception e) {
			throw new IBRTException(e);
		}
		
		if (is == null) {
			try {
				is = new FileInputStream(systemId);
			} catch (Exception e) {
				throw new IBRTException(e);
			}
		}
		
		return is;
	}
	
	
	/**
	 * Only file: URLs are converted; an http URL returns null rather than falling back. For
	 * "file:/tmp/my%20doc+1.xml" the result is "/tmp/my doc+1.xml", because "+" is first escaped
	 * to %2B and URLDecoder would otherwise turn it into a space.
	 */
	public static File getFile(String systemId) {
		if (IBUtils.isEmpty(systemId)) return null;
		
		File file = null;
		try {
			URL url = new URL(systemId);
			if (url == null) {
				return null;
			} else if (! url.getProtocol().equalsIgnoreCase("file")) {
				// not a "file protocol" uri
				return null;
			}
			
			// Hack that works for "DOS" file paths; escapes such as %20 are decoded, a "+" stays
			file = new File(URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8"));
		} catch (MalformedURLException e) {
			// not a URL: fall back to a plain file path below
		} catch (Exception e) {
			throw new IBRTException(e);
		}		
		
		if (file == null) {
			try {
				file = new File(systemId);
			} catch (Exception e) {
				throw new IBRTException(e);
			}
		}
		
		return file;
	}
	
	
	/**
	 * Converts a File to its file: URL string; any failure is swallowed and yields null.
	 */
	public static String getFileSystemId(File file) {
		if (file == null) return null;
		
		String systemId = null;
		try {
            systemId = file.toURL().toExternalForm();
		} catch (Exception e) {}
		return systemId;
	}


	/**
	 * Tries the id as a URL first; if that fails, treats it as a path and reads the protocol of
	 * its file URL, so a plain path yields "file". Returns null when both attempts fail, including
	 * when getFileSystemId returns null.
	 */
	public static String getProtocol(String systemId) {
		if (IBUtils.isEmpty(systemId)) return null;
		
		String protocol = null;
		try {
			protocol = new URL(systemId).getProtocol();
		} catch (Exception e) {}
		
		if (IBUtils.isEmpty(protocol)) {
			try {
				protocol = new URL(getFileSystemId(new File(systemId))).getProtocol();
			} catch (Exception e) {}
		}
		
		return protocol;
	}
	
	
	private static final String CDATA_CLOSE_FIRST = "]]";
	private static final String CDATA_CLOSE_LAST = ">";
	private static final String REPLACE_WITH = "]]]]><![CDATA[>";
	

	/**
	 * For "a]]>b" the result is "<![CDATA[a]]]]><![CDATA[>b]]>". Null or empty text gives an empty
	 * section, "<![CDATA[]]>".
	 */
	public static String wrapCDATAText(String text) {
		// an embedded "]]>" is split across two CDATA sections
		return "<![CDATA["
					+ (IBUtils.isEmpty(text) ? "" : text.replaceAll(CDATA_CLOSE_FIRST + CDATA_CLOSE_LAST, REPLACE_WITH))
					+ CDATA_CLOSE_FIRST + CDATA_CLOSE_LAST;
	}

}
