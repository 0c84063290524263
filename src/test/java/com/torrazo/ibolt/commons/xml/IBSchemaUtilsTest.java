/*
 * Writes an XSD through IBSchemaUtils calls on a content-handler wrapper that serializes to a
 * file, then checks its namespace declaration and annotation. A valid document must pass the
 * schema and an invalid one must fail. A second test shows that the wrapper's name stack forbids
 * closing more elements than were opened.
 */
package com.torrazo.ibolt.commons.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.EmptyStackException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IBSchemaUtilsTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	@Test
	public void writesASchemaThatValidates() throws Exception {
		File xsd = new File(mTmp.getRoot(), "order.xsd");
		// Null properties give output that is read back here as UTF-8.
		IBContentHandlerWrapper out = new IBContentHandlerWrapper(IBSaxUtils.getSerializerHandler(xsd.getPath(), null));
		out.startDocument();
		IBSchemaUtils.schemaRoot(out, false, false, null, new String[] { "o", "urn:order" });
		IBSchemaUtils.annotation(out, "orders");
		IBSchemaUtils.startComplexElement(out, "order", null, null);
		IBSchemaUtils.startSequense(out, null, null);
		IBSchemaUtils.simpleElement(out, "item", null, null, "1", "unbounded");
		IBSchemaUtils.simpleElement(out, "note", "xsd:int", "0", "0", null);
		IBSchemaUtils.endSequense(out);
		IBSchemaUtils.attribute(out, "id", "xsd:int", "required");
		IBSchemaUtils.endComplexElement(out);
		// Closes the schema root that schemaRoot opened, since no helper here ends it.
		out.endElement();
		out.endDocument();

		String text = new String(Files.readAllBytes(xsd.toPath()), "UTF-8");
		assertTrue(text.contains("xmlns:o=\"urn:order\""));
		assertTrue(text.contains("<xsd:documentation>orders</xsd:documentation>"));

		File ok = new File(mTmp.getRoot(), "ok.xml");
		Files.write(ok.toPath(), "<order id=\"3\"><item>a</item><item>b</item><note>2</note></order>".getBytes());
		File bad = new File(mTmp.getRoot(), "bad.xml");
		// This document lacks the required id and its note is not an int, so validation must fail.
		Files.write(bad.toPath(), "<order><note>x</note></order>".getBytes());
		assertTrue(IBXmlValidator.isXmlSourceValid(ok.getPath(), xsd.getPath()));
		assertFalse(IBXmlValidator.isXmlSourceValid(bad.getPath(), xsd.getPath()));
	}

	@Test(expected = EmptyStackException.class)
	public void endElementNeedsAnOpenElement() throws Exception {
		// mNamesStack holds the names of open elements. The first endElement empties it, and the
		// second pops an empty stack, raising the EmptyStackException the test expects.
		IBContentHandlerWrapper out = new IBContentHandlerWrapper(new IBContentHandlerWrapper(new org.xml.sax.helpers.DefaultHandler()));
		out.startElement("a");
		out.endElement();
		assertEquals(0, out.mNamesStack.size());
		out.endElement();
	}
}
