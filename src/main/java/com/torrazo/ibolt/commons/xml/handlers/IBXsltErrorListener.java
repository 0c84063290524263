package com.torrazo.ibolt.commons.xml.handlers;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

/**
 * JAXP counterpart of IBErrorHandler with the same threshold rules. The default is 1, so errors
 * and fatal errors stop the transformation.
 */
public class IBXsltErrorListener extends IBBaseErrorHandler implements ErrorListener 
{
	/**
	 * Logs the error and rethrows the exception if the threshold is at least the error level (1).
	 * @param exception the transformation exception
	 */
	@Override
	public void error(TransformerException exception) throws TransformerException 
	{
		// Always logged, even when the threshold lets the transformation go on.
		logException(exception, 1, true);
		
		if (mThreshold >= 1)
			throw exception;
	}

	/**
	 * Logs the fatal error and rethrows the exception if the threshold is at least the fatal level (0).
	 * @param exception the transformation exception
	 */
	@Override
	public void fatalError(TransformerException exception) throws TransformerException 
	{
		logException(exception, 0, true);

		// Only a negative threshold lets a fatal error pass.
		if (mThreshold >= 0)
			throw exception;
	}

	/**
	 * Logs the warning and rethrows the exception if the threshold is at least the warning level (2).
	 * @param exception
	 */
	@Override
	public void warning(TransformerException exception) throws TransformerException 
	{
		logException(exception, 2, true);
		
		// Warnings fail only at threshold 2 or above.
		if (mThreshold >= 2)
			throw exception;
	}
}
