/*
 * Checks IBXsltUtils transformations into StreamResult targets: a stylesheet given as a Source, as
 * a compiled Templates object or not at all, parameters and output properties passed as plain
 * objects, a SAX TransformerHandler fed by hand, and XSL-FO rendered to PDF files. Inputs are
 * written to a JUnit temporary folder for each test, and results are compared as strings or
 * searched in the PDF bytes. Error cases check the codes carried by IBRTException.
 */
package com.torrazo.ibolt.commons.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrazo.ibolt.commons.exception.IBRTException;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Properties;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.helpers.AttributesImpl;

public class IBXsltUtilsTest {

	/**
	 * Opening of each test stylesheet: it drops the XML declaration from the output and declares
	 * the greeting parameter with default Hi, which callers may override.
	 */
	private static final String XSL_HEAD = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:output omit-xml-declaration=\"yes\"/><xsl:param name=\"greeting\" select=\"'Hi'\"/>";

	/**
	 * A minimal XSL-FO document with one A4 page master and a single block whose text is filled in
	 * through the %s placeholder by String.format.
	 */
	private static final String FO = "<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><fo:layout-master-set>"
			+ "<fo:simple-page-master master-name=\"A4\" page-height=\"29.7cm\" page-width=\"21cm\"><fo:region-body/>"
			+ "</fo:simple-page-master></fo:layout-master-set><fo:page-sequence master-reference=\"A4\">"
			+ "<fo:flow flow-name=\"xsl-region-body\"><fo:block>%s</fo:block></fo:flow></fo:page-sequence></fo:root>";

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private File file(String name, String content) throws Exception {
		File f = new File(mTmp.getRoot(), name);
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f;
	}

	/**
	 * Collects the output in memory; params and outProps are passed through untyped, so each test
	 * can try a different form of them.
	 */
	private static String transform(Source xml, Object xslt, Object params, Object outProps) throws Exception {
		StringWriter out = new StringWriter();
		IBXsltUtils.transform(xml, xslt, new StreamResult(out), params, outProps);
		return out.toString();
	}

	@Test
	public void transformsWithStylesheetsTemplatesAndArguments() throws Exception {
		File xml = file("doc.xml", "<doc><name>Ann</name></doc>");
		File xsl = file("style.xsl", XSL_HEAD + "<xsl:template match=\"/\"><out><xsl:value-of select=\"$greeting\"/><xsl:text> </xsl:text>"
				+ "<xsl:value-of select=\"/doc/name\"/></out></xsl:template></xsl:stylesheet>");

		// No parameters are given, so the default greeting Hi is used.
		assertEquals("<out>Hi Ann</out>", transform(new StreamSource(xml), new StreamSource(xsl), null, null));
		Properties params = new Properties();
		params.setProperty("greeting", "Hello");
		// The String[][] holds name and value pairs of output properties; method text drops the
		// out element tags and leaves only the text, Hello Ann.
		assertEquals("Hello Ann", transform(new StreamSource(xml), new StreamSource(xsl), params, new String[][] { { "method", "text" } }));

		// the templates cache compiles the stylesheet again once the file has changed
		Files.write(xsl.toPath(), (XSL_HEAD + "<xsl:template match=\"/\"><changed/></xsl:template></xsl:stylesheet>").getBytes());
		// Pushing the timestamp five seconds forward makes the change visible even where file
		// timestamps are too coarse to tell two writes within the same second apart.
		xsl.setLastModified(xsl.lastModified() + 5000);
		assertEquals("<changed/>", transform(new StreamSource(xml), new StreamSource(xsl), null, null));

		// A compiled Templates object is accepted in place of a stylesheet Source.
		Object templates = TransformerFactory.newInstance().newTemplates(new StreamSource(xsl));
		assertEquals("<changed/>", transform(new StreamSource(xml), templates, null, null));
	}

