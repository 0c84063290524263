import com.torrazo.ibolt.commons.lang.IBMutableVariant;
import com.torrazo.ibolt.commons.xml.IBDomUtils;
import com.torrazo.ibolt.commons.xml.IBXPathUtils;
import com.torrazo.ibolt.commons.xml.transformers.IBHL7Transformer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Document;

/**
 * A short tour of a few of the library's helpers, on input the example holds itself.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // 1. parse an XML string and read values by XPath
        Document doc = IBDomUtils.parseXmlString(
                "<order id=\"42\"><item sku=\"A-1\">Pen</item><item sku=\"B-2\">Ink</item></order>");
        System.out.println("order id     : " + IBXPathUtils.selectStringValue(doc, "/order/@id"));
        System.out.println("items        : " + IBXPathUtils.selectNodeList(doc, "//item").size());
        // The expression is printed next to its value, so its form can be checked by eye against
        // the sku it selects.
        String xpath = IBXPathUtils.generateNodeAttrXPath("//item", "sku", "B-2");
        System.out.println(xpath + " : " + IBXPathUtils.selectStringValue(doc, xpath));

        // 2. turn a two-segment HL7 message into XML
        String hl7 = "MSH|^~\\&|LAB|HOSP|||202401011200||ADT^A01|MSG1|P|2.3\n"
                + "PID|1||12345~67890||Doe^John\n";
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        // The backslash in the MSH line is escaped once for Java, so the parser receives the
        // encoding characters as ^~\&.
        IBHL7Transformer.hl7ToXml(new ByteArrayInputStream(hl7.getBytes(StandardCharsets.UTF_8)), xml, null);
        // The output bytes are decoded as UTF-8 for printing.
        System.out.println(xml.toString("UTF-8"));

        // 3. convert variants
        System.out.println("date variant : " + new IBMutableVariant("2024-01-31").toDateTime());
        // toLong gives a primitive long, so + 1 is arithmetic and prints 124, not "1231".
        System.out.println("long variant : " + (new IBMutableVariant("123").toLong() + 1));
        // Prints true, since "yes" counts as true.
        System.out.println("boolean      : " + new IBMutableVariant("yes").toBoolean());
    }
}
