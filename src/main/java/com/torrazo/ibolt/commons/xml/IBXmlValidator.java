/*
 * Validates XML along two routes that both report into a ValidationResults through
 * CustomErrorHandler. The Object overloads wrap the input in a SAX InputSource and pass it, with a
 * validation type and schema, to IBSaxUtils.parseXmlSource. The Source overloads instead run a
 * javax.xml.validation Validator from a Schema, which IBSchemaCache builds when an array of
 * sources is given. ValidationResults sorts reports into warnings, errors and fatal errors and
 * decides validity from their level. An exception thrown during parsing or validation is only
 * logged at debug level and marks the result invalid, whereas a missing xml, schema or schemas
 * argument throws IBRTException.
 */
package com.torrazo.ibolt.commons.xml;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.logging.IBLog;
import com.torrazo.ibolt.commons.logging.IBLogger;
import com.torrazo.ibolt.commons.util.IBUtils;
import com.torrazo.ibolt.commons.xml.handlers.IBSchemaCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.Validator;

import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * IBXML 補助ユーティリティクラス.
 */
public final class IBXmlValidator {

	private static IBLog sLog = IBLogger.getLog(IBXmlValidator.class);
	

	private IBXmlValidator() {}


	/**
	 * Checks if the xml source passed as parameter is well formed.
	 */
	public static boolean isXmlSourceWellFormed(String xmlPath) {
		// Passes "$NONE$" rather than null because validateXmlSource replaces a null or empty type
		// with "schema".
		return validateXmlSource(xmlPath, (String) null, "$NONE$").isValid();
	}


	/**
	 * Checks if the xml source passed as parameter is well formed.
	 */
	public static boolean isXmlSourceWellFormed(Object xml) {
		return validateXmlSource(xml, null, "$NONE$").isValid();
	}


	/**
	 * Checks if the xml source passed as parameter is valid.
	 */
	public static boolean isXmlSourceValid(String xmlPath, String schemaPath) {
		return validateXmlSource(xmlPath, schemaPath, null).isValid();
	}
	

	/**
	 * Use this method to check for errors and warnings.
	 */
	public static ValidationResults validateXmlSource(String xmlPath) {
		return validateXmlSource(xmlPath, (String) null, null);
	}


	public static ValidationResults validateXmlSource(String xmlPath, String schemaPath) {
		return validateXmlSource(xmlPath, schemaPath, null);
	}


	public static ValidationResults validateXmlSource(Object xml, Object schema) {
		return validateXmlSource(xml, schema, null);
	}


	/**
	 * xml may be an InputSource, a String (taken as a system id, not as XML text), an InputStream,
	 * a File or a byte[]. schema is handed to IBSaxUtils unchanged.
	 */
	public static ValidationResults validateXmlSource(Object xml, Object schema, String validationType) {
		ValidationResults results = new ValidationResults();
		
		if (xml == null) {
			throw new IBRTException(-2, "Object xml");
		}
		if (IBUtils.isEmpty(validationType)) {
			validationType = "schema";
		}
		
		try {
			InputSource is = null;
			if (xml instanceof InputSource) {
				is = (InputSource) xml;
			} else if (xml instanceof String) {
				is = new InputSource((String) xml);
			} else if (xml instanceof InputStream) {
				is = new InputSource((InputStream) xml);
			} else if (xml instanceof File) {
				is = new InputSource(new FileInputStream((File) xml));
			} else if (xml instanceof byte[]) {
				is = new InputSource(new ByteArrayInputStream((byte[]) xml));
			} else {
				throw new IBRTException(-1, 
						"Object xml: " 
						+ "String"              + " | " 
						+ "InputSource"         + " | " 
						+ "InputStream"         + " | "
						+ "File"                + " | "
						+ "byte[]");
			}

			IBSaxUtils.parseXmlSource(new CustomErrorHandler(results), 
	    						  is,
	    						  validationType, 
	    						  schema);
		} catch (Exception e) {
			// Failures of any kind end here, so a false result does not by itself mean the
			// document is malformed.
			if (sLog.isDebugEnabled()) {
				sLog.debug(null, e);
			}
			// it's not necessary an error in the xml document
			// i.e.: there aren't read permissions on the file
			results.setValid(false);
		}	
        return results;
	}

	
	public static ValidationResults validateXmlDoc(Node xml, Source schema) {
		return validateXmlDoc(xml, new Source[] {schema});
	}
	
	
	public static ValidationResults validateXmlDoc(Node xml, Source[] schemas) {
		return validateXmlSource(new DOMSource(xml), schemas);
	}
	

