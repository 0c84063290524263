/*
 * Checks that the entity resolver serves DTDs from the folder named by a system property. A public
 * id maps to a subfolder named by flattenChars of that id. A system id is copied on first use into
 * a cache subfolder under its flattened form and is read from there afterwards.
 */
package com.torrazo.ibolt.commons.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrazo.ibolt.commons.util.IBStringUtils;
import com.torrazo.ibolt.commons.xml.handlers.IBEntityResolver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * The resolver's folder and its systemId cache are switched on for the test run in pom.xml.
 */
public class IBEntityResolverTest {

	/**
	 * Read once when the class loads; the property must be set by then, because new File(null)
	 * throws NullPointerException.
	 */
	private static final File FOLDER = new File(System.getProperty(IBEntityResolver.SYS_PROPERTY_RESOURCES));

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * The "dtd" builder validates, so parsing succeeds only if the DTD is actually found.
	 */
	private static Document parseValidating(String xml) {
		return IBDomUtils.parseXmlSource(new ByteArrayInputStream(xml.getBytes()), IBDomUtils.getDocBuilder("dtd"));
	}

	@Test
	public void resolvesAPublicIdToTheLocalCopy() throws Exception {
		String publicId = "-//Torrazo//DTD Note 1.0//EN";
		// The local copy lives at folder / flattened public id / last segment of the system id,
		// here note.dtd.
		File local = new File(FOLDER, IBStringUtils.flattenChars(publicId) + "/note.dtd");
		local.getParentFile().mkdirs();
		Files.write(local.toPath(), "<!ELEMENT note (#PCDATA)>".getBytes());

		// the system id leads nowhere, so only the local copy lets the document validate
		Document doc = parseValidating("<!DOCTYPE note PUBLIC \"" + publicId + "\" \"nowhere/note.dtd\"><note>hi</note>");
		assertEquals("hi", doc.getDocumentElement().getTextContent());
	}

	@Test
	public void copiesASystemIdIntoTheCacheAndResolvesItFromThere() throws Exception {
		File dtd = mTmp.newFile("memo.dtd");
		Files.write(dtd.toPath(), "<!ELEMENT memo (#PCDATA)>".getBytes());
		String systemId = dtd.toURI().toString();
		String xml = "<!DOCTYPE memo SYSTEM \"" + systemId + "\"><memo>m</memo>";

		parseValidating(xml);
		// The first validating parse is what creates this cached copy.
		File cached = new File(FOLDER, IBEntityResolver.SYSTEMID_CACHE_FOLDER + "/" + IBStringUtils.flattenChars(systemId) + "/memo.dtd");
		assertTrue(cached.exists());

		// Once the original file is deleted, the second parse can only succeed through the cached
		// copy.
		assertTrue(dtd.delete());
		assertEquals("m", parseValidating(xml).getDocumentElement().getTextContent());
	}
}
