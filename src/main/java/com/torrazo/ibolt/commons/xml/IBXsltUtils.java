/*
 * Runs XSLT transformations through the JAXP API and renders XSL-FO into PDF with Apache FOP. The
 * general transform method picks a transformer from a Source (through the templates cache), from a
 * Templates, or, when no stylesheet is given, from the document's associated stylesheet or an
 * identity copy. It then applies parameters, output properties and handlers through
 * setTransformerArguments before running. The transformFO overloads open the files or streams,
 * build a Fop with newFop and pass its SAX handler as the Result, so the XSLT output flows
 * straight into FOP. A static initializer loads an optional FOP configuration once into a shared
 * factory that newFop reuses when it is present.
 */
package com.torrazo.ibolt.commons.xml;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.lang.IBMutableVariant;
import com.torrazo.ibolt.commons.logging.IBLog;
import com.torrazo.ibolt.commons.logging.IBLogger;
import com.torrazo.ibolt.commons.util.IBStringUtils;
import com.torrazo.ibolt.commons.util.IBUtils;
import com.torrazo.ibolt.commons.xml.handlers.IBXsltErrorListener;
import com.torrazo.ibolt.commons.xml.handlers.IBXsltTemplatesCache;
import com.torrazo.ibolt.commons.xml.handlers.IBXsltURIResolver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class IBXsltUtils {

	static IBLog sLog = IBLogger.getLog(IBXsltUtils.class);

	// FOP factory built from the configuration file, null when none is configured
	private static FopFactory sFopFactory;
	
	static {
		try {
			// A failing load is only logged, so the class still loads; sFopFactory stays null and
			// each newFop call builds a default factory instead.
			loadConfig();
		} catch (Exception e) {
			if (sLog.isErrorEnabled())
				sLog.error("Failed loading FOP config file", e);
		}
	}

	/**
	 * Create the appropriate Source for SAX.
	 * Note that if the string is null or empty, null is returned.
	 * 
	 * @param systemId
	 * @return
	 */
	public static Source getSource(String systemId) {

		// A null from here passed to getSAXTrasformerHandler as xsltSource gives an identity-copy
		// handler rather than an error.
		if (IBUtils.isEmpty(systemId))
			return null;

		return new StreamSource(systemId);
	}	

	/**
	 * Create the appropriate Result for SAX.
	 * Note that if the string is null or empty, null is returned.
	 * 
	 * @param systemId
	 * @return
	 */
	public static Result getResult(String systemId) {

		// When getSAXTrasformerHandler gets a null result it skips setResult, so the caller must
		// set one before feeding events; transform rejects a null result outright.
		if (IBUtils.isEmpty(systemId))
			return null;

		return new StreamResult(systemId);
	}	
	
	public static ErrorListener getXsltDefErrorListener() {
		
		// A new listener is built on each call; nothing is shared between transformers.
		return new IBXsltErrorListener();
	}
	
	public static URIResolver getXsltDefURIResolver() {
		
		return new IBXsltURIResolver();
	}
	
	public static TransformerHandler getSAXTrasformerHandler(Source xsltSource, Result result) {
		
		return getSAXTrasformerHandler(xsltSource, result, null, null);
	}
	
	public static TransformerHandler getSAXTrasformerHandler(Source xsltSource, Result result, Object params, Object outProps) {
		
		TransformerHandler transformerHandler = null;
        // A fresh factory is made on each call; handlers are not cached the way transformers from
        // a Source are.
        TransformerFactory factory = TransformerFactory.newInstance();
        
        // Check if the factory supports SAX Transformations
        boolean isSAXTransFact = factory.getFeature(SAXTransformerFactory.FEATURE);
        // The feature check guards the cast below; a factory without SAX support throws instead of
        // returning.
        if (isSAXTransFact == true) {
        	try {
        		if (xsltSource != null) {
        			transformerHandler = ((SAXTransformerFactory)factory).newTransformerHandler(xsltSource);
        		} else {
        			// With no stylesheet the handler performs an identity copy of the incoming SAX
        			// events.
        			transformerHandler = ((SAXTransformerFactory)factory).newTransformerHandler();
        		}
        	} catch (TransformerConfigurationException e) {
        		
        		// A configuration error is logged, not thrown, so this method returns null and
        		// callers must check for it.
        		if (sLog.isErrorEnabled())
        			sLog.error("getSAXTrasformerHandler() failed", e);
        	}
        } else 
        	throw new UnsupportedOperationException("SAX tranformations not supported");
        
        if (transformerHandler != null) {

	        if (result != null)
	        	transformerHandler.setResult(result);
	        // The null handlers and null skip flag make setTransformerArguments install the
	        // default error listener and URI resolver.
	        setTransformerArguments(transformerHandler.getTransformer(), params, outProps, null, null, null);
        }

        return transformerHandler;
	}
	
	public static void setTransformerArguments(
			Transformer transformer, Object params, 
			Object outProps, ErrorListener errListener, URIResolver uriResolver, Boolean skipDefHandlers) {
		
		if (transformer == null)
			return;
		
		// A null flag counts as false, so the defaults are installed unless the caller passes true
		// explicitly.
		if (skipDefHandlers == null)
			skipDefHandlers = false;
		
		// When skipping, a null listener or resolver leaves the transformer's own handler in
		// place.
		if (!skipDefHandlers) {
			if (errListener == null)
				errListener = getXsltDefErrorListener();
			if (uriResolver == null)
				uriResolver = getXsltDefURIResolver();
		}
		
		if (params != null)
			setTransformerParams(transformer, params);
		if (outProps != null)
			setTransformerOutputProps(transformer, outProps);
		if (errListener != null)
			transformer.setErrorListener(errListener);
		if (uriResolver != null)
			transformer.setURIResolver(uriResolver);
	}

	public static void setTransformerParams(
			Transformer transformer, Object params) {
		
		if (transformer == null || params == null)
			return;
		
		// The params object is turned into rows whose column 0 is the name and column 1 the value;
		// a row {"title", "Report"} becomes setParameter("title", "Report").
		String[][] parameters = IBStringUtils.get2DimArrayFromVar(new IBMutableVariant(params));
		
		// No rows means no parameters are set, and the method returns without error.
		if (IBUtils.isEmpty(parameters))
			return;
		
		for (int i = 0; i < parameters.length; i++) {
			if (sLog.isDebugEnabled()) {
				sLog.debug("setting transformer param: " + parameters[i][0] + " = " + parameters[i][1]);
			}
			transformer.setParameter(parameters[i][0], parameters[i][1]);
		}
	}

	public static void setTransformerOutputProps(
			Transformer transformer, Object outProps) {
		
		// Returning here on a null outProps also skips the indent default below, so that default
		// applies only when some outProps object is given, even one that yields no rows.
		if (transformer == null || outProps == null)
			return;
		
		String[][] parameters = IBStringUtils.get2DimArrayFromVar(new IBMutableVariant(outProps));
		
		if (!IBUtils.isEmpty(parameters)) {
			for (int i = 0; i < parameters.length; i++) {
				if (sLog.isDebugEnabled()) {
					sLog.debug("setting transformer output properties: " + parameters[i][0] + " = " + parameters[i][1]);
				}
				// Each row sets one output property, in the same name/value layout as
				// setTransformerParams.
				transformer.setOutputProperty(parameters[i][0], parameters[i][1]);
			}
		}

		// default the indent amount to 2 when it is unset or zero
	    if (IBStringUtils.isInArray(transformer.getOutputProperty(
	    		"{http://xml.apache.org/xalan}indent-amount"), new String[]{null, "0"})) {
		    transformer.setOutputProperty(
		    		"{http://xml.apache.org/xalan}indent-amount", "2");
	    }
	}

	public static void transform(Source xml, Object xslt, 
			Result result) throws TransformerException {

		// These shorter overloads pass null cascade flags, which later become
		// associated-stylesheet lookup on and identity copy off.
		transform(xml, xslt, null, null, result, null, null, null, null, null);
	}	

	public static void transform(Source xml, Object xslt, 
			Result result, Object params) throws TransformerException {

		transform(xml, xslt, null, null, result, params, null, null, null, null);
	}	
	
	public static void transform(Source xml, Object xslt, 
			Result result, Object params, Object outProps) throws TransformerException {

		transform(xml, xslt, null, null, result, params, outProps, null, null, null);
	}	
	
	public static void transform(Source xml, Object xslt, 
			Boolean cascadeAssociated, Boolean cascadeCopy, 
			Result result, Object params, Object outProps, 
			ErrorListener errListener, URIResolver uriResolver, Boolean skipDefHandlers) throws TransformerException {

		// The inputs are checked before any work: a null xml or result, or an xslt that is neither
		// a Source, a Templates nor null, throws IBRTException.
		if (xml == null) {
			throw new IBRTException(-2, "Source xml");
		} else if (!(xslt instanceof Source || xslt instanceof Templates || xslt == null)) {
			
			throw new IBRTException(-1, "Object xslt");
		} else if (result == null) {
			throw new IBRTException(-2, "Result result");
		}
		
		if (sLog.isDebugEnabled()) {
			sLog.debug("transform: xml=" + xml + "::" + xml.getSystemId() + ", xslt=" + xslt + 
					((xslt instanceof Source) ? "::" + ((Source)xslt).getSystemId() : "") + 			
					", result=" + result + "::" + result.getSystemId() + ", params=" + params + ", outProps=" + outProps);
		}
		
		if (cascadeAssociated == null)
			cascadeAssociated = true;
		if (cascadeCopy == null)
			cascadeCopy = false;
		
		TransformerFactory tf = null;
		Transformer transformer = null;
		
		if (xslt != null) {
			// A Source goes through IBXsltTemplatesCache, while a Templates yields a new
			// Transformer on every call.
			if (xslt instanceof Source)
				transformer = IBXsltTemplatesCache.getTransformer((Source)xslt);
			else if (xslt instanceof Templates)
				transformer = ((Templates)xslt).newTransformer();
			else {
				throw new IBRTException(-1, "Object xslt");
			}
		} else {
			// With no xslt, the transformer comes from the xml itself: first the stylesheet named
			// in its processing instruction (media, title and charset left null), then an identity
			// copy if cascadeCopy is true.
			tf = TransformerFactory.newInstance();
			
			if (cascadeAssociated) {
				Source stylesheet = tf.getAssociatedStylesheet(xml, null, null, null);
				if (stylesheet != null)
					transformer = IBXsltTemplatesCache.getTransformer(stylesheet);
			}
			if ((transformer == null) && cascadeCopy)
				transformer = tf.newTransformer();

			// Neither an associated stylesheet nor a permitted copy was found, so there is nothing
			// to run.
			if (transformer == null) {
				throw new IBRTException(-2, "Object xslt");
			}
		}
		
		// Arguments are set on each call because each path above yields a transformer that is not
		// reused afterwards.
		setTransformerArguments(transformer, params, outProps, errListener, uriResolver, skipDefHandlers);
		transformer.transform(xml, result);
	}
	
	public static void transformFO(
			String foFile, String targetFile, String format) throws IOException, FOPException {
		
		if (sLog.isDebugEnabled()) {
			sLog.debug("transformFO: foFile=" + foFile + ", targetFile=" + targetFile + 
					", format=" + format);
		}
		
		// Both names must be non-empty before any file is opened.
		if (IBUtils.isEmpty(foFile) || IBUtils.isEmpty(targetFile))
			throw new IBRTException(-2, "String foFile, String targetFile");
		
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(foFile));
			transformFO(new InputSource(in), targetFile, format);
		} finally {
			try {
				// If opening the file fails, in is still null; the resulting exception from close
				// is swallowed, so the original FileNotFoundException propagates.
				in.close();
			} catch (Exception e) {
				// IGNORE: best effort
			}
		}
	}

	public static void transformFO(
			InputSource foSource, String targetFile, 
			String format) throws IOException, FOPException {
		
		// The same emptiness check is applied to the InputSource and target name before the target
		// file is created.
		if (IBUtils.isEmpty(foSource) || IBUtils.isEmpty(targetFile))
			throw new IBRTException(-2, "InputSource foSource, String targetFile");		
		
		OutputStream out = null;
		try {
			// FileOutputStream creates or truncates the target before FOP starts writing to it.
			out = new BufferedOutputStream(new FileOutputStream(targetFile));
			// The FO document goes to FOP as it is, through the identity (copy) transformer.
			Fop fop = newFop(out);
			// Passing false, true skips the associated-stylesheet lookup and forces the identity
			// copy, so the FO markup reaches FOP's handler as it is.
			transform(new SAXSource(foSource), null, false, true, new SAXResult(fop.getDefaultHandler()), null, null, null, null, null);
		} catch (TransformerException e) {
			// Transform failures are wrapped so that this overload reports only IOException and
			// FOPException.
			throw new FOPException(e);
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				// IGNORE: best effort
			}
		}		
	}	
	
	public static void transformFO(
			Source xml, Source xslt, String targetFile, String format) 
			throws TransformerException, FileNotFoundException {

		transformFO(xml, xslt, targetFile, format, null, null);
	}	
	
	public static void transformFO(
			Source xml, Object xslt, String targetFile, 
			String format, Object params, Object outProps) 
			throws TransformerException, FileNotFoundException {
		
		// The target name is checked first, so no file is created for a missing name.
		if (IBUtils.isEmpty(targetFile))
			throw new IBRTException(-2, "String targetFile");
		
		if (sLog.isDebugEnabled()) {
			sLog.debug("transformFO: xml=" + xml + "::" + xml.getSystemId() + ", xslt=" + xslt + 
					((xslt instanceof Source) ? "::" + ((Source)xslt).getSystemId() : "") + 
					", targetFile=" + targetFile + ", format=" + format + ", params=" + params + 
					", outProps=" + outProps);
		}

		OutputStream out = null;
		try {
			// This overload owns the file stream and closes it in finally; the stream overload
			// does the rendering.
			out = new BufferedOutputStream(new FileOutputStream(targetFile));
			transformFO(xml, xslt, out, format, params, outProps);
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				// IGNORE: best effort
			}
		}		
	}
		
	public static void transformFO(
			Source xml, Object xslt, OutputStream target, String format, 
			Object params, Object outProps) 
			throws TransformerException {
		
		if (target == null)
			throw new IBRTException(-2, "OutputStream target");
		
		if (sLog.isDebugEnabled()) {
			sLog.debug("\t" + xml + "::" + xml.getSystemId() + ", xslt=" + xslt + 
					((xslt instanceof Source) ? "::" + ((Source)xslt).getSystemId() : "") + 
					", target=" + target.getClass().getName() + ", format=" + format + 
					", params=" + params + ", outProps=" + outProps);
		}

		try {

			// The Fop writes into target, but target is not closed here; the caller that supplied
			// it closes it.
			Fop fop = newFop(target);
			
			// step 4: Start XSLT transformation and FOP processing
			transform(xml, xslt, null, null, new SAXResult(fop.getDefaultHandler()), params, outProps, null, null, null);
		} catch (FOPException e) {
			// FOP setup errors are wrapped so this overload throws only TransformerException.
			throw new TransformerException(e);
		}
	}	
	
	/**
	 * Creates a FOP that renders PDF into target, built from the configuration file when one was
	 * loaded.
	 */
	private static Fop newFop(OutputStream target) throws FOPException {
		// step 1: Construct a FopFactory
		FopFactory fopFactory = sFopFactory != null ? sFopFactory : FopFactory.newInstance(new File(".").toURI());

		// step 2: Construct a user agent
		FOUserAgent foUserAgent = fopFactory.newFOUserAgent();

		// step 3: Construct fop with the PDF output format and the user agent
		return fopFactory.newFop("application/pdf", foUserAgent, target);
	}

	/**
	 * The file named by the system property configures the FopFactory. An unset or empty property
	 * leaves FOP with its built-in defaults.
	 */
	private static void loadConfig() throws SAXException, IOException {
		// The system property is read once, from the static initializer, so changing it later has
		// no effect on the loaded factory.
		String fileName = System.getProperty("com.torrazo.ibolt.commons.fop.config");
		
		if (IBUtils.isEmpty(fileName))
			return;
		
		// Parsing the configuration file can throw SAXException or IOException, which the static
		// initializer catches and logs.
		sFopFactory = FopFactory.newInstance(new File(fileName));

		if (sLog.isDebugEnabled()) {
			sLog.debug("loaded FOP config file: " + fileName);
		}
	}
}