	public static ValidationResults validateXmlSource(Source xml, Source schema) {
		return validateXmlSource(xml, new Source[] {schema});
	}
	
	
	public static ValidationResults validateXmlSource(Source xml, Source[] schemas) {
		// Rejects a null or empty array before asking IBSchemaCache for a Schema built from the
		// sources.
		if (IBUtils.isEmpty(schemas)) {
			throw new IBRTException(-2, "Source[] schemas");
		}
		return validateXmlSource(xml, IBSchemaCache.getSchema(schemas));
	}
	
	
	public static ValidationResults validateXmlSource(Source xml, Schema schema) {	
		if (xml == null) {
			throw new IBRTException(-2, "Source xml");
		}
		if (schema == null) {
			throw new IBRTException(-2, "Schema schemas");
		}	
		
		// A new Validator is created on every call, because in JAXP a Schema may be shared across
		// threads while a Validator may not.
		Validator validator = schema.newValidator();
		ValidationResults results = new ValidationResults();
		
		// The handler records each report in results, so errors are collected instead of the
		// validator's default handling throwing on the first one.
		validator.setErrorHandler(new CustomErrorHandler(results));					
        try {           
            validator.validate(xml);
        } catch (Exception e) {
        	if (sLog.isDebugEnabled()) {
        		sLog.debug(null, e);
        	}
            // it's not necessary an error in the xml document
            // i.e.: there aren't read permissions on the file
            results.setValid(false);
        }			
        return results;
	}
		

// -----------------------------------------------------------------------------
// helper classes
// -----------------------------------------------------------------------------
	
	public static class ValidationResults {
		
		// levels: 0 = fatal error, 1 = error, 2 = warning;
		// any level up to the threshold makes the result invalid
		private int mThreshold = 1;
		
		/**
		 * Starts true and only turns false, either through addError or when validation throws.
		 */
		private boolean mSuccess = true;
		/**
		 * Each list is created on its first report; null means none, which the count and getter
		 * methods map to 0 and an empty list.
		 */
		private Collection mWarnings = null;
		private Collection mErrors   = null;
		private Collection mFatalErrors = null;
		
		
		ValidationResults() {} // hide constructor
		
		
		public boolean isValid() {
			return mSuccess;
		}
		
		
		void setValid(boolean success) {
			mSuccess = success;
		}
		

		public int getWarningsCount() {
			return (mWarnings == null ? 0 : mWarnings.size());
		}


		public int getErrorsCount() {
			return (mErrors == null ? 0 : mErrors.size());
		}
		
		
		public int getFatalErrorsCount() {
			return (mFatalErrors == null ? 0 : mFatalErrors.size());
		}
		
		
		/**
		 * Returns a read-only view, so callers see later additions but cannot modify the list.
		 */
		public Collection getWarnings() {
			return (mWarnings == null ? Collections.EMPTY_LIST : 
									    Collections.unmodifiableCollection(mWarnings));
		}


