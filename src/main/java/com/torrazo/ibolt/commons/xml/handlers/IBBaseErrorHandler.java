package com.torrazo.ibolt.commons.xml.handlers;

import com.torrazo.ibolt.commons.logging.IBLog;
import com.torrazo.ibolt.commons.logging.IBLogger;

import javax.xml.transform.SourceLocator;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXParseException;

/**
 * Shared reporting for SAX and XSLT problems. Threshold rule used by subclasses: a problem is
 * rethrown when the threshold is at least its level, so -1 throws nothing, 0 only fatal, 1
 * (default) fatal and error, 2 everything.
 */
public class IBBaseErrorHandler 
{
	// our logger
	private static IBLog				sLog = IBLogger.getLog(IBBaseErrorHandler.class);
	
	// our threshold: 0 = fatal, 1 = error, 2 = warning
	protected int mThreshold = 1;

	public IBBaseErrorHandler()
	{
		//ctor
	}
	
	/**
	 * ctor with the desired threshold
	 * @param threshold
	 */
	public IBBaseErrorHandler(int threshold)
	{
		mThreshold = threshold;
	}
	
	/**
	 * returns the currently set threshold
	 * @return the threshold
	 */
	public int getThreshold()
	{
		return mThreshold;
	}
	
	/**
	 * sets the desired threshold
	 * @param threshold
	 */
	public void setThreshold(int threshold)
	{
		mThreshold = threshold;
	}
	
	/**
	 * Builds a report of the exception and logs it if error logging is enabled
	 * @param exception the error to print
	 */
	public static String logException(Exception exception)
	{
		// Level -1 is labelled "error", and the null flush means the report is logged.
		return logException(exception, -1, null);
	}
	
	/**
	 * Builds a report of the exception and logs it if error logging is enabled
	 * @param exception the error to print
	 * @param level the desired logging level
	 */
	public static String logException(Exception exception, int level)
	{
		return logException(exception, level, null);
	}
	
	/**
	 * Builds a report of the exception and logs it if requested and error logging is enabled
	 * @param exception the error to print
	 * @param level the desired logging level
	 */
	public static String logException(Exception exception, int level, boolean flush)
	{
		// Boxed so the private overload can tell "not given" (null, which logs) from an explicit
		// false.
		return logException(exception, level, new Boolean(flush));
	}
	
	/**
	 * Builds a report of the exception and logs it if requested and error logging is enabled
	 * @param exception the error to print
	 * @param level the desired logging level
	 */
	private static String logException(Exception exception, int level, Boolean flush)
	{
		if (exception == null)
			return null;
		
		// Callers that pass no flag still get logging.
		if (flush == null)
			flush = Boolean.TRUE;
		
		String levelName = null;
		// Any level other than 0 or 2, including -1 or out-of-range values, is labelled "error".
		switch(level)
		{
			case 0:
				levelName = "fatal error";
				break;
			case 2:
				levelName = "warning";
				break;
			default: 
				levelName = "error";
				break;
		}
		
		StringBuffer report = new StringBuffer();
		
		// check for Xslt exception
		if (exception instanceof TransformerException)
		{
			TransformerException tException = (TransformerException)exception;
			// get source locator
			SourceLocator src = tException.getLocator();
			// print the exception
			report.append("** XSLT ")
				.append(levelName)
				.append(": ")
				.append(tException.getMessageAndLocation());
			
			// The locator may be null. String.valueOf prints missing ids as "null" instead of
			// failing.
			if (src != null)
				report.append("\nline:").append(String.valueOf(src.getLineNumber()))// print line number
				      .append(", column:").append(String.valueOf(src.getColumnNumber()))// print column
				      .append("\nSystemId:").append(String.valueOf(src.getSystemId()))// print system Id
				      .append("\nPublicId:").append(String.valueOf(src.getPublicId()));// print public Id
		}
		else
			if (exception instanceof SAXParseException)
			{
				SAXParseException saxException = (SAXParseException)exception;
				
				report.append("** SAX ")
					.append(levelName)
					.append(": ")
					.append(saxException.getMessage())
					.append("\nline:")
					.append(String.valueOf(saxException.getLineNumber()))
					.append(", column:")
					.append(String.valueOf(saxException.getColumnNumber()))
					.append(", URI:")
					.append(String.valueOf(saxException.getSystemId()));
			}
			else
			{
				report.append("** ")
					.append(levelName)
					.append(": ")
					.append(exception.getMessage());
			}
		
		// The report is built and returned even when it is not logged.
		if (flush && sLog.isErrorEnabled())
			sLog.error(report.toString());// log to file
		
		return report.toString();
	}
}
