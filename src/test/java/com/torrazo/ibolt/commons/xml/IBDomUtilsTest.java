/*
 * Covers DOM parsing from files, paths, strings and streams, and validation with an XSD file, an
 * inline DTD and a document's own schema location. It also covers serialization in a chosen
 * charset and the lookup helpers for text values and elements. XSD and ORDER are package-visible
 * so the SAX tests reuse them. assertFails passes only when the action throws IBRTException.
 */
package com.torrazo.ibolt.commons.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.ibolt.commons.exception.IBRTException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IBDomUtilsTest {

	/**
	 * Requires an order with one or more string items and an xs:int id attribute; ORDER satisfies
	 * it.
	 */
	static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<xs:element name=\"order\"><xs:complexType><xs:sequence>"
			+ "<xs:element name=\"item\" type=\"xs:string\" maxOccurs=\"unbounded\"/>"
			+ "</xs:sequence><xs:attribute name=\"id\" type=\"xs:int\" use=\"required\"/></xs:complexType></xs:element></xs:schema>";

	static final String ORDER = "<order id=\"1\"><item>pen</item><item>ink</item></order>";

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * Writes the content as UTF-8 into the temporary folder, so files in one test share a
	 * directory.
	 */
	private File file(String name, String content) throws Exception {
		File f = new File(mTmp.getRoot(), name);
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f;
	}

	private static void assertFails(Runnable parse) {
		try {
			parse.run();
			// fail() throws AssertionError, which this catch does not take, so a parse that
			// succeeds fails the test.
			fail();
		} catch (IBRTException e) {
			// expected
		}
	}

	@Test
	public void parsesFromFileStringAndStream() throws Exception {
		File xml = file("order.xml", ORDER);
		assertEquals("order", IBDomUtils.parseXmlSource(xml).getDocumentElement().getNodeName());
		assertEquals("1", IBDomUtils.parseXmlSource(xml.getPath()).getDocumentElement().getAttribute("id"));
		assertEquals(2, IBDomUtils.parseXmlString(ORDER, "UTF-8").getElementsByTagName("item").getLength());
		assertEquals("order", IBDomUtils.parseXmlSource(new ByteArrayInputStream(ORDER.getBytes("UTF-8")))
				.getDocumentElement().getTagName());
		// An empty string yields null rather than an exception, while an unclosed element throws.
		assertNull(IBDomUtils.parseXmlString(""));
		assertFails(() -> IBDomUtils.parseXmlString("<order>"));
	}

	@Test
	public void validatesWithSchemaDtdAndSchemaLocation() throws Exception {
		File xsd = file("order.xsd", XSD);
		String bad = "<order><item>pen</item></order>";
		assertEquals("order", IBDomUtils.parseXmlSource(file("ok.xml", ORDER), IBDomUtils.getDocBuilder("schema", xsd), "schema")
				.getDocumentElement().getTagName());
		// bad has no id, which the schema declares as required.
		assertFails(() -> IBDomUtils.parseXmlSource(new ByteArrayInputStream(bad.getBytes()), IBDomUtils.getDocBuilder("schema", xsd)));

		// The inline DTD also marks id #REQUIRED, so the same document without an id is rejected.
		String dtd = "<!DOCTYPE order [<!ELEMENT order (item+)><!ATTLIST order id CDATA #REQUIRED><!ELEMENT item (#PCDATA)>]>";
		IBDomUtils.parseXmlSource(file("dtd.xml", dtd + ORDER), "dtd");
		File badDtd = file("bad-dtd.xml", dtd + bad);
		assertFails(() -> IBDomUtils.parseXmlSource(badDtd, "dtd"));

		// In "src" mode the schema comes from the document's own noNamespaceSchemaLocation. The
		// relative "order.xsd" resolves next to the file in the same temporary folder, and id="x"
		// is rejected because it is not an xs:int.
		String located = ORDER.replace("<order ", "<order xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+ "xsi:noNamespaceSchemaLocation=\"order.xsd\" ");
		IBDomUtils.parseXmlSource(file("src.xml", located), "src");
		File badSrc = file("bad-src.xml", located.replace("id=\"1\"", "id=\"x\""));
		assertFails(() -> IBDomUtils.parseXmlSource(badSrc, "src"));

		try {
			IBDomUtils.getDocBuilder("relaxng");
			fail();
		} catch (IBRTException e) {
			// An unknown validation kind fails with code -1 when the builder is created.
			assertEquals(-1, e.getCode());
		}
	}

	@Test
	public void serializesToFileAndString() throws Exception {
		Document doc = IBDomUtils.parseXmlString("<a><b>é</b></a>", "UTF-8");
		String latin = IBDomUtils.serializeAsString(doc, "ISO-8859-1");
		assertTrue(latin.contains("encoding=\"ISO-8859-1\""));
		// The Latin-1 output declares its encoding and is parsed back with the same charset.
		// trim() allows for whitespace the serializer may add.
		assertEquals("é", IBDomUtils.parseXmlString(latin, "ISO-8859-1").getDocumentElement().getTextContent().trim());

		File out = new File(mTmp.getRoot(), "out.xml");
		IBDomUtils.serialize(doc, out.getPath());
		assertEquals("é", IBDomUtils.parseXmlSource(out).getElementsByTagName("b").item(0).getTextContent());
	}

	@Test
	public void findsNodesAndValues() {
		Document doc = IBDomUtils.parseXmlString("<r>x<list><item id=\"1\">one</item><item id=\"TWO\">two</item></list>"
				+ "<c><![CDATA[ data ]]></c>z</r>");
		Element root = doc.getDocumentElement();
		// Only the root's own text children count, so "x" and "z" give "xz" and the text inside
		// list is skipped. The CDATA content " data " comes back trimmed as "data".
		assertEquals("xz", IBDomUtils.getNodeValue(root));
		assertEquals("data", IBDomUtils.getNodeValue(root.getElementsByTagName("c").item(0)));

		Element list = IBDomUtils.getElementByTagName(root, "list");
		assertEquals("list", list.getTagName());
		// Only direct children are searched, so the nested item is not found from root.
		assertNull(IBDomUtils.getElementByTagName(root, "item"));
		// With Boolean.TRUE, "TWO" matches "two" regardless of case; without it the match is
		// case-sensitive and nothing is found.
		assertEquals("two", IBDomUtils.getElementByAttrVal(root, "item", "id", "two", Boolean.TRUE).getTextContent());
		assertNull(IBDomUtils.getElementByAttrVal(root, "item", "id", "two"));
		assertEquals("one", IBDomUtils.getChildNodeByAttrVal(list, "id", "1").getTextContent());
		// getChildNodeByAttrVal also looks only at direct children, and root has no child with an
		// id.
		assertNull(IBDomUtils.getChildNodeByAttrVal(root, "id", "1"));
		assertEquals(2, IBDomUtils.getChildElementNodes(list).size());

		Document wrapped = IBDomUtils.wrapElementWithDocument(list);
		assertNotSame(doc, wrapped);
		assertEquals("list", wrapped.getDocumentElement().getTagName());
		// The wrapped document is new, yet list still belongs to root, so the element was copied
		// into it rather than moved.
		assertSame(root, list.getParentNode());
	}
}
