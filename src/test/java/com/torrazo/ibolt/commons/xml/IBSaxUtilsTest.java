/*
 * Covers SAX parsing with optional features and schema validation. It also covers serialization
 * through the standard and native serializers, chosen by a system property, closing a serializer's
 * stream, and building DOM nodes from SAX events. Names records each element's local name in
 * order. writeDocument feeds one fixed event sequence through IBContentHandlerWrapper so both
 * serializers get the same input.
 */
package com.torrazo.ibolt.commons.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.xml.handlers.IBDefaultHandler;
import com.torrazo.ibolt.commons.xml.proprietary.IBNativeXmlSerializer;
import com.torrazo.ibolt.commons.xml.proprietary.IBStandardXmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;

public class IBSaxUtilsTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * Records the local names of the elements it is given; validation errors are rethrown.
	 */
	private static class Names extends IBDefaultHandler {
		final List<String> mNames = new ArrayList<String>();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) {
			mNames.add(localName);
		}
	}

	private static InputSource source(String xml) {
		return new InputSource(new StringReader(xml));
	}

	@Test
	public void parsesWithFeaturesAndSchemaValidation() {
		Names plain = new Names();
		IBSaxUtils.parseXmlSource(plain, source(IBDomUtilsTest.ORDER));
		// Without the namespaces feature the parser reports empty local names, giving three empty
		// entries for order, item and item.
		assertEquals("[, , ]", plain.mNames.toString());

		Names withNamespaces = new Names();
		// Features are given as name/value rows; turning namespaces on makes the local names
		// appear.
		IBSaxUtils.parseXmlSource(withNamespaces, source(IBDomUtilsTest.ORDER), null, null, false,
				new Object[][] { { "http://xml.org/sax/features/namespaces", "true" } }, null);
		assertEquals("[order, item, item]", withNamespaces.mNames.toString());

		byte[] xsd = IBDomUtilsTest.XSD.getBytes();
		// The schema can be passed as a byte array.
		IBSaxUtils.parseXmlSource(new Names(), source(IBDomUtilsTest.ORDER), "schema", xsd);
		try {
			IBSaxUtils.parseXmlSource(new Names(), source("<order id=\"x\"><item/></order>"), "schema", xsd);
			fail();
		} catch (IBRTException e) {
			// The cause's message names the value 'x', which is not a valid xs:int id.
			assertTrue(e.getCause().getMessage().contains("'x'"));
		}

		// Each row holds a validation kind, a schema and the expected code. An unknown kind and a
		// schema of an unsupported type (Integer) both give -1.
		for (Object[] bad : new Object[][] { { "xsd", null, -1 }, { "schema", Integer.valueOf(1), -1 } }) {
			try {
				IBSaxUtils.parseXmlSource(new Names(), source(IBDomUtilsTest.ORDER), (String) bad[0], bad[1]);
				fail();
			} catch (IBRTException e) {
				assertEquals(bad[2], e.getCode());
			}
		}
	}

	private static void writeDocument(ContentHandler handler) throws Exception {
		IBContentHandlerWrapper out = new IBContentHandlerWrapper(handler);
		out.startDocument();
		out.startElement("doc");
		out.addAttribute("lang", "fr");
		out.element("text", "été", null);
		out.clearAttributes();
		// endElement takes no name; the wrapper closes the element it opened last.
		out.endElement();
		out.endDocument();
	}

	@Test
	public void serializesThroughBothSerializers() throws Exception {
		Properties latin = new Properties();
		latin.setProperty("encoding", "ISO-8859-1");

		ByteArrayOutputStream standard = new ByteArrayOutputStream();
		// By default a Properties object with an encoding yields the standard serializer, which
		// writes that encoding into the declaration.
		ContentHandler handler = IBSaxUtils.getSerializerHandler(standard, latin);
		assertTrue(handler instanceof IBStandardXmlSerializer);
		writeDocument(handler);
		String xml = standard.toString("ISO-8859-1");
		assertTrue(xml.contains("encoding=\"ISO-8859-1\""));
		assertTrue(xml.contains("<text>été</text>"));

		// Setting this property to "false" selects the native serializer; the finally block clears
		// it so later tests see the default.
		System.setProperty("com.torrazo.ibolt.commons.xml.prop.standard", "false");
		try {
			File file = new File(mTmp.getRoot(), "native.xml");
			handler = IBSaxUtils.getSerializerHandler(file.getPath(), new String[][] { { "encoding", "UTF-16" } });
			assertTrue(handler instanceof IBNativeXmlSerializer);
			writeDocument(handler);
			String text = new String(Files.readAllBytes(file.toPath()), "UTF-16");
			assertTrue(text.contains("<text>été</text>"));
		} finally {
			System.clearProperty("com.torrazo.ibolt.commons.xml.prop.standard");
		}

		try {
			IBSaxUtils.getSerializerHandler(new ByteArrayOutputStream(), new String[][] { { "encoding", "no-such" } });
			fail();
		} catch (IBRTException e) {
			// An unknown encoding name fails with code -12.
			assertEquals(-12, e.getCode());
		}
	}

	@Test
	public void closeSerializerHandlerClosesTheStream() throws Exception {
		// A one-element array lets the anonymous subclass change a flag that the lambda-style
		// capture rules would otherwise fix.
		boolean[] closed = { false };
		ByteArrayOutputStream stream = new ByteArrayOutputStream() {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		ContentHandler handler = IBSaxUtils.getSerializerHandler(stream, null);
		handler.startDocument();
		handler.endDocument();
		// The wrapper is passed rather than the handler, yet the stream behind it is still reached
		// and closed.
		IBSaxUtils.closeSerializerHandler(new IBContentHandlerWrapper(handler));
		assertTrue(closed[0]);
	}

	@Test
	public void buildsDomFromSaxEvents() throws Exception {
		Document doc = IBDomUtils.parseXmlString("<root/>");
		IBContentHandlerWrapper builder = new IBContentHandlerWrapper(IBSaxUtils.getDOMBuilderHandler(doc));
		// Events are appended under the existing root, so child ends up inside root.
		builder.element("child", "text");
		assertEquals("<root><child>text</child></root>",
				IBDomUtils.serializeAsString(doc).replaceAll("<\\?xml[^>]*>|\\s", ""));
		try {
			IBSaxUtils.getDOMBuilderHandler(null);
			fail();
		} catch (IBRTException e) {
			// A null document is refused with code -2.
			assertEquals(-2, e.getCode());
		}
	}
}
