package com.torrazo.ibolt.commons.xml.handlers;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.logging.IBLog;
import com.torrazo.ibolt.commons.logging.IBLogger;
import com.torrazo.ibolt.commons.util.IBUtils;
import com.torrazo.ibolt.commons.xml.IBXmlUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

/**
 * Caches compiled schemas by the absolute path of a single local file and rebuilds when the file
 * is newer. Callers get a new Validator each time, because a Validator is not thread-safe.
 */
public class IBSchemaCache {
	// our logger
	private static IBLog				sLog = IBLogger.getLog(IBSchemaCache.class);
	
	// our schema cache
	private static Map 	sCache = new HashMap();
	
	// system property name to disable the cache
	private static final String CLASS_NAME = IBSchemaCache.class.getName();
	public static final String SYS_PROPERTY_DISABLE = CLASS_NAME + ".disable";
	
	/**
	 * Retrieves a Validator instance for a systemId.
	 * @param systemId
	 * @throws IBRTException
	 * @return a validator for the schema
	 */
	public static Validator getValidator(String systemId) throws IBRTException
	{
		if (IBUtils.isEmpty(systemId))
			throw new IBRTException(-2, "String systemId");
		
		return getValidator(new StreamSource(systemId));
	}

	/**
	 * Retrieves a Validator instance for a single source.
	 * @param source the schema document
	 * @throws IBRTException
	 * @return a validator for the schema
	 */
	public static Validator getValidator(Source source) throws IBRTException
	{
		return getValidator(new Source[]{ source });
	}

	/**
	 * Retrieves a Validator instance for an array of sources.
	 * @param sources the schema documents
	 * @throws IBRTException
	 * @return a validator for the schema
	 */
	public static Validator getValidator(Source[] sources) throws IBRTException
	{
		if (IBUtils.isEmpty(sources))
			throw new IBRTException(-2, "Source[] sources");
		
		// return value
		Validator validator = null;

		try
		{
			// delegate to main logic
			validator = getSchema(sources).newValidator();
		}
		catch(Exception e)
		{
			if (sLog.isErrorEnabled()) sLog.error(e);
			throw new IBRTException(e);
		}
		return validator;
	}
	
	/**
	 * Retrieves a Schema instance for a systemId.
	 * @param systemId
	 * @throws IBRTException
	 * @return the schema
	 */
	public static Schema getSchema(String systemId) throws IBRTException
	{
		if (IBUtils.isEmpty(systemId))
			throw new IBRTException(-2, "String systemId");
		
		return getSchema(new StreamSource(systemId));
	}

	/**
	 * Retrieves a Schema instance for a single source.
	 * @param source the schema document
	 * @throws IBRTException
	 * @return the schema
	 */
	public static Schema getSchema(Source source) throws IBRTException
	{
		return getSchema(new Source[]{ source });
	}

	/**
	 * Retrieves a Schema instance for an array of sources.
	 * Only a single local file source is cached.
	 * @param sources the schema documents
	 * @throws IBRTException
	 * @return the schema
	 */
	public static Schema getSchema(Source[] sources) throws IBRTException
	{
		if (IBUtils.isEmpty(sources))
			throw new IBRTException(-2, "Source[] sources");
		
		// return value
		Schema schema = null;

		try
		{
			// A multi-source schema is never cached and is compiled on every call.
			if (!isCacheDisabled() && sources.length == 1)
			{
				// try to extract a possible File object
				Source source = sources[0];
				if (source instanceof StreamSource && !IBUtils.isEmpty(source.getSystemId()))
				{
					// try to extract file from SystemId - we can access only local files
					File file = IBXmlUtils.getFile(source.getSystemId());
					
					// if we have a file to test
					if (file != null)
					{
						IBCacheEntry cache = null;

						// The compile runs under the lock. Each file is built once, but callers
						// wait on any other file's build.
						synchronized(sCache)
						{
							// check cache
							cache = (IBCacheEntry)sCache.get(file.getAbsolutePath());

							// Strictly newer only. A deleted file reports lastModified 0, so the
							// cached schema keeps being returned.
							if (cache == null || cache.getLastModified() < file.lastModified())
							{
								if (sLog.isDebugEnabled()) sLog.debug("creating new entry as " + (cache == null ? "does not exist" : "file has been modified") + " [" + file.getAbsolutePath() + "]");

								// add a new schema
								cache = new IBCacheEntry(newSchema(sources), file.lastModified());

								// Keyed by absolute path, so different system Ids naming the same
								// file share an entry.
								sCache.put(file.getAbsolutePath(), cache);
							}
							else
								if (sLog.isDebugEnabled()) sLog.debug("getting entry from cache [" + file.getAbsolutePath() + "]");
							
							schema = (Schema)cache.getEntry();
						}
					}
				}
			}
			
			// still left without schema ?
			if (schema == null)
			{
				// Also reached when the system Id does not resolve to a local file.
				if (sLog.isDebugEnabled()) sLog.debug("cache disabled or not a file source - no cache involved");
				// simply return with regular cycle
				schema = newSchema(sources);
			}
		}
		catch(Exception e)
		{
			// Any failure, including compile errors raised by the error handler, is wrapped in
			// IBRTException.
			if (sLog.isErrorEnabled()) sLog.error(e);
			throw new IBRTException(e);
		}
		return schema;
	}
	
	/**
	 * Clears all the cached schemas.
	 */
	public static void clearCache()
	{
		// the same lock as the lookups
		synchronized(sCache)
		{
			sCache.clear();
		}
	}
	
	/**
	 * returns TRUE if the cache is "disabled" using a system proprty.
	 */
	private static boolean isCacheDisabled()
	{
		// Read on every call, so the cache can be switched at runtime. An empty value or "true" in
		// any case disables it. Any other value, e.g. "false" or "1", keeps it on.
		String disabledProp = System.getProperty(SYS_PROPERTY_DISABLE);
		
		// if no property - the cache is not disabled
		if (disabledProp == null) return false;
		
		// property exists - check its content
		if (disabledProp.length() == 0 || Boolean.valueOf(disabledProp).booleanValue())
			return true;
		else
			return false;
	}
	
	/**
	 * Creates a new Schema instance.
	 */
	private static Schema newSchema(Source[] sources) throws SAXException
	{
		// A new factory per call, because SchemaFactory is not thread-safe.
		SchemaFactory factory = SchemaFactory.newInstance( XMLConstants.W3C_XML_SCHEMA_NS_URI);
		// Whether compile problems abort depends on this shared handler.
		factory.setErrorHandler(IBXmlUtils.getDefErrorHandler());
		return factory.newSchema(sources);
	}
}