		public Collection getErrors() {
			return (mErrors == null ? Collections.EMPTY_LIST : 
									  Collections.unmodifiableCollection(mErrors));
		}
		
		
		public Collection getFatalErrors() {
			return (mFatalErrors == null ? Collections.EMPTY_LIST : 
									       Collections.unmodifiableCollection(mFatalErrors));
		}
		
	
		/**
		 * Unknown levels are filed as errors. With the threshold of 1, a fatal error (0) or an
		 * error (1) makes the result invalid, while a warning (2) is stored but leaves it valid,
		 * since 1 >= 2 is false.
		 */
		void addError(SAXParseException exception, int level) {
			switch (level) {
				case 2: {
					if (mWarnings == null) {
						mWarnings = new ArrayList();
					}
					mWarnings.add(exception);
					break;
				}
				case 0: {
					if (mFatalErrors == null) {
						mFatalErrors = new ArrayList();
					}
					mFatalErrors.add(exception);
					break;				
				}
				case 1:
				default: {
					if (mErrors == null) {
						mErrors = new ArrayList();
					}
					mErrors.add(exception);
					break;
				}
			}
			
			if (mThreshold >= level) {
				mSuccess = false;
			}
		}
		
		
		/**
		 * A valid result prints only one line, even if warnings were recorded. An invalid one
		 * lists warnings, then errors, then fatal errors, each with its message, position and any
		 * nested exception's message.
		 */
		public String toString() {
			StringBuffer out = new StringBuffer();
			if (mSuccess) {
				out.append("XML is valid");
			} else {
				out.append("XML is invalid").append(IBUtils.NLN);
				if (mWarnings != null) {
					out.append("Warnings ("+ mWarnings.size() +"):").append(IBUtils.NLN);
					for (Iterator it = mWarnings.iterator(); it.hasNext();) {
						describeException(((SAXParseException) it.next()), out);
					}
				}
				if (mErrors != null) {
					out.append("Errors ("+ mErrors.size() +"):").append(IBUtils.NLN);
					for (Iterator it = mErrors.iterator(); it.hasNext();) {
						describeException(((SAXParseException) it.next()), out);
					}
				}
				if (mFatalErrors != null) {
					out.append("Fatal errors ("+ mFatalErrors.size() +"):").append(IBUtils.NLN);
					for (Iterator it = mFatalErrors.iterator(); it.hasNext();) {
						describeException(((SAXParseException) it.next()), out);
					}
				}
			}
			return out.toString();
		}

		
		private void describeException(SAXParseException exception, StringBuffer out) {
			out.append(exception.getMessage()).append(IBUtils.NLN);
			// SAXParseException reports -1 for a line or column it does not know.
			out.append(new StringBuilder("line:").append(exception.getLineNumber()).toString());
			out.append(new StringBuilder(", column:").append(exception.getColumnNumber()).toString())
												    .append(IBUtils.NLN);
			Exception nestedException = exception.getException();
			if (nestedException != null) {
				out.append("nested exception: ").append(nestedException.getMessage()).append(IBUtils.NLN);
			}
		}
	}
	

// -----------------------------------------------------------------------------
// helper classes
// -----------------------------------------------------------------------------

	private static class CustomErrorHandler extends DefaultHandler {
		
		/**
		 * The results object is shared only within one validation, because each validation call
		 * creates its own handler and results.
		 */
		private final ValidationResults mValidation;
		private EntityResolver mResolver = null;

				
		CustomErrorHandler(ValidationResults validation) {
			mValidation = validation;
		}
		
		/**
		 * Recorded without rethrowing, so processing can go on and report further errors.
		 */
		public void error(SAXParseException exception) throws SAXException {
			mValidation.addError(exception, 1);
		}		


		public void fatalError(SAXParseException exception) throws SAXException {
			mValidation.addError(exception, 0);
		}
		
		
		/**
		 * Rethrowing makes a warning interrupt processing. validator.validate throws it, and the
		 * catch in validateXmlSource then marks the result invalid, although level 2 alone would
		 * not.
		 */
		public void warning(SAXParseException exception) throws SAXException {
			mValidation.addError(exception, 2);
			throw exception;
		}		
		
		
	    /**
	     * The default resolver is created on first use. An IOException from it is swallowed and
	     * null returned, which SAX treats as a request to open the system id itself.
	     */
	    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
	    	if (mResolver == null) mResolver = IBXmlUtils.getDefEntityResolver();
			
			InputSource is = null;
	    	try {
				is = mResolver.resolveEntity(publicId, systemId);
			} catch (IOException e) {}
	        
	        return is;
	    }

	}
}
