/*
 * Checks the HTTP caller's GET, POST, document-request and test-request entry points against an
 * echo server, whose reply is an XML document listing the method, query, headers and body it
 * received. The echo helper asserts status 200, parses that XML and releases the response in a
 * finally block. XPath reads then check single values from the echo. assertCode runs a call that
 * must throw IBRTException and compares the code it carries. Each test builds its header and
 * parameter maps, makes the call, and checks what arrived at the server.
 */
package com.torrazo.ibolt.commons.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.webservice.IBHttpCaller.HttpResponse;
import com.torrazo.ibolt.commons.xml.IBDomUtils;
import com.torrazo.ibolt.commons.xml.IBXPathUtils;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class IBHttpCallerTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * A method-level rule, so the echo server is applied around each test method; mServer.url
	 * builds addresses on it.
	 */
	@Rule
	public EchoServer mServer = new EchoServer();

	/**
	 * Reads the echo the server sent back, and releases the response.
	 */
	private static Document echo(HttpResponse response) throws Exception {
		// The finally block releases the response even when the status assertion or the XML parse
		// throws.
		try {
			assertEquals(200, response.getStatusCode());
			return IBDomUtils.parseXmlSource(response.getBodyAsStream());
		} finally {
			response.release();
		}
	}

	private static String value(Document echo, String xpath) {
		return IBXPathUtils.selectStringValue(echo, xpath);
	}

	/**
	 * fail() throws AssertionError, which is not an IBRTException, so it escapes the catch and the
	 * test fails whenever the call returns normally.
	 */
	private static void assertCode(int code, Runnable call) {
		try {
			call.run();
			fail();
		} catch (IBRTException e) {
			assertEquals(code, e.getCode());
		}
	}

	@Test
	public void getSendsParametersInTheUrlCharsetAndHeaders() throws Exception {
		// LinkedHashMap keeps insertion order, so "name" comes before "multi" in the expected
		// query, and an array value becomes one pair per element (multi=1&multi=2), placed after
		// the query already in the URL.
		Map params = new LinkedHashMap();
		params.put("name", "ä b");
		params.put("multi", new Object[] { "1", "2" });
		Map headers = new HashMap();
		headers.put("X-One", "1");
		headers.put("X-Multi", new String[] { "a", "b" });

		// With ISO-8859-1 as the charset, "ä" is encoded as the single byte %E4 and the space as
		// "+", giving name=%E4+b.
		Document echo = echo(IBHttpCaller.executeHttpGetRequest(mServer.url("/get?fixed=0"), "ISO-8859-1", null, null, false, true, false,
				headers, params, 5000));
		assertEquals("GET", value(echo, "/echo/@method"));
		assertEquals("fixed=0&name=%E4+b&multi=1&multi=2", value(echo, "/echo/@query"));
		// Header names are looked up in lower case in the echo.
		assertEquals("1", value(echo, "/echo/header[@name='x-one']"));
		// count() comes back as a string; "2" shows that the String[] header value was sent as two
		// separate headers.
		assertEquals("2", value(echo, "count(/echo/header[@name='x-multi'])"));
	}

	@Test
	public void authenticatesWithBasic() throws Exception {
		// With the first boolean set to true, the first request to "/" already carries an
		// authorization header; the shorter overload sends none to "/".
		Document preemptive = echo(IBHttpCaller.executeHttpGetRequest(mServer.url("/"), null, "user", "pwd", true, true, false, null, null, 0));
		assertEquals("Basic dXNlcjpwd2Q=", value(preemptive, "/echo/header[@name='authorization']"));
		Document plain = echo(IBHttpCaller.executeHttpGetRequest(mServer.url("/"), null, "user", "pwd", 0));
		assertEquals("0", value(plain, "count(/echo/header[@name='authorization'])"));

		// On "/auth", the call with credentials ends with the authorization header sent. Without
		// credentials, the 401 is returned as a response rather than thrown, and it is released by
		// hand because it does not go through echo.
		Document challenged = echo(IBHttpCaller.executeHttpGetRequest(mServer.url("/auth"), null, "user", "pwd", 0));
		assertEquals("Basic dXNlcjpwd2Q=", value(challenged, "/echo/header[@name='authorization']"));
		HttpResponse refused = IBHttpCaller.executeHttpGetRequest(mServer.url("/auth"), null, null, null, 0);
		assertEquals(401, refused.getStatusCode());
		refused.release();
	}

	@Test
	public void postsFormsMultipartsAndRawBodies() throws Exception {
		Map form = new HashMap();
		form.put("a", "x y");
		// For a form post, the query of the URL moves into the body, leaving the echoed query
		// empty. HashMap order is not fixed, so the regex accepts q=1 on either side.
		Document echo = echo(IBHttpCaller.executeHttpPostRequest(mServer.url("/form?q=1"), "UTF-8", null, null, false, false, null, form,
				false, true, null, 0));
		assertEquals("", value(echo, "/echo/@query"));
		assertTrue(value(echo, "/echo/body").matches("(a=x\\+y&q=1|q=1&a=x\\+y)"));

		File file = mTmp.newFile("part.txt");
		Files.write(file.toPath(), "file-content".getBytes());
		// Each value type becomes its own part: String, byte[], File (its name becomes the
		// filename), and Document (sent with Content-Type text/xml). The URL query also turns into
		// a part named "q".
		Map parts = new HashMap();
		parts.put("s", "string-part");
		parts.put("b", "byte-part".getBytes());
		parts.put("f", file);
		parts.put("n", IBDomUtils.parseXmlString("<node-part/>"));
		echo = echo(IBHttpCaller.executeHttpPostRequest(mServer.url("/multi?q=url-part"), "UTF-8", null, null, false, false, null, parts,
				true, true, null, 0));
		String body = value(echo, "/echo/body");
		assertTrue(value(echo, "/echo/header[@name='content-type']").startsWith("multipart/form-data"));
		for (String expected : new String[] { "name=\"s\"", "string-part", "byte-part", "filename=\"part.txt\"", "file-content",
				"Content-Type: text/xml", "<node-part/>", "name=\"q\"", "url-part" }) {
			assertTrue(expected, body.contains(expected));
		}

		Map raw = new HashMap();
		raw.put("xml", IBDomUtils.parseXmlString("<order id=\"7\"/>"));
		// The "xml" argument names the map entry that is sent as the whole body. Here the URL
		// keeps its query and the content type is text/xml.
		echo = echo(IBHttpCaller.executeHttpPostRequest(mServer.url("/raw?keep=1"), "UTF-8", null, null, false, false, null, raw, false,
				true, "xml", 0));
		assertEquals("keep=1", value(echo, "/echo/@query"));
		assertEquals("text/xml", value(echo, "/echo/header[@name='content-type']"));
		// The body is parsed again and only the attribute is compared, so differences in
		// declaration or formatting do not matter.
		assertEquals("7", IBXPathUtils.selectStringValue(IBDomUtils.parseXmlString(value(echo, "/echo/body")), "/order/@id"));

		// the document goes in the charset the call names
		raw.put("xml", IBDomUtils.parseXmlString("<order id=\"\u00e4\"/>", "UTF-8"));
		Map cp1252 = new HashMap();
		cp1252.put("Content-Type", "text/xml; charset=windows-1252");
		echo = echo(IBHttpCaller.executeHttpPostRequest(mServer.url("/raw"), "windows-1252", null, null, false, false, cp1252, raw, false,
				false, "xml", 0));
		assertTrue(value(echo, "/echo/body").contains("<order id=\"\u00e4\"/>"));
	}

	@Test
	public void docRequestReadsXmlRepliesAndChecksStatusAndType() throws Exception {
		Document input = IBDomUtils.parseXmlString("<order id=\"9\"/>");
		// Posts the document as the raw body and reads the XML reply. The next two calls send it
		// as a multipart part named "payload" and as a url-encoded form field named "xml".
		Document reply = IBHttpCaller.executeHttpDocRequest(input, null, mServer.url("/doc"), "UTF-8", null, null, null, false, false, null,
				null, false, false, true, null, true, 0);
		assertEquals("POST", value(reply, "/echo/@method"));
		assertTrue(value(reply, "/echo/body").contains("<order id=\"9\"/>"));

		Document asParam = IBHttpCaller.executeHttpDocRequest(input, null, mServer.url("/doc"), "UTF-8", null, null, null, false, false, null,
				null, true, false, false, "payload", false, 0);
		assertTrue(value(asParam, "/echo/body").contains("name=\"payload\""));
		assertTrue(value(asParam, "/echo/body").contains("<order id=\"9\"/>"));

		Document asForm = IBHttpCaller.executeHttpDocRequest(input, null, mServer.url("/doc"), "UTF-8", null, null, null, false, false, null,
				null, false, false, false, "xml", true, 5000);
		String field = value(asForm, "/echo/body");
		assertTrue(field.startsWith("xml="));
		// substring(4) drops "xml=", the four characters of the field name and the equals sign,
		// before URL-decoding the serialized document.
		Document sent = IBDomUtils.parseXmlString(URLDecoder.decode(field.substring(4), "UTF-8"));
		assertEquals("9", IBXPathUtils.selectStringValue(sent, "/order/@id"));

		// -13 is the code for a non-success status and -14 for a reply that is not XML when XML is
		// required. With the last flag false, the same non-XML reply passes.
		assertCode(-13, () -> call(input, "/status/404", true));
		assertCode(-14, () -> call(input, "/text", true));
		call(input, "/text/ignored", false);

		// A reachable "/" returns without throwing; with the flag set to true, a 500 status raises
		// -13.
		IBHttpCaller.testHttpRequest(mServer.url("/"), false, null, null, 0);
		assertCode(-13, () -> {
			try {
				IBHttpCaller.testHttpRequest(mServer.url("/status/500"), true, null, null, 0);
			} catch (Exception e) {
				// The lambda must be a Runnable, so the checked exception type is cast. An
				// IBRTException passes through to assertCode; any checked exception would surface
				// as ClassCastException and fail the test.
				throw (RuntimeException) e;
			}
		});
	}

	/**
	 * Rethrows RuntimeExceptions unchanged, so assertCode can see the IBRTException code, and
	 * wraps checked ones in AssertionError so the method fits a Runnable.
	 */
	private void call(Document input, String path, boolean xmlReplyRequired) {
		try {
			IBHttpCaller.executeHttpDocRequest(input, null, mServer.url(path), "UTF-8", null, null, null, false, false, null, null, false,
					false, true, null, xmlReplyRequired, 0);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
