/*
 * Writes an HL7 message to a file, converts it to XML and to an XSD, validates the XML against
 * that XSD, and converts the XML back to HL7, expecting the original text. Along the way it checks
 * field, component, repetition and subcomponent splitting and the unescaping of \T\, \E\ and \F\.
 * A message with no MSH segment must fail with code -12.
 */
package com.torrazo.ibolt.commons.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.xml.transformers.IBHL7Transformer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class IBHL7TransformerTest {

	/**
	 * The trailing "" makes the joined text end with a newline. PID holds a repetition (~),
	 * subcomponents (&) and the escapes \T\, \E\ and \F\.
	 */
	private static final String ADT = String.join("\n",
			"MSH|^~\\&|SND|FAC|RCV|FAC2|20240101120000||ADT^A01|MSG00001|P|2.5",
			"EVN|A01|20240101120000|",
			"PID|1||HOSP&1.2.3&ISO^^^MR~CLINIC&4.5&ISO^^^PI||Doe^John^Q||19800101|M|||1 Main St^^Town^ST^12345"
					+ "||555\\T\\1234|C:\\E\\temp|||ACC\\F\\1", "");

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private String path(String name) {
		return new File(mTmp.getRoot(), name).getPath();
	}

	@Test
	public void convertsHl7ToXmlAndXsdAndBack() throws Exception {
		Files.write(new File(path("adt.hl7")).toPath(), ADT.getBytes("UTF-8"));
		IBHL7Transformer.hl7ToXml(path("adt.hl7"), path("adt.xml"));
		IBHL7Transformer.hl7ToXsd(path("adt.hl7"), path("adt.xsd"));

		Document xml = IBDomUtils.parseXmlSource(path("adt.xml"));
		// The root name is MSH-9 with "^" turned into ".", so ADT^A01 becomes ADT.A01.
		assertEquals("ADT.A01", xml.getDocumentElement().getTagName());
		// MSH-2 keeps the encoding characters verbatim rather than splitting or unescaping them.
		assertEquals("^~\\&", IBXPathUtils.selectStringValue(xml, "/*/MSH/MSH.2"));
		assertEquals("A01", IBXPathUtils.selectStringValue(xml, "/*/MSH/MSH.9/MSH.9.2"));
		assertEquals("", IBXPathUtils.selectStringValue(xml, "/*/EVN/EVN.3"));
		// "~" splits PID-3 into two repetitions, PID.3[1] and PID.3[2], and "&" splits its first
		// component into PID.3.1.1, PID.3.1.2 and so on.
		assertEquals("1.2.3", IBXPathUtils.selectStringValue(xml, "/*/PID/PID.3[1]/PID.3.1/PID.3.1.2"));
		assertEquals("PI", IBXPathUtils.selectStringValue(xml, "/*/PID/PID.3[2]/PID.3.4"));
		assertEquals("Doe", IBXPathUtils.selectStringValue(xml, "/*/PID/PID.5/PID.5.1"));
		// Escapes are decoded in the XML: \T\ becomes "&", \E\ becomes "\" and \F\ becomes "|".
		assertEquals("555&1234", IBXPathUtils.selectStringValue(xml, "/*/PID/PID.13"));
		assertEquals("C:\\temp", IBXPathUtils.selectStringValue(xml, "/*/PID/PID.14"));
		assertEquals("ACC|1", IBXPathUtils.selectStringValue(xml, "/*/PID/PID.17"));

		assertTrue(IBXmlValidator.isXmlSourceValid(path("adt.xml"), path("adt.xsd")));

		IBHL7Transformer.xmlToHl7(path("adt.xml"), path("back.hl7"));
		// The round trip must re-escape those characters so the output equals the input exactly.
		assertEquals(ADT, new String(Files.readAllBytes(new File(path("back.hl7")).toPath()), "UTF-8"));

		// a subcomponent value inside a later component, and inside the first one
		String msh = ADT.substring(0, ADT.indexOf('\n') + 1);
		for (String pid : new String[] { "PID|1||123^^^HOSP&1.2&ISO||DOE^JOHN", "PID|1||A&B^C^D&E||X" }) {
			Files.write(new File(path("sub.hl7")).toPath(), (msh + pid + "\n").getBytes("UTF-8"));
			IBHL7Transformer.hl7ToXml(path("sub.hl7"), path("sub.xml"));
			IBHL7Transformer.xmlToHl7(path("sub.xml"), path("sub-back.hl7"));
			// Line separators are normalized so the comparison holds whichever separator the
			// writer uses.
			assertEquals(msh + pid + "\n", new String(Files.readAllBytes(new File(path("sub-back.hl7")).toPath()), "UTF-8")
					.replace(System.lineSeparator(), "\n"));
		}
	}

	@Test
	public void refusesAMessageWithoutMsh() throws Exception {
		Files.write(new File(path("pid.hl7")).toPath(), "PID|1||123\n".getBytes("UTF-8"));
		try {
			IBHL7Transformer.hl7ToXml(path("pid.hl7"), path("pid.xml"));
			fail();
		} catch (IBRTException e) {
			// The failure carries code -12 and the plain message "Conversion failed".
			assertEquals(-12, e.getCode());
			assertEquals("Conversion failed", e.getLocalizedMessage());
		}
	}
}
