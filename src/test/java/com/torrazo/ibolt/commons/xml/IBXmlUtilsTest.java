/*
 * Checks how IBXmlUtils turns a source string, either a plain path or a file URL, into a stream, a
 * File or a protocol name, and how it wraps text in a CDATA section.
 */
package com.torrazo.ibolt.commons.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.torrazo.ibolt.commons.exception.IBRTException;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IBXmlUtilsTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * Reads the whole stream as UTF-8 and closes it through try-with-resources, so each stream
	 * opened by a test is released even if reading fails.
	 */
	private static String read(InputStream in) throws Exception {
		try (InputStream is = in) {
			return new String(is.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void opensPathsAndFileUrls() throws Exception {
		File file = mTmp.newFile("data.xml");
		Files.write(file.toPath(), "<d/>".getBytes());
		String url = file.toURI().toString();

		assertEquals("<d/>", read(IBXmlUtils.getInputStream(file.getPath())));
		assertEquals("<d/>", read(IBXmlUtils.getInputStream(url)));
		// The URL form may resolve to an absolute path, so both sides are made absolute before
		// comparing.
		assertEquals(file.getAbsoluteFile(), IBXmlUtils.getFile(url).getAbsoluteFile());
		assertEquals(file, IBXmlUtils.getFile(file.getPath()));
		File spaced = mTmp.newFile("data 1+1.xml");
		// The URL encodes the space as %20 while the plus stays literal, so the name comes back
		// intact only if a plus is not decoded as a space.
		assertEquals(spaced.getAbsoluteFile(), IBXmlUtils.getFile(spaced.toURI().toString()).getAbsoluteFile());
		assertNull(IBXmlUtils.getFile("http://localhost/data.xml"));
		// A string with no scheme counts as the file protocol.
		assertEquals("file", IBXmlUtils.getProtocol("data.xml"));
		assertEquals("file", IBXmlUtils.getProtocol(url));
		assertEquals("http", IBXmlUtils.getProtocol("http://localhost/data.xml"));
		// An empty string gives null rather than an exception, while a missing file throws with
		// code Integer.MIN_VALUE.
		assertNull(IBXmlUtils.getInputStream(""));
		try {
			IBXmlUtils.getInputStream(file.getPath() + ".missing");
			fail();
		} catch (IBRTException e) {
			assertEquals(Integer.MIN_VALUE, e.getCode());
		}
	}

	@Test
	public void wrapsTextInCData() {
		String wrapped = IBXmlUtils.wrapCDATAText("a]]>b");
		// The terminator ]]> is split across two sections, the first ending after ]] and the
		// second starting with >, and parsing the result gives back the original text.
		assertEquals("<![CDATA[a]]]]><![CDATA[>b]]>", wrapped);
		assertEquals("a]]>b", IBDomUtils.parseXmlString("<t>" + wrapped + "</t>").getDocumentElement().getTextContent());
		assertEquals("<![CDATA[]]>", IBXmlUtils.wrapCDATAText(null));
	}
}
