/*
 * Checks IBXmlValidator against files written to a temporary folder, using the ORDER document and
 * XSD schema from IBDomUtilsTest. It covers well-formedness of paths and byte arrays, schema
 * validation by path or by javax.xml.transform Source, and the counts and text of the returned
 * ValidationResults. Bad input is reported through the results, while a missing source or an empty
 * schema list throws IBRTException with code -2.
 */
package com.torrazo.ibolt.commons.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.xml.IBXmlValidator.ValidationResults;

import java.io.File;
import java.nio.file.Files;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IBXmlValidatorTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * Writes the content as UTF-8 under the given name and returns the path string, the form the
	 * validator takes for both documents and schemas.
	 */
	private String file(String name, String content) throws Exception {
		File f = new File(mTmp.getRoot(), name);
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f.getPath();
	}

	@Test
	public void checksWellFormedValidAndInvalidDocuments() throws Exception {
		String xsd = file("order.xsd", IBDomUtilsTest.XSD);
		assertTrue(IBXmlValidator.isXmlSourceWellFormed(file("ok.xml", IBDomUtilsTest.ORDER)));
		// The item element is never closed, so the file does not parse.
		assertFalse(IBXmlValidator.isXmlSourceWellFormed(file("broken.xml", "<order><item></order>")));
		// The cast selects the Object overload, here given the document's raw bytes.
		assertTrue(IBXmlValidator.isXmlSourceWellFormed((Object) IBDomUtilsTest.ORDER.getBytes()));

		assertTrue(IBXmlValidator.validateXmlSource(file("valid.xml", IBDomUtilsTest.ORDER), xsd).isValid());
		ValidationResults results = IBXmlValidator.validateXmlSource(file("invalid.xml", "<order id=\"x\"><bad/></order>"), xsd);
		assertFalse(results.isValid());
		// Only a lower bound is fixed, so extra errors the schema validator reports for the same
		// faults keep the test passing; none of them is fatal.
		assertTrue(results.getErrorsCount() >= 2);
		assertEquals(0, results.getFatalErrorsCount());
		// The report text opens with the verdict, lists errors under a header carrying their count
		// and quotes the rejected value x.
		assertTrue(results.toString().startsWith("XML is invalid"));
		assertTrue(results.toString().contains("Errors (" + results.getErrorsCount() + "):"));
		assertTrue(results.toString().contains("'x'"));

		// An Integer is not a usable source, yet this three-argument call reports an invalid
		// result instead of throwing.
		assertFalse(IBXmlValidator.validateXmlSource(Integer.valueOf(1), null, "$NONE$").isValid());
		try {
			IBXmlValidator.validateXmlSource((Object) null, null);
			fail();
		} catch (IBRTException e) {
			assertEquals(-2, e.getCode());
		}
	}

	@Test
	public void validatesAgainstCachedSchemaSources() throws Exception {
		String xsd = file("order.xsd", IBDomUtilsTest.XSD);
		Source[] schemas = { new StreamSource(new File(xsd)) };
		assertTrue(IBXmlValidator.validateXmlSource(new StreamSource(new File(file("a.xml", IBDomUtilsTest.ORDER))), schemas).isValid());

		// A DOM parsed from a string is validated against a single Source; an order with only an
		// id yields exactly one error.
		ValidationResults results = IBXmlValidator.validateXmlDoc(IBDomUtils.parseXmlString("<order id=\"1\"/>"), schemas[0]);
		assertFalse(results.isValid());
		assertEquals(1, results.getErrorsCount());
		try {
			// An empty schema array throws with the same code -2 as a null source.
			IBXmlValidator.validateXmlSource(new StreamSource(new File(xsd)), new Source[0]);
			fail();
		} catch (IBRTException e) {
			assertEquals(-2, e.getCode());
		}
	}
}