	@Test
	public void fallsBackToTheAssociatedStylesheetOrACopy() throws Exception {
		file("assoc.xsl", XSL_HEAD + "<xsl:template match=\"/\"><assoc/></xsl:template></xsl:stylesheet>");
		File xml = file("linked.xml", "<?xml-stylesheet type=\"text/xsl\" href=\"assoc.xsl\"?><doc/>");
		// With no stylesheet given, the xml-stylesheet instruction of the document is followed,
		// its href resolved next to the XML file.
		assertEquals("<assoc/>", transform(new StreamSource(xml), null, null, null));

		File plain = file("plain.xml", "<doc a=\"1\"/>");
		StringWriter copy = new StringWriter();
		// This overload is called with no stylesheet on a document that names none, and the output
		// is an exact copy of the input; the output property suppresses the XML declaration so the
		// string matches.
		IBXsltUtils.transform(new StreamSource(plain), null, false, true, new StreamResult(copy), null,
				new String[][] { { "omit-xml-declaration", "yes" } }, null, null, null);
		assertEquals("<doc a=\"1\"/>", copy.toString());

		// Each row holds a source, a stylesheet and the expected code: a null source gives -2, a
		// stylesheet of unsupported type such as Integer gives -1, and no stylesheet with no
		// linked one gives -2.
		Object[][] errors = { { null, null, -2 }, { new StreamSource(plain), Integer.valueOf(1), -1 }, { new StreamSource(plain), null, -2 } };
		for (Object[] error : errors) {
			try {
				transform((Source) error[0], error[1], null, null);
				fail();
			} catch (IBRTException e) {
				assertEquals(error[2], e.getCode());
			}
		}
	}

	@Test
	public void transformerHandlerWritesTheResultOfSaxEvents() throws Exception {
		File xsl = file("h.xsl", XSL_HEAD + "<xsl:template match=\"/\"><got><xsl:value-of select=\"/in/@v\"/></got></xsl:template>"
				+ "</xsl:stylesheet>");
		StringWriter out = new StringWriter();
		// The handler transforms the SAX events it receives with the given stylesheet and writes
		// the output to the result.
		TransformerHandler handler = IBXsltUtils.getSAXTrasformerHandler(new StreamSource(xsl), new StreamResult(out));
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "v", "v", "CDATA", "sax");
		// The events describe the document <in v="sax"/>, built without a parser; the output is
		// complete once endDocument has been called.
		handler.startDocument();
		handler.startElement("", "in", "in", atts);
		handler.endElement("", "in", "in");
		handler.endDocument();
		assertEquals("<got>sax</got>", out.toString());
	}

	private static String pdf(File file) throws Exception {
		// ISO-8859-1 maps each byte to one char, so the binary file can be searched as a string;
		// the newline after /Type /Page keeps /Type /Pages from matching.
		String pdf = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		assertTrue(pdf.startsWith("%PDF"));
		assertTrue(pdf.contains("/Type /Page\n"));
		return pdf;
	}

	@Test
	public void rendersFoToPdfWithTheConfiguredFop() throws Exception {
		File fo = file("doc.fo", String.format(FO, "Hello FO"));
		File target = new File(mTmp.getRoot(), "fo.pdf");
		// The FO file is rendered straight to the target path in the format named by the last
		// argument.
		IBXsltUtils.transformFO(fo.getPath(), target.getPath(), "pdf");
		// the configuration names no filters, so the page text is not compressed
		assertTrue(pdf(target).contains("Hello FO"));

		File xml = file("data.xml", "<doc><line>From XSL-FO</line></doc>");
		File xsl = file("fo.xsl", XSL_HEAD.replace("<xsl:output omit-xml-declaration=\"yes\"/>", "")
				+ "<xsl:template match=\"/\">" + String.format(FO, "<xsl:value-of select=\"/doc/line\"/>")
				+ "</xsl:template></xsl:stylesheet>");
		File fromXml = new File(mTmp.getRoot(), "xml.pdf");
		// Here the XML is first transformed by the stylesheet into XSL-FO, which is then rendered,
		// so the line text appears in the PDF.
		IBXsltUtils.transformFO(new StreamSource(xml), new StreamSource(xsl), fromXml.getPath(), "pdf");
		assertTrue(pdf(fromXml).contains("From XSL-FO"));
	}
}
