package com.torrazo.ibolt.commons.xml.handlers;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.logging.IBLog;
import com.torrazo.ibolt.commons.logging.IBLogger;
import com.torrazo.ibolt.commons.util.IBUtils;
import com.torrazo.ibolt.commons.xml.IBXmlUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/**
 * Caches compiled Templates by the local file's absolute path and rebuilds when the file is newer.
 * A new Transformer is made per call, because a Transformer is not thread-safe.
 */
public class IBXsltTemplatesCache {
	// our logger
	private static IBLog				sLog = IBLogger.getLog(IBXsltTemplatesCache.class);
	
	// our xsl documents cache
	private static Map 	sCache = new HashMap();
	
	// system property name to disable the cache
	private static final String CLASS_NAME = IBXsltTemplatesCache.class.getName();
	public static final String SYS_PROPERTY_DISABLE = CLASS_NAME + ".disable";
	
	/**
	 * Retrieves a transformer instance for a systemId.
	 * @param systemId the XSL document's system Id
	 * @throws IBRTException
	 * @return a new transformer
	 */
	public static Transformer getTransformer(String systemId) throws IBRTException
	{
		if (IBUtils.isEmpty(systemId))
			throw new IBRTException(-2, "String systemId");
		return getTransformer(new StreamSource(systemId));
	}
	
	/**
	 * Retrieves a transformer instance for a source.
	 * @param source the template to transform (the XSL document)
	 * @throws IBRTException
	 * @return a new transformer
	 */
	public static Transformer getTransformer(Source source) throws IBRTException
	{
		if (IBUtils.isEmpty(source))
			throw new IBRTException(-2, "Source source");
		
		// return value
		Transformer transformer = null;
		
		try
		{
			// delegate to main logic
			transformer = getTemplates(source).newTransformer();
		}
		catch(Exception e)
		{
			if (sLog.isErrorEnabled()) sLog.error(e);
			throw new IBRTException(e);
		}
		
		return transformer;
	}
	
	/**
	 * Retrieves a Templates instance for a systemId.
	 * @param systemId
	 * @throws IBRTException
	 * @return the templates
	 */
	public static Templates getTemplates(String systemId) throws IBRTException
	{
		if (IBUtils.isEmpty(systemId))
			throw new IBRTException(-2, "String systemId");
		return getTemplates(new StreamSource(systemId));
	}

	/**
	 * Retrieves a Templates instance for a source.
	 * Only local file sources are cached.
	 * @param source the template to transform (the XSL document)
	 * @throws IBRTException
	 * @return the templates
	 */
	public static Templates getTemplates(Source source) throws IBRTException
	{
		if (IBUtils.isEmpty(source))
			throw new IBRTException(-2, "Source source");
		
		// return value
		Templates templates = null;

		try
		{
			// Unlike IBSchemaCache there is no count check. Any StreamSource with a system Id that
			// resolves to a local file is cached.
			if (!isCacheDisabled() && source instanceof StreamSource && !IBUtils.isEmpty(source.getSystemId()))
			{
				// try to extract file from SystemId - we can access only local files
				File file = IBXmlUtils.getFile(source.getSystemId());
					
				// if we have a file to test
				if (file != null)
				{
					IBCacheEntry cache = null;
					
					synchronized(sCache)
					{
						// check cache
						cache = (IBCacheEntry)sCache.get(file.getAbsolutePath());
							
						// Strictly newer only. A deleted file reports lastModified 0 and keeps the
						// cached entry.
						if (cache == null || cache.getLastModified() < file.lastModified())
						{
							if (sLog.isDebugEnabled()) sLog.debug("creating new entry as " + (cache == null ? "does not exist" : "file has been modified") + " [" + file.getAbsolutePath() + "]");
							// add a new templates
							cache = new IBCacheEntry(newTemplates(source), file.lastModified());
								
							// Keyed by absolute path. Different system Ids for the same file share
							// an entry.
							sCache.put(file.getAbsolutePath(), cache);
						}
						else
							if (sLog.isDebugEnabled()) sLog.debug("getting entry from cache [" + file.getAbsolutePath() + "]");
						
						templates = (Templates)cache.getEntry();
					} //synchronized
				} //if (file != null)
			} //if (!isCacheDisabled() && source instanceof StreamSource && !IBUtils.isEmpty(source.getSystemId()))
			
			// still left without templates ?
			if (templates == null)
			{
				// Also reached when the system Id does not resolve to a local file.
				if (sLog.isDebugEnabled()) sLog.debug("cache disabled or not a file source - no cache involved");
				// simply return with regular cycle
				templates = newTemplates(source);
			}
		}
		catch(Exception e)
		{
			// Any failure, including stylesheet compile errors, surfaces as IBRTException.
			if (sLog.isErrorEnabled()) sLog.error(e);
			throw new IBRTException(e);
		}
		return templates;
	}
	
	/**
	 * Clears all the XSL Templates.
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
		// Read on every call. An empty value disables the cache. Otherwise IBUtils.toBoolean
		// decides, unlike the Boolean.valueOf used by IBSchemaCache.
		String disabledProp = System.getProperty(SYS_PROPERTY_DISABLE);
		
		// if no property - the cache is not disabled
		if (disabledProp == null) return false;
		
		// property exists - check its content
		if (IBUtils.isEmpty(disabledProp) || IBUtils.toBoolean(disabledProp))
			return true;
		else
			return false;
	}
	
	/**
	 * Creates a new Templates instance.
	 */
	private static Templates newTemplates(Source source) throws TransformerConfigurationException
	{
		// No error listener or URI resolver is set, so the factory defaults apply while compiling.
		TransformerFactory factory = TransformerFactory.newInstance();
		return factory.newTemplates(source);
	}
}
