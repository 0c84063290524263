package com.torrazo.ibolt.commons.xml.handlers;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/* 
 * Class for handling SAX errors. Specifiead in a parser with <code>parser.setErrorHandler(new SimpleErrorHandler())</code>
 */
public class IBErrorHandler extends IBBaseErrorHandler implements ErrorHandler 
{
	/**
	 * ctor
	 */
	public IBErrorHandler() {
	}

	/**
	 * ctor setting the desired warning behaviour
	 */
	public IBErrorHandler(int threshold) {
		super(threshold);
	}

	/**
	 * Logs the error and rethrows the SAX exception if the threshold is at least the error level (1).
	 * @param exception the parse exception
	 */
	@Override
	public void error(SAXParseException exception) throws SAXException {
		// Always logged before the decision, so suppressed problems still reach the log.
		logException(exception, 1, true);

		// Rethrows for thresholds 1 and 2. At 0 or below, parsing continues.
		if (mThreshold >= 1)
			throw exception;
	}

	/**
	 * Logs the fatal error and rethrows the SAX exception if the threshold is at least the fatal level (0).
	 * @param exception the parse exception
	 */
	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		logException(exception, 0, true);

		// Only a negative threshold keeps fatal errors from aborting.
		if (mThreshold >= 0)
			throw exception;
	}

	/**
	 * Logs the warning and rethrows the SAX exception if the threshold is at least the warning level (2).
	 * @param exception
	 */
	@Override
	public void warning(SAXParseException exception) throws SAXException {
		logException(exception, 2, true);

		// Only threshold 2 or above turns warnings into failures.
		if (mThreshold >= 2)
			throw exception;
	}
}
