package com.torrazo.ibolt.commons.xml.handlers;

import com.torrazo.ibolt.commons.logging.IBLog;
import com.torrazo.ibolt.commons.logging.IBLogger;
import com.torrazo.ibolt.commons.util.IBFilesUtils;
import com.torrazo.ibolt.commons.util.IBStringUtils;
import com.torrazo.ibolt.commons.util.IBUtils;
import com.torrazo.ibolt.commons.xml.IBXmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Maps entities to files under the folder named by a system property. The public Id is the key
 * when present. A system Id alone is used only with the systemIdCache property set. A null return
 * lets the parser fetch the entity itself.
 */
public class IBEntityResolver implements EntityResolver {
	private static final String CLASS_NAME = IBEntityResolver.class.getName();

	// our logger
	private static IBLog sLog = IBLogger.getLog(IBEntityResolver.class);

	// system property names to indicate on which directory the dtd's are found
	public static final String SYS_PROPERTY_RESOURCES = CLASS_NAME + ".folder";

	// system property to see if we want to retry on failure
	public static final String SYS_PROPERTY_RETRYONFAIL = CLASS_NAME
			+ ".retry";

	// sys property to see if we want to download local file in cache in case
	// local file is not found
	public static final String SYS_PROPERTY_SEARCH_SYSTEMID_CACHE = CLASS_NAME
			+ ".systemIdCache";

	// the folder for storing the downloaded systemIds
	public static final String SYSTEMID_CACHE_FOLDER = "ReadonlyEntities";

	// the path to search for system resources
	private static String sEntitiesFolderPath = null;

	// flag indicating if we want to retry to find entity once "failed"
	private static boolean sRetryOnFail = false;

	// flag indicating if we want to check resource using systemId as key
	private static boolean sSearchSystemId = false;

	// our resources caches
	private static Properties sCached = new Properties();

	/**
	 * Flattened ids that could not be resolved. Only presence matters, not the stored empty value.
	 */
	private static Properties sFailed = new Properties();

	// cache and failed cache for systemIdCache
	private static Properties sCachedSysId = new Properties();

	private static Properties sFailedSysId = new Properties();

	// static initializations
	static {
		// All settings are read once at class load. Setting these properties later has no effect.
		sEntitiesFolderPath = System.getProperty(SYS_PROPERTY_RESOURCES);
		sRetryOnFail = IBUtils.toBoolean(System
				.getProperty(SYS_PROPERTY_RETRYONFAIL));
		sSearchSystemId = IBUtils.toBoolean(System
				.getProperty(SYS_PROPERTY_SEARCH_SYSTEMID_CACHE));
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
		if (sLog.isDebugEnabled())
			sLog.debug("IBEntityResolver.resolveEntity(publicId:" + publicId
					+ ", systemId:" + systemId + ");");

		// if no ID at all was given or we have an empty path
			if (((IBUtils.isEmpty(publicId) && IBUtils.isEmpty(systemId))) || IBUtils.isEmpty(sEntitiesFolderPath))
			return null;

		// With both Ids given, the public Id is the lookup key and the system Id only the download
		// source.
		String retPath = null;

		// if we have public Id
		if (!IBUtils.isEmpty(publicId))
			retPath = lookupFilePath(sEntitiesFolderPath, publicId, systemId,
					sRetryOnFail, sCached, sFailed);
		else
			// we have only system Id
			if (sSearchSystemId && !IBUtils.isEmpty(systemId))
				retPath = lookupFilePath(IBFilesUtils.concatPath(
						sEntitiesFolderPath, SYSTEMID_CACHE_FOLDER), systemId,
						systemId, sRetryOnFail, sCachedSysId, sFailedSysId);

		if (sLog.isDebugEnabled())
			sLog.debug("IBEntityResolver.resolveEntity returned:" + retPath);

		// return regards
		return IBUtils.isEmpty(retPath) ? null : new InputSource(
				new FileInputStream(retPath));
	}

