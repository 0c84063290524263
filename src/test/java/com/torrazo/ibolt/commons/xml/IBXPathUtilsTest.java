/*
 * Covers XPath selection as lists, single nodes, strings and iterators, resolving prefixes from an
 * explicit table or from a context node, and generating attribute predicates for any value. A
 * malformed expression must fail with code Integer.MIN_VALUE.
 */
package com.torrazo.ibolt.commons.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.torrazo.ibolt.commons.exception.IBRTException;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public class IBXPathUtilsTest {

	/**
	 * The third name holds both an apostrophe and a double quote, so no single-quoted or
	 * double-quoted literal can express it.
	 */
	private final Document mDoc = IBDomUtils.parseXmlString("<r><item name=\"a\">1</item><item name=\"b\">2</item>"
			+ "<item name=\"a'b&quot;c\">3</item></r>");

	@Test
	public void selectsNodesAndValues() {
		assertEquals(3, IBXPathUtils.selectNodeList(mDoc, "//item").size());
		assertEquals("2", IBXPathUtils.selectSingleNode(mDoc, "//item[2]").getTextContent());
		// selectSingleNode returns null, not an exception, when nothing matches.
		assertNull(IBXPathUtils.selectSingleNode(mDoc, "//none"));
		assertEquals("3", IBXPathUtils.selectStringValue(mDoc, "count(/r/item)"));

		// The relative path is evaluated with the root element as context, so "item" finds its
		// children.
		NodeIterator it = IBXPathUtils.selectNodeIterator(mDoc.getDocumentElement(), "item[@name='b']");
		assertEquals("2", it.nextNode().getTextContent());
		assertNull(it.nextNode());

		try {
			IBXPathUtils.selectNodeList(mDoc, "//item[");
			fail();
		} catch (IBRTException e) {
			assertEquals(Integer.MIN_VALUE, e.getCode());
		}
	}

	@Test
	public void resolvesNamespacePrefixes() {
		Document doc = IBDomUtils.parseXmlSource(new ByteArrayInputStream(
				"<r xmlns:p=\"urn:p\"><p:v>1</p:v><v>2</v></r>".getBytes()), IBDomUtils.getDocBuilder(null, null, true, false));

		// The table binds q to urn:p, so the prefix in the expression need not match the one in
		// the document.
		assertEquals("1", IBXPathUtils.selectStringValue(doc, "//q:v", new String[][] { { "q", "urn:p" } }));
		Node prefixed = doc.getDocumentElement().getFirstChild();
		// Passing the p:v element as the namespace node resolves "p" from the declarations in
		// scope there.
		assertEquals(1, IBXPathUtils.selectNodeList(doc, "//p:v", prefixed).size());
		assertEquals("2", IBXPathUtils.selectStringValue(doc, "/r/v"));
	}

	@Test
	public void generatesAttributeXPathsForAnyValue() {
		String both = IBXPathUtils.generateNodeAttrXPath("//item", "name", "a'b\"c");
		// The generated expression for a value with both quote kinds still selects the third item,
		// whose text is "3".
		assertEquals("3", IBXPathUtils.selectStringValue(mDoc, both));
		assertEquals("//item[@name='a']", IBXPathUtils.generateNodeAttrXPath("//item", "name", "a"));
		// A numeric value is written unquoted, giving @id=5.
		assertEquals("//item[@id=5]", IBXPathUtils.generateNodeAttrXPath("//item", "id", 5));
		assertEquals("1", IBXPathUtils.selectStringValue(mDoc, IBXPathUtils.generateNodeAttrXPath("//item", "name", "a")));
	}
}
