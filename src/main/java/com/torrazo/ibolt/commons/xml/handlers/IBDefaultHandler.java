package com.torrazo.ibolt.commons.xml.handlers;

import com.torrazo.ibolt.commons.xml.IBXmlUtils;

import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler whose error callbacks go to an IBErrorHandler with the default threshold 1. Fatal
 * errors and errors abort the parse, and warnings are only logged.
 */
public class IBDefaultHandler extends DefaultHandler {
	
	// SAX entity resolver
	protected EntityResolver mResolver = null;
	
	// the SAX handler
	protected IBErrorHandler mErrorHandler;//SEE sax handler
	
	public IBDefaultHandler() {
		// ctor
		mErrorHandler = new IBErrorHandler();
	}

	/**
	 * Resolves the entity using the set resolver, or the default one if none is set
	 * @param publicId the entity's public Id
	 * @param systemId the entity's system Id
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException
	{
		// if no set
		if (mResolver == null)
			mResolver = IBXmlUtils.getDefEntityResolver();

		// The resolver is set on the first call and kept. An IOException yields null, which SAX
		// takes as a request to open the system Id itself.
		InputSource is = null;
		try
		{
			is = mResolver.resolveEntity(publicId, systemId);
		}
		catch (IOException e) 
		{
			// no resolving
			return null;
		}

		return is;
	}

	/**
	 * Changes apply to later callbacks of this handler only.
	 */
	public void setErrorHandlerThreshold(int threshold) {
		// sets our error handler's threshold
		mErrorHandler.setThreshold(threshold);
	}

	@Override
	public void error(SAXParseException exception) throws SAXException {
		// delegate decision to the error handler
		mErrorHandler.error(exception);

	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		// delegate decision to the error handler
		mErrorHandler.fatalError(exception);

	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#warning(org.xml.sax.SAXParseException)
	 */
	@Override
	public void warning(SAXParseException exception) throws SAXException {
		// delegate decision to the error handler
		mErrorHandler.warning(exception);
	}
}
