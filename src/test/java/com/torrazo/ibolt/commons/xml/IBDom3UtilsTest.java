/*
 * Serializes one parsed document to a file URI, to a Writer, through a Base64-encoding stream and
 * to a string, checking each time that the non-ASCII "ü" survives. An empty system id must fail
 * with code -2.
 */
package com.torrazo.ibolt.commons.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.util.IBBase64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class IBDom3UtilsTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * Parsed with an explicit UTF-8 charset so the "ü" in the literal is read as one character.
	 */
	private final Document mDoc = IBDomUtils.parseXmlString("<a x=\"1\"><b>ü</b></a>", "UTF-8");

	@Test
	public void serializesToSystemIdWriterAndBase64Stream() throws Exception {
		File file = new File(mTmp.getRoot(), "out.xml");
		assertTrue(IBDom3Utils.serialize(mDoc, file.toURI().toString(), "UTF-8"));
		assertEquals("ü", IBDomUtils.parseXmlSource(file).getElementsByTagName("b").item(0).getTextContent());

		StringWriter writer = new StringWriter();
		assertTrue(IBDom3Utils.serialize(mDoc.getDocumentElement(), writer));
		// The regex removes any XML declaration so that only the markup is compared.
		assertEquals("<a x=\"1\"><b>ü</b></a>", writer.toString().replaceAll("<\\?xml[^>]*>", ""));

		ByteArrayOutputStream base64 = new ByteArrayOutputStream();
		IBBase64.OutputStream out = new IBBase64.OutputStream(base64);
		assertTrue(IBDom3Utils.serialize(mDoc, out, "UTF-8"));
		out.close();
		// The standard JDK decoder undoes the Base64 layer; endsWith allows a declaration before
		// the markup.
		String decoded = new String(Base64.getDecoder().decode(base64.toByteArray()), "UTF-8");
		assertTrue(decoded.endsWith("<a x=\"1\"><b>ü</b></a>"));

		assertTrue(IBDom3Utils.serializeAsString(mDoc).endsWith("<a x=\"1\"><b>ü</b></a>"));
		try {
			IBDom3Utils.serialize(mDoc, "");
			fail();
		} catch (IBRTException e) {
			assertEquals(-2, e.getCode());
		}
	}
}
