/*
 * Checks IBXmlSplitter end to end: the test writes an XML file into a JUnit temporary folder,
 * splits it into an output directory, then parses each written part with IBDomUtils and queries it
 * with IBXPathUtils. Every part must keep the root and group elements with their attributes around
 * its batch of items, and two failing calls check the codes carried by IBRTException.
 */
package com.torrazo.ibolt.commons.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.xml.transformers.IBXmlSplitter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class IBXmlSplitterTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	@Test
	public void splitsSubtreesIntoPartsWithTheirAncestors() throws Exception {
		// an empty sibling first, then seven items in one group and three in the next
		StringBuilder xml = new StringBuilder("<root version=\"2\"><note/><group id=\"g\">");
		for (int i = 1; i <= 10; i++) {
			// At i == 8 the first group is closed and a second one opened, so items 1 to 7 land in
			// group g and items 8 to 10 in group h.
			xml.append(i == 8 ? "</group><group id=\"h\">" : "").append("<item n=\"").append(i).append("\"><v>").append(i).append("</v></item>");
		}
		File source = mTmp.newFile("items.xml");
		Files.write(source.toPath(), xml.append("</group></root>").toString().getBytes("UTF-8"));
		File out = new File(mTmp.getRoot(), "parts");

		// With a third argument of 3, group g yields batches 1-3, 4-6 and the leftover 7, and
		// group h one batch 8-10, hence four parts; the output directory does not exist
		// beforehand.
		assertEquals(4, IBXmlSplitter.split(source.getPath(), 2, 3, out.getPath(), null, null));
		File[] parts = out.listFiles();
		// listFiles gives no fixed order, so the names are sorted before they are compared with
		// the ten-digit zero-padded indexes.
		Arrays.sort(parts);
		assertArrayEquals(new String[] { "items-0000000000", "items-0000000001", "items-0000000002", "items-0000000003" },
				Arrays.stream(parts).map(File::getName).toArray());

		String[] items = { "1 2 3", "4 5 6", "7", "8 9 10" };
		for (int i = 0; i < parts.length; i++) {
			Document part = IBDomUtils.parseXmlSource(parts[i]);
			assertEquals("2", IBXPathUtils.selectStringValue(part, "/root/@version"));
			assertEquals(i < 3 ? "g" : "h", IBXPathUtils.selectStringValue(part, "/root/group/@id"));
			// The v texts of each part are joined with single spaces; get() fails the test if a
			// part holds no item.
			assertEquals(items[i], IBXPathUtils.selectNodeList(part, "/root/group/item/v").stream()
					.map(n -> IBDomUtils.getNodeValue((org.w3c.dom.Node) n)).reduce((a, b) -> a + " " + b).get());
		}

		try {
			// A second argument of 0 is rejected with code -1.
			IBXmlSplitter.split(source.getPath(), 0, 3, out.getPath(), null, null);
			fail();
		} catch (IBRTException e) {
			assertEquals(-1, e.getCode());
		}
		try {
			// A missing source file fails with code -6, here with a fifth argument given.
			IBXmlSplitter.split(source.getPath() + ".missing", 2, 3, out.getPath(), "p", null);
			fail();
		} catch (IBRTException e) {
			assertEquals(-6, e.getCode());
		}
	}
}
