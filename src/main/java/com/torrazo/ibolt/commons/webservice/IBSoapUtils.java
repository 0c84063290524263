/*
 * Sends an XML document as the body of a SOAP message to an HTTP endpoint and returns the first
 * element of the response body wrapped in a Document. Every overload funnels into the ten-argument
 * sendSOAPMessage, passing null for what it does not take. That method validates the input, builds
 * the message and its HTTP and SOAP headers, makes one blocking call, and closes the connection.
 * It then turns a SOAP fault into an IBSoapFaultException.
 */
package com.torrazo.ibolt.commons.webservice;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.util.IBBase64;
import com.torrazo.ibolt.commons.util.IBUtils;
import com.torrazo.ibolt.commons.xml.IBDomUtils;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IBSoapUtils
{
	/**
	 * Builds an HTTP Basic authorization value: "Basic " followed by IBBase64.encodeString of user
	 * and password joined by a colon, each first passed through IBUtils.ntz.
	 */
	public static String buildBasicAuthHedaer(String pUserName, String pPassword)
	{
		return new StringBuilder("Basic ").append(IBBase64.encodeString(IBUtils.ntz(pUserName) + ":" + IBUtils.ntz(pPassword))).toString();
	}

	public static Document sendSOAPMessage(byte[] pInput, String pEndpointUrl, String pSoapAction, String pCharset) throws SOAPException, MalformedURLException
	{
		// A null byte array becomes a null Document, which the full overload rejects with
		// IBRTException rather than sending an empty body.
		return sendSOAPMessage(pInput==null? null : IBDomUtils.parseXmlSource(new ByteArrayInputStream(pInput)), pEndpointUrl, pSoapAction, pCharset);
	}
	
	public static Document sendSOAPMessage(Document pInput, String pEndpointUrl, String pSoapAction) throws SOAPException, MalformedURLException
	{
		return sendSOAPMessage(pInput, pEndpointUrl, pSoapAction, (String)null);
	}

	public static Document sendSOAPMessage(Document pInput, String pEndpointUrl, String pSoapAction, String pCharset) throws SOAPException, MalformedURLException
	{
		return sendSOAPMessage(pInput, null, pEndpointUrl, pSoapAction, null, null, pCharset, null, null, null);
	}

	public static Document sendSOAPMessage(Document pInput, String pEndpointUrl, String pCharset, Properties pHttpHeaders) throws SOAPException, MalformedURLException
	{
		return sendSOAPMessage(pInput, pEndpointUrl, null, null, pCharset, pHttpHeaders, null, null);
	}

	public static Document sendSOAPMessage(Document pInput, String pEndpointUrl, String pUser, String pPwd, String pCharset, Properties pHttpHeaders, Node pSoapHeadersNode, String[][] pSoapHeaders) throws SOAPException, MalformedURLException
	{
		return sendSOAPMessage(pInput, null, pEndpointUrl, null, pUser, pPwd, pCharset, pHttpHeaders, pSoapHeadersNode, pSoapHeaders);
	}

	public static Document sendSOAPMessage(Document pInput, DocumentBuilder pDocBuilder, String pEndpointUrl, String pSoapAction, String pUser, String pPwd, String pCharset, Properties pHttpHeaders, Node pSoapHeadersNode, String[][] pSoapHeaders) throws SOAPException, MalformedURLException
	{
	    // Both checks run before any SOAP object is created; a badly formed URL string then fails
	    // with MalformedURLException from the URL constructor.
	    if(pInput==null || IBUtils.isEmpty(pEndpointUrl))
	    	throw new IBRTException(-2, "Document input, String endpointUrl");
	    URL endpoint = new URL(pEndpointUrl);

	    SOAPFactory soapFactory = SOAPFactory.newInstance();  
	    MessageFactory msgFactory = MessageFactory.newInstance();
	    
	    SOAPMessage message = msgFactory.createMessage();
        // The request is written with a leading XML declaration; without a charset the SAAJ
        // implementation's default encoding applies.
        message.setProperty(SOAPMessage.WRITE_XML_DECLARATION, "true");
        if(IBUtils.isEmpty(pCharset)==false)
        	message.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, pCharset);
	    
        if(IBUtils.isEmpty(pSoapAction)==false)
        {
        	// A copy of the caller's Properties gets the SOAPAction, so it does not stay in the
        	// caller's object for a later call.
        	pHttpHeaders = pHttpHeaders==null ? new Properties() : (Properties)pHttpHeaders.clone();
        	
        	pHttpHeaders.setProperty("SOAPAction", pSoapAction);
        }
        
	    // addHeader appends rather than replaces, so a name given twice, such as an Authorization
	    // entry in pHttpHeaders plus pUser, is sent with both values.
	    MimeHeaders mimeHeaders = message.getMimeHeaders();
		if(pHttpHeaders!=null)
		{
			String headerName = null;
	 	    // propertyNames also walks the defaults of the Properties object, so inherited entries
	 	    // are sent as headers too.
	 	    for(Enumeration en=pHttpHeaders.propertyNames(); en.hasMoreElements();)
	 	    {
	 	    	headerName = (String)en.nextElement();
	 	    	mimeHeaders.addHeader(headerName, pHttpHeaders.getProperty(headerName));
	 	    }
		}
 	    
		// Only the user name decides whether Authorization is added; the password may be null or
		// empty.
		if(IBUtils.isEmpty(pUser)==false)
			mimeHeaders.addHeader("Authorization", buildBasicAuthHedaer(pUser, pPwd));
		
	    SOAPHeader header = message.getSOAPHeader();
	    if(pSoapHeaders!=null)
	    {
	    	// Each row is {localName, prefix, namespaceURI, text}, in the order
	    	// SOAPFactory.createName takes its arguments; null rows and rows with fewer than four
	    	// entries are skipped, and extra entries are ignored.
	    	for(int n=pSoapHeaders.length, i=0; i<n; i++)
		    	if(pSoapHeaders[i]!=null && pSoapHeaders[i].length>3)
		    		header.addHeaderElement(soapFactory.createName(pSoapHeaders[i][0], pSoapHeaders[i][1], pSoapHeaders[i][2])).addTextNode(pSoapHeaders[i][3]);
	    }
	    
	    if(pSoapHeadersNode!=null)
	    {
	    	// A Document node cannot be imported into another document, so its root element is
	    	// used instead.
	    	if(pSoapHeadersNode instanceof Document)
	    		pSoapHeadersNode = ((Document)pSoapHeadersNode).getDocumentElement();
	    	
	    	// importNode makes a deep copy owned by the message, so the caller's node is left
	    	// unchanged.
	    	header.appendChild(header.getOwnerDocument().importNode(pSoapHeadersNode, true));
	    }
	    
	    SOAPBody body = message.getSOAPBody();
	    body.addDocument(pInput);

	    SOAPConnectionFactory connFactory = SOAPConnectionFactory.newInstance();
	    SOAPConnection connection = connFactory.createConnection();

	    SOAPMessage response = null;
	    try
	    {
	    	// The call blocks until a reply arrives; any SOAPException propagates after the
	    	// finally block closes the connection.
	    	response = connection.call(message, endpoint);
	    }
	    finally
	    {
	    	// Close errors are swallowed so that they cannot hide the call's result or its
	    	// exception.
	    	if(connection!=null)
	    		try{connection.close();}catch(Exception ex){}
	    }

	    
	    if(response!=null)
	    {
	    	body = response.getSOAPBody();
	    	if(body.hasFault())
	    		throw new IBSoapFaultException(body.getFault());
	    	
	    	// Only the first body element is taken; whitespace text before it is passed over.
	    	Node responseNode = body.getFirstChild();
	    	while(responseNode!=null && !(responseNode instanceof Element))
	    		responseNode = responseNode.getNextSibling();
	    	Element responseDoc = (Element)responseNode;
	    	// The result is null when the response body holds no element; otherwise pDocBuilder,
	    	// if given, supplies the new document that IBDomUtils wraps the element with.
	    	return responseDoc==null? null : IBDomUtils.wrapElementWithDocument(pDocBuilder==null? null : pDocBuilder.newDocument(), responseDoc, false);
	    }
	    else
	    	return null;
	}
}
