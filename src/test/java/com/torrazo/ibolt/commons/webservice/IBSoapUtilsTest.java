/*
 * Sends SOAP messages to the echo server and checks what went out: the SOAPAction header, the
 * envelope with the payload inside its Body, extra HTTP headers, Basic authentication, and SOAP
 * header entries built from a context document and from string rows. The reply's root is the echo
 * element, so what comes back is the content of the response body rather than the envelope. A
 * fault reply surfaces as IBSoapFaultException with code -10.
 */
package com.torrazo.ibolt.commons.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.ibolt.commons.xml.IBDomUtils;
import com.torrazo.ibolt.commons.xml.IBXPathUtils;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.w3c.dom.Document;

public class IBSoapUtilsTest {

	@Rule
	public EchoServer mServer = new EchoServer();

	private static String value(Document echo, String xpath) {
		return IBXPathUtils.selectStringValue(echo, xpath);
	}

	@Test
	public void sendsTheEnvelopeAndReturnsTheFirstBodyElement() throws Exception {
		Document reply = IBSoapUtils.sendSOAPMessage(IBDomUtils.parseXmlString("<order id=\"1\"/>"), mServer.url("/soap"), "urn:place");
		assertEquals("echo", reply.getDocumentElement().getTagName());
		assertEquals("POST", value(reply, "/echo/@method"));
		assertTrue(value(reply, "/echo/header[@name='soapaction']").contains("urn:place"));
		String envelope = value(reply, "/echo/body");
		assertTrue(envelope.contains("Envelope"));
		// (?s) lets "." cross line breaks, and \s* allows whitespace between the Body tag and the
		// payload.
		assertTrue(envelope.matches("(?s).*Body>\\s*<order id=\"1\"/>.*"));

		// The byte-array overload takes the payload already encoded, plus a null SOAP action and
		// the charset of those bytes.
		reply = IBSoapUtils.sendSOAPMessage("<order id=\"2\"/>".getBytes("UTF-8"), mServer.url("/soap"), null, "UTF-8");
		assertTrue(value(reply, "/echo/body").contains("<order id=\"2\"/>"));
	}

	@Test
	public void sendsHeadersAndBasicAuthentication() throws Exception {
		Properties http = new Properties();
		http.setProperty("X-Extra", "extra");
		Document context = IBDomUtils.parseXmlSource(new ByteArrayInputStream("<c:Context xmlns:c=\"urn:ctx\">ctx-value</c:Context>".getBytes()),
				IBDomUtils.getDocBuilder(null, null, true, false));

		// The four-entry row shows up as <t:Token xmlns:t="urn:t">abc</t:Token>, so its entries
		// are local name, prefix, namespace and text in that order. The one-entry row must not
		// make the call fail.
		Document reply = IBSoapUtils.sendSOAPMessage(IBDomUtils.parseXmlString("<order/>"), mServer.url("/soap"), "user", "pwd", "UTF-8",
				http, context, new String[][] { { "Token", "t", "urn:t", "abc" }, { "short" } });
		assertEquals("Basic dXNlcjpwd2Q=", value(reply, "/echo/header[@name='authorization']"));
		assertEquals("extra", value(reply, "/echo/header[@name='x-extra']"));
		String envelope = value(reply, "/echo/body");
		assertTrue(envelope.contains("<t:Token xmlns:t=\"urn:t\">abc</t:Token>"));
		assertTrue(envelope.contains("ctx-value</c:Context>"));
		assertTrue(envelope.contains("<order/>"));
	}

	@Test
	public void turnsAFaultIntoAnException() throws Exception {
		try {
			IBSoapUtils.sendSOAPMessage(IBDomUtils.parseXmlString("<order/>"), mServer.url("/soapfault"), "urn:fail");
			fail();
		} catch (IBSoapFaultException e) {
			// The fault string contains the SOAP action that was sent, and the localized message
			// is the fault string prefixed with "SOAP fault: ".
			assertEquals(-10, e.getCode());
			assertTrue(e.getFault().getFaultString().contains("urn:fail"));
			assertEquals("SOAP fault: " + e.getFault().getFaultString(), e.getLocalizedMessage());
		}
	}
}
