package com.torrazo.ibolt.commons.xml.handlers;

import com.torrazo.ibolt.commons.logging.IBLog;
import com.torrazo.ibolt.commons.logging.IBLogger;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

/**
 * Resolver that only traces each href and base. It never supplies a Source itself.
 */
public class IBXsltURIResolver implements URIResolver {
	// our logger
	private static IBLog				sLog = IBLogger.getLog(IBXsltURIResolver.class);

	/*
	 * (non-Javadoc)
	 * @see javax.xml.transform.URIResolver#resolve(java.lang.String, java.lang.String)
	 */
	@Override
	public Source resolve(String href, String base) throws TransformerException
	{
		// only trace; returning null leaves resolution to the processor
		if (sLog.isTraceEnabled()) sLog.trace("resolve href:" + href + ", base:" + base);
		return null;
	}
}