	/*
	 * returns the path of the local file.
	 */
	private String lookupFilePath(String localEntityPath, String id,
			String systemId, boolean retryOnFail, Properties cache,
			Properties failed) {
		// Order: failed list, then cache, then the first file in <folder>/<flattened id>, then
		// download into that folder. With retryOnFail the failed list is neither read nor written.
		String retPath = null;

		// flatten characters to make file system friendly
		String encodedId = IBStringUtils.flattenChars(id);

		// check if we retry OR entity was not failed to be found before
		if (retryOnFail || failed.getProperty(encodedId) == null) {
			// build the path
			localEntityPath = IBFilesUtils.concatPath(localEntityPath,
					encodedId);

			/* we may have a cached resource */
			// retrieve from cache
			String localFile = cache.getProperty(encodedId);

			// if we have cached resource available - get in
			if (!IBUtils.isEmpty(localFile))
				retPath = localFile;
			else {
				// check if file exists
				localFile = findFirstFile(localEntityPath);

				// Cached by flattened id, so later calls skip the file system.
				if (!IBUtils.isEmpty(localFile)) {
					retPath = localFile;
					cache.setProperty(encodedId, localFile);
				}
			}

			// not cached or local - fetch from the system Id
			if (IBUtils.isEmpty(retPath) && !IBUtils.isEmpty(systemId)) {
				// The download goes into the entity's own folder, so findFirstFile finds it again
				// even with an empty cache.
				localFile = saveSystemIdAsFile(systemId, localEntityPath);

				// An id is marked failed only when a system Id was given and the download failed.
				// Lookups without a system Id are never marked.
				if (!IBUtils.isEmpty(localFile)) {
					retPath = localFile;
					cache.setProperty(encodedId, localFile);
				}
				// if we do not retry - go into failed list
				else if (!retryOnFail)
					failed.setProperty(encodedId, "");
			}
		}

		return retPath;
	}

	/*
	 * Copies the resource of the system Id into a file under the
	 * specified path and returns the file's path.
	 */
	private static String saveSystemIdAsFile(String systemId, String targetPath) {
		// Returns the written path, or null when nothing could be read or written.
		String ret = null;

		// split the system Id path into file system elements
		String[] parts = IBFilesUtils.splitFSPath(systemId);
		// With fewer than two path parts, a fixed fallback file name is used.
		String fileName = (parts == null || parts.length <= 1) ? "unknowm.txt"
				: parts[1];

		targetPath = IBFilesUtils.concatPath(targetPath, fileName);
		File target = new File(targetPath);

		try {
			// A local file is copied. Otherwise the system Id is read as a stream.
			File file = IBXmlUtils.getFile(systemId);

			// check for local file
			if (file != null) {
				// create parents output
				target.getParentFile().mkdirs();

				if (IBFilesUtils.copy(file, target))
					ret = targetPath;
			}
			else {
				// check for resource
				InputStream is = IBXmlUtils.getInputStream(systemId);

				if (is != null) {
					// create parents output
					target.getParentFile().mkdirs();

					OutputStream os = new FileOutputStream(target);

					IBFilesUtils.writeInputStreamToOutputStream(is, os);

					is.close();
					os.close();
					ret = targetPath;
				}
			}
		} catch (Exception e) {
			// Any failure is only logged. The null result makes the caller treat the id as failed.
			if (sLog.isWarnEnabled())
				sLog.warn("IBEntityResolver cannot download resource", e);
		}

		return ret;
	}

	/*
	 * Return the first file path found in a directory for a specified path.
	 */
	private String findFirstFile(String folderPath) {
		// Returns null for an empty path, a missing folder or an empty folder. File.listFiles
		// gives no order, so a folder should hold one file.
		String ret = null;

		// do we have anything to search for ?
		if (!IBUtils.isEmpty(folderPath)) {
			File folder = new File(folderPath);

			if (folder.exists() && folder.isDirectory()) {
				File[] files = folder.listFiles();

				if (!IBUtils.isEmpty(files))
					ret = files[0].getAbsolutePath();
			}
		}

		return ret;
	}
}
