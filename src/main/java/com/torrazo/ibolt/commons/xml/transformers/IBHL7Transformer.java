package com.torrazo.ibolt.commons.xml.transformers;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.logging.IBLog;
import com.torrazo.ibolt.commons.logging.IBLogger;
import com.torrazo.ibolt.commons.util.IBStringUtils;
import com.torrazo.ibolt.commons.util.IBUtils;
import com.torrazo.ibolt.commons.xml.IBContentHandlerWrapper;
import com.torrazo.ibolt.commons.xml.IBSaxUtils;
import com.torrazo.ibolt.commons.xml.IBSchemaUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.transform.OutputKeys;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * IBHL7Transformer Helper class to convert between plain text HL7 and XML.
 */

public class IBHL7Transformer {

    private static IBLog sLog = IBLogger.getLog(IBHL7Transformer.class);

    // escape characters for the delimiters in the segments
    private static String[][] ESCAPE_CHARS = { { "T", "&" }, { "S", "^" }, { "F", "|" }, { "R", "~" },
            { "E", "\\" } };

    private static final String MASTER_ELEMENT = "MSH";

    private static final String MASTER_ELEMENT_SEP = "MSH.1";

    private static final String MASTER_ELEMENT_SEPS = "MSH.2";

    public static void hl7ToXsd(String hl7path, String xsdPath) throws IBRTException {
        if (IBUtils.isEmpty(xsdPath)) {
            throw new IBRTException(-2, "String xsdPath");
        }
        hl7ToXml(hl7path, null, xsdPath, null, null, null);
    }

    public static void hl7ToXsd(String hl7path, String xsdPath, boolean strict) throws IBRTException {
        if (IBUtils.isEmpty(xsdPath)) {
            throw new IBRTException(-2, "String xsdPath");
        }
        hl7ToXml(hl7path, null, xsdPath, strict, null, null);
    }

    public static void hl7ToXml(String hl7path, String xmlPath) throws IBRTException {
        if (IBUtils.isEmpty(xmlPath)) {
            throw new IBRTException(-2, "String xmlPath");
        }
        hl7ToXml(hl7path, xmlPath, null, null);
    }

    public static void hl7ToXml(String hl7path, String xmlPath, String srcEncoding, String destEncoding)
            throws IBRTException {
        hl7ToXml(hl7path, xmlPath, null, null, srcEncoding, destEncoding);
    }

    public static void hl7ToXml(String hl7path, String xmlPath, String xsdPath, boolean strict, String srcEncoding,
            String destEncoding) throws IBRTException {
        hl7ToXml(hl7path, xmlPath, xsdPath, strict ? Boolean.TRUE : Boolean.FALSE, srcEncoding, destEncoding);
    }

    /**
     * Converts HL7 file to XML and/or generated schema.
     * 
     * @param hl7path
     *            - path location to HL7 file
     * @param xmlPath
     *            - path to which XML output can be written, can be null to skip resulting XML
     * @param xsdPath
     *            - path to which XSD output can be written, can be null to skip resulting Schema
     * @param strict
     *            - if self schema validation should be warrant to exist, can be null
     * @param srcEncoding
     *            - source file encoding
     * @param destEncoding
     *            - resulting XML file encoding
     * @throws IBRTException
     */
    private static void hl7ToXml(String hl7path, String xmlPath, String xsdPath, Boolean strict, String srcEncoding,
            String destEncoding) throws IBRTException {
        if (IBUtils.isEmpty(hl7path)) {
            throw new IBRTException(-2, "String hl7path");
        }
        if (IBUtils.isEmpty(xmlPath) && IBUtils.isEmpty(xsdPath)) {
            throw new IBRTException(-2, "String xmlPath or String xsdPath");
        }

        InputStream hl7in = null;
        OutputStream xmlos = null, xsdos = null;
        boolean xsd = !IBUtils.isEmpty(xsdPath);
        boolean xml = !IBUtils.isEmpty(xmlPath);
        try {
            hl7in = new FileInputStream(hl7path);
            if (xml) {
                xmlos = new FileOutputStream(xmlPath);
            }
            if (xsd) {
                xsdos = new FileOutputStream(xsdPath);
            }
            hl7ToXml(hl7in, xmlos, xsdos, strict, srcEncoding, destEncoding);
        } catch (Exception e) {
            if (sLog.isErrorEnabled()) {
                sLog.error(e);
            }
            throw new IBRTException(-12, e);
        } finally {
            try {
                hl7in.close();
            } catch (Exception ignore) {
            }
            if (xml) {
                try {
                    xmlos.close();
                } catch (Exception ignore) {
                }
            }
            if (xsd) {
                try {
                    xsdos.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    public static void hl7ToXml(InputStream hl7is, OutputStream xmlos, OutputStream xsdos) throws IBRTException {
        hl7ToXml(hl7is, xmlos, xsdos, (Boolean) null, null, null);
    }

    public static void hl7ToXml(InputStream hl7is, OutputStream xmlos, OutputStream xsdos, boolean strict,
            String srcEncoding, String destEncoding) throws IBRTException {
        hl7ToXml(hl7is, xmlos, xsdos, strict ? Boolean.TRUE : Boolean.FALSE, srcEncoding, destEncoding);
    }

    /**
     * Converts HL7 raw data to XML and/or generated schema.
     * 
     * @param hl7is
     *            - InputStream of HL7 raw data
     * @param xmlos
     *            - OutputStream to which XML output can be written, can be null to skip resulting XML
     * @param xsdos
     *            - OutputStream to which XSD output can be written, can be null to skip resulting Schema
     * @param strict
     *            - if self schema validation should be warrant to exist, can be null
     * @param srcEncoding
     *            - source hl7is encoding
     * @param destEncoding
     *            - resulting XML file encoding
     * @throws IBRTException
     */
    private static void hl7ToXml(InputStream hl7is, OutputStream xmlos, OutputStream xsdos, Boolean strict,
            String srcEncoding, String destEncoding) throws IBRTException {

        if (IBUtils.isEmpty(hl7is)) {
            throw new IBRTException(-2, "InputStream hl7is");
        }
        if (IBUtils.isEmpty(xmlos) && IBUtils.isEmpty(xsdos)) {
            throw new IBRTException(-2, "OutputStream xmlos or OutputStream xsdos");
        }

        String[][] outputProperties = new String[][] { { OutputKeys.METHOD, "xml" }, { OutputKeys.INDENT, "yes" },
                { OutputKeys.OMIT_XML_DECLARATION, "no" },
                { OutputKeys.ENCODING, IBUtils.isEmpty(destEncoding) ? "UTF-8" : destEncoding } };
        boolean xsdStrict = strict == null ? false : strict.booleanValue();
        BufferedReader reader = null;
        ContentHandler serializerXmlHandler = null;
        ContentHandler serializerXsdHandler = null;
        try {
            // When an output is not wanted its events go to a no-op DefaultHandler, so the parsing
            // code can always write to both handlers.
            serializerXmlHandler = xmlos != null ? IBSaxUtils.getSerializerHandler(xmlos, outputProperties)
                    : new DefaultHandler();
            IBContentHandlerWrapper xmlHandler = new IBContentHandlerWrapper(serializerXmlHandler);

            serializerXsdHandler = xsdos != null ? IBSaxUtils.getSerializerHandler(xsdos, outputProperties)
                    : new DefaultHandler();
            IBContentHandlerWrapper xsdHandler = new IBContentHandlerWrapper(serializerXsdHandler);
            Set xsdElementNames = new HashSet();

            xmlHandler.startDocument();
            xsdHandler.startDocument();
            // The schema root must be open before any element declaration is streamed, since both
            // handlers are written in document order in one pass.
            IBSchemaUtils.schemaRoot(xsdHandler, false, true, null, null);

            reader = new BufferedReader(IBUtils.isEmpty(srcEncoding) ? new InputStreamReader(hl7is)
                    : new InputStreamReader(hl7is, srcEncoding));

            String line = null;
            boolean first = true;
            String rootName = "HL7";
            char[] seps = new char[3];
            char repSep = '~', escChar = '\\';

            while (null != (line = reader.readLine())) {
                if (!IBUtils.isEmpty(line)) {
                    if (first) {
                        first = false;
                        // MSH header layout: "MSH" then the field separator at index 3, then
                        // component (4), repetition (5), escape (6) and subcomponent (7)
                        // characters; length must exceed 7 so charAt(7) is in range. For
                        // "MSH|^~\&|..." seps becomes { '|', '^', '&' }, repSep '~', escChar '\'.
                        if (line.startsWith(MASTER_ELEMENT) && 7 < line.length()) {
                            seps[0] = line.charAt(3);
                            seps[1] = line.charAt(4);
                            seps[2] = line.charAt(7);
                            repSep = line.charAt(5);
                            escChar = line.charAt(6);
                            rootName = parseRootElementName(line, seps);
                            xmlHandler.startElement(rootName);
                            // The root schema element is opened with strict=true and no name set,
                            // so it has no occurrence limits and never takes part in
                            // deduplication.
                            startXsdComplexElement(xsdHandler, rootName, null, true);

                            parseSegment(xmlHandler, xsdHandler, xsdElementNames, line, null, seps, repSep, escChar, 0,
                                    true, false, xsdStrict);
                        } else {
                            // The first non-empty line must be an MSH segment; without it no
                            // separators are known, so the whole conversion fails.
                            throw new IBRTException(-12, "Missing " + MASTER_ELEMENT + " segment");
                        }
                    } else {
                        parseSegment(xmlHandler, xsdHandler, xsdElementNames, line, null, seps, repSep, escChar, 0,
                                false, false, xsdStrict);
                    }
                }
            }

            // These close the HL7 root in the XML and the root complex type plus the schema root
            // in the XSD; they assume the first segment opened the root.
            xmlHandler.endElement();
            endXsdComplexElement(xsdHandler, null, null);

            xsdHandler.endElement();
            xmlHandler.endDocument();
            xsdHandler.endDocument();

        } catch (Exception e) {
            if (sLog.isErrorEnabled()) {
                sLog.error(e);
            }
            throw new IBRTException(-12, e);
        } finally {
            try {
                reader.close();
            } catch (Exception ignore) {
            }
            IBSaxUtils.closeSerializerHandler(serializerXmlHandler);
            IBSaxUtils.closeSerializerHandler(serializerXsdHandler);
        }
    }

    public static void xmlToHl7(String xmlPath, String hl7path) throws IBRTException {
        xmlToHl7(xmlPath, hl7path, (String) null);
    }

    public static void xmlToHl7(String xmlPath, String hl7path, String destEncoding) throws IBRTException {
        xmlToHl7(xmlPath, hl7path, destEncoding, (Boolean) null);
    }

    public static void xmlToHl7(String xmlPath, String hl7path, String destEncoding, boolean trim)
            throws IBRTException {
        xmlToHl7(xmlPath, hl7path, destEncoding, trim ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Converts XML file to HL7.
     * 
     * @param xmlPath
     *            - path location for XML file
     * @param hl7path
     *            - path to which resulting HL7 file can be written
     * @param destEncoding
     *            - destination encoding of the HL7 file
     * @param trim
     *            - indicates if starting and ending white spaces should be trimmed for HL7 segment element values,
     *            during xml parsing
     * @throws IBRTException
     */
    private static void xmlToHl7(String xmlPath, String hl7path, String destEncoding, Boolean trim)
            throws IBRTException {
        if (IBUtils.isEmpty(hl7path)) {
            throw new IBRTException(-2, "String hl7path");
        }
        if (IBUtils.isEmpty(xmlPath)) {
            throw new IBRTException(-2, "String xmlPath");
        }

        OutputStream hl7os = null;
        InputStream xmlis = null;

        try {
            xmlis = new FileInputStream(xmlPath);
            hl7os = new FileOutputStream(hl7path);
            xmlToHl7(xmlis, hl7os, destEncoding, trim);
        } catch (Exception e) {
            if (sLog.isErrorEnabled()) {
                sLog.error(e);
            }
            throw new IBRTException(-12, e);
        } finally {
            try {
                xmlis.close();
            } catch (Exception ignore) {
            }
            try {
                hl7os.close();
            } catch (Exception ignore) {
            }
        }
    }

    public static void xmlToHl7(InputStream xmlis, OutputStream hl7os, String destEncoding) throws IBRTException {
        xmlToHl7(xmlis, hl7os, destEncoding, (Boolean) null);
    }

    public static void xmlToHl7(InputStream xmlis, OutputStream hl7os, String destEncoding, boolean trim)
            throws IBRTException {
        xmlToHl7(xmlis, hl7os, destEncoding, trim ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Converts XML raw data to HL7.
     * 
     * @param xmlis
     *            - InputStream for XML raw data
     * @param hl7os
     *            - OutputStream to which resulting HL7 data can be written
     * @param destEncoding
     *            - destination encoding of the HL7 raw data
     * @param trim
     *            - indicates if starting and ending white spaces should be trimmed for HL7 segment element values,
     *            during xml parsing
     * @throws IBRTException
     */
    private static void xmlToHl7(InputStream xmlis, OutputStream hl7os, String destEncoding, Boolean trim)
            throws IBRTException {
        boolean trimVals = trim == null ? false : trim.booleanValue();

        BufferedWriter writer = null;

        try {
            writer = new BufferedWriter(IBUtils.isEmpty(destEncoding) ? new OutputStreamWriter(hl7os)
                    : new OutputStreamWriter(hl7os, destEncoding));
            IBSaxUtils.parseXmlSource(new CustomContentHandler(writer, trimVals), new InputSource(xmlis), "$NONE$",
                    null, false, null, null);
            writer.flush();

        } catch (Exception e) {
            if (sLog.isErrorEnabled()) {
                sLog.error(e);
            }
            throw new IBRTException(-12, e);
        } finally {
            try {
                writer.flush();
            } catch (Exception ignore) {
            }
            try {
                writer.close();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Parses specified HL7 segment.
     * 
     * @param xmlHandler
     *            - xml content handler
     * @param xsdHandler
     *            - xsd content handler
     * @param xsdElementNames
     *            - prescribed unique xsd complex element names
     * @param segment
     *            - segment data to parse
     * @param baseName
     *            - base root name of the segment, can be null
     * @param seps
     *            - segment delimiters character array
     * @param repSep
     *            - segment repeating delimiter
     * @param escChar
     *            - segment escape character
     * @param level
     *            - parse level
     * @param first
     *            - indicates if this is first HL7 segment
     * @param parentOpened
     *            - indicates if parent element is opened
     * @param strict
     *            - if self schema validation should be warrant to exist
     * 
     * @throws Exception
     */
    private static void parseSegment(IBContentHandlerWrapper xmlHandler, IBContentHandlerWrapper xsdHandler,
            Set xsdElementNames, String segment, String baseName, char[] seps, char repSep, char escChar, int level,
            boolean first, boolean parentOpened, boolean strict) throws Exception {

        String[][] parts = IBStringUtils.split2DList(segment, Character.toString(seps[level]),
                Character.toString(repSep), false, false);
        String elName = null;

        if (IBUtils.isEmpty(baseName)) {
            baseName = parts[0][0];

        }

        if (!parentOpened) {
            // Schema complex elements are written once per name; xsdElementNames suppresses
            // repeats, so the generated schema describes the union of segment structures seen, not
            // each occurrence.
            startXsdComplexElement(xsdHandler, baseName, xsdElementNames, strict);
            xmlHandler.startElement(baseName);
        }
        if (first && 0 == level) {
            xsdSimpleElement(xsdHandler, baseName + ".1", xsdElementNames, strict);
            // MSH.1 holds the field separator character itself, which never appears as a split
            // part.
            xmlHandler.element(baseName + ".1", String.valueOf(seps[0]));
            xsdSimpleElement(xsdHandler, baseName + ".2", xsdElementNames, strict);
            // MSH.2 is rebuilt from the split, because splitting on the field separator also
            // breaks the encoding characters apart at the repetition separator. For "^~\&"
            // parts[1] is { "^", "\&" }, so joining them with repSep restores "^~\&".
            xmlHandler.element(baseName + ".2", parts[1][0] + repSep + parts[1][1]);
        }
        // Where field numbering starts. In MSH at level 0, part 0 is the segment name and part 1
        // holds the encoding characters already written as .2, so fields start at part 2 and are
        // named i+1 (MSH.3 onward, since MSH.1 is the separator itself). In other segments at
        // level 0 they start at part 1 and are named i (PID|x gives PID.1). Nested levels start at
        // 0 and use i+1.
        int startPart = first && 0 == level ? 2 : 0 == level ? 1 : 0;
        if (startPart < parts.length) {
            String part = null;
            for (int i = startPart, n = parts.length; i < n; i++) {
                elName = baseName + "." + (0 == level && !first ? i : i + 1);

                xmlHandler.startElement(elName);
                if (parts[i] != null) {
                    if (parts[i].length > 1) {
                        // Repeated values of one field become sibling elements with the same name:
                        // the first uses the element opened above, and each later one closes the
                        // previous and opens a new one.
                        for (int j = 0, m = parts[i].length; j < m; j++) {
                            if (0 < j) {
                                xmlHandler.endElement();
                                xmlHandler.startElement(elName);
                            }
                            part = parts[i][j];

                            // A part is only split into a nested element when a deeper separator
                            // exists (level 0 to 1 to 2 over the three seps) and actually occurs
                            // in the part; otherwise it becomes a simple text element.
                            if (seps.length > level + 1 && -1 != part.indexOf(seps[level + 1])) {
                                startXsdComplexElement(xsdHandler, elName, xsdElementNames, strict);
                                parseSegment(xmlHandler, xsdHandler, xsdElementNames, part, elName, seps, repSep,
                                        escChar, level + 1, false, true, strict);
                                endXsdComplexElement(xsdHandler, elName, xsdElementNames);
                            } else {
                                xsdSimpleElement(xsdHandler, elName, xsdElementNames, strict);

                                xmlHandler.characters(unespaceSpecialChars(part, escChar));
                            }
                        }
                    } else {
                        part = parts[i][0];

                        if (seps.length > level + 1 && -1 != part.indexOf(seps[level + 1])) {
                            startXsdComplexElement(xsdHandler, elName, xsdElementNames, strict);
                            parseSegment(xmlHandler, xsdHandler, xsdElementNames, part, elName, seps, repSep, escChar,
                                    level + 1, false, true, strict);
                            endXsdComplexElement(xsdHandler, elName, xsdElementNames);
                        } else {
                            xsdSimpleElement(xsdHandler, elName, xsdElementNames, strict);

                            xmlHandler.characters(unespaceSpecialChars(part, escChar));
                        }
                    }
                } else {
                    xsdSimpleElement(xsdHandler, elName, xsdElementNames, strict);
                }
                xmlHandler.endElement();

            }
        }

        if (!parentOpened) {
            xmlHandler.endElement();
            endXsdComplexElement(xsdHandler, baseName, xsdElementNames);
        }

    }

    /**
     * Parses root HL7 element name from the MSH segment content
     * 
     * @param mshSegment
     *            - MSH segment content
     * @param seps
     *            - segment delimiters array
     * @return full HL7 root element name
     */
    private static String parseRootElementName(String mshSegment, char[] seps) {
        String rootName = "HL7";
        // The separator is regex-escaped because characters like '|' are regex metacharacters.
        // parts[8] is the message type field, e.g. "ADT^A01" becomes root name "ADT.A01"; with
        // fewer than nine fields the name stays "HL7".
        String[] parts = mshSegment.split("\\" + seps[0]);
        if (8 < parts.length) {
            rootName = parts[8];
        }
        rootName = rootName.replace(seps[1], '.');
        // Trailing dots are trimmed, so an empty trailing component such as "ADT^A01^" does not
        // leave a name ending in '.'.
        rootName = IBStringUtils.trimEndExpr(rootName, ".", true);
        return rootName;
    }

    /**
     * Escapes HL7 delimiters with the specified escaping character.
     * 
     * @param text
     *            - text to escape
     * @param esc
     *            - escaping character
     * @return escaped text
     */
    private static String espaceSpecialChars(String text, char esc) {
        if (!IBUtils.isEmpty(text)) {
            // The last entry (the escape character itself) is escaped first, so the escape
            // characters inserted for the other delimiters are not escaped again.
            final int last = ESCAPE_CHARS.length - 1;
            text = IBStringUtils.searchReplace(text, ESCAPE_CHARS[last][1], esc + ESCAPE_CHARS[last][0] + esc);
            for (int i = 0; i < last; i++) {
                if (-1 != text.indexOf(ESCAPE_CHARS[i][1])) {
                    // Each delimiter becomes esc + code + esc; for example with '\' an '&' becomes
                    // "\T\".
                    text = IBStringUtils.searchReplace(text, ESCAPE_CHARS[i][1], esc + ESCAPE_CHARS[i][0] + esc);
                }
            }
        }
        return text;
    }

    /**
     * Unescapes HL7 delimiters from the specified escaping character.
     * 
     * @param text
     *            - text to unescape
     * @param esc
     *            - escaping character
     * @return unescaped text
     */
    private static String unespaceSpecialChars(String text, char esc) {
        if (!IBUtils.isEmpty(text)) {
            // Entries are reversed in table order. "\E\" is restored last, so an escaped escape
            // character cannot combine with what follows it into another sequence.
            for (int i = 0, n = ESCAPE_CHARS.length; i < n; i++) {
                if (-1 != text.indexOf(esc + ESCAPE_CHARS[i][0] + esc)) {
                    text = IBStringUtils.searchReplace(text, esc + ESCAPE_CHARS[i][0] + esc, ESCAPE_CHARS[i][1]);
                }
            }
        }
        return text;
    }

    /**
     * Writes simple xsd element.
     * 
     * @param xsdHandler
     * @param name
     *            - element name
     * @param usedNames
     *            - all already written element names, can be null
     * @param strict
     *            - if self schema validation
     * @throws SAXException
     */
    private static void xsdSimpleElement(IBContentHandlerWrapper xsdHandler, String name, Set usedNames, boolean strict)
            throws SAXException {
        if (null != usedNames) {
            if (xsdElementExists(name, usedNames)) {
                return;
            }
            usedNames.add(name);
        }
        // Non-strict schemas declare every element minOccurs 0 and maxOccurs unbounded, so
        // optional and repeating fields validate. With strict the limits are left out.
        IBSchemaUtils.simpleElement(xsdHandler, name, "xsd:string", null, strict ? null : "0", strict ? null
                : "unbounded");
    }

    /**
     * Writes starting xsd complex element.
     * 
     * @param xsdHandler
     * @param name
     *            - element name
     * @param usedNames
     *            - all already used element names
     * @param strict
     *            - if self schema validation
     * @throws SAXException
     */
    private static void startXsdComplexElement(IBContentHandlerWrapper xsdHandler, String name, Set usedNames,
            boolean strict) throws SAXException {
        if (xsdElementExists(name, usedNames)) {
            return;
        }
        IBSchemaUtils.startComplexElement(xsdHandler, name, strict ? null : "0", strict ? null : "unbounded");
        IBSchemaUtils.startSequense(xsdHandler, null, null);
    }

    /**
     * Writes end xsd complex element.
     * 
     * @param xsdHandler
     * @param name
     *            - element name
     * @param usedNames
     *            - all already used element names
     * @throws SAXException
     */
    private static void endXsdComplexElement(IBContentHandlerWrapper xsdHandler, String name, Set usedNames)
            throws SAXException {
        if (null != usedNames) {
            if (xsdElementExists(name, usedNames)) {
                return;
            }
            usedNames.add(name);
        }
        IBSchemaUtils.endSequense(xsdHandler);
        IBSchemaUtils.endComplexElement(xsdHandler);
    }

    /**
     * Checks if specified xsd elements already exist. It is used to not duplicate xsd complex elements by name.
     * 
     * @param name
     *            - name entry of interest
     * @param usedNames
     *            - set of names to look in
     * @return true if name (or sub entry) exist
     */
    static boolean xsdElementExists(String name, Set usedNames) {
        boolean ret = false;
        if (!IBUtils.isEmpty(name) && null != usedNames) {
            if (usedNames.contains(name)) {
                ret = true;
            } else {
                int pos = 0;
                // A dotted name also counts as existing when its segment prefix is used: "PID.3"
                // matches "PID" being present. This keeps the fields of an already-described
                // segment from being declared again.
                if (-1 != (pos = name.indexOf('.'))) {
                    ret = usedNames.contains(name.substring(0, pos));
                }
            }
        }
        return ret;
    }

    private static int countDots(String text) {
        return countOccurs(text, ".");
    }

    private static int countOccurs(String text, String oc) {
        int count = 0;
        if (!IBUtils.isEmpty(text)) {
            StringTokenizer st = new StringTokenizer(text, oc);
            // Returns the number of tokens minus one, which equals the dot count only when the
            // text has no leading, trailing or doubled dots. "PID.3.1" gives 2, and null or empty
            // gives 0.
            count = Math.max(st.countTokens() - 1, 0);
        }
        return count;
    }

    /**
     * SAX handler that rebuilds HL7 text from the XML. Level 1 elements are segments and each one
     * is written as one line. Deeper elements are joined with separators chosen from their dotted
     * names and the previous element name.
     */
    private static class CustomContentHandler extends DefaultHandler {

        private final BufferedWriter mWriter;

        private boolean mTrimVals = false;

        // separator characters for the different levels [first]/[0] is for level 0, [second]/[1] is for level 1,
        // [third]/[2] is for level 2
        private char[] mSeps = new char[3];

        // repeating separator
        private char mRepSep = '~';

        // escaping character
        private char mEscChar = '\\';

        private StringBuffer mLine = new StringBuffer();

        // segment level relative to root element, the root element is level 0
        private int mLevel = -1;

        private String mElementName = null;

        private String mPrevElementName = null;

        private List mRowElements = new ArrayList();

        private String mRowElementName = null;

        // container for element content characters
        private StringBuffer mElementContent = new StringBuffer();

        // flag to distinguish if currently processing HL7 master segment element
        private boolean mInMaster = true;

        // dot count of the outermost element opened since the last value was written, -1 for none
        private int mOpenDots = -1;

        CustomContentHandler(BufferedWriter writer, boolean trimVals) {
            mWriter = writer;
            mTrimVals = trimVals;
        }

        public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
            mLevel++;
            mPrevElementName = mElementName;
            mElementName = qName;
            mRowElements.add(mElementName);
            if (mOpenDots < 0) {
                mOpenDots = countDots(qName);
            }
            if (1 == mLevel) {
                mRowElementName = qName;
            }

            if (sLog.isDebugEnabled()) {
                sLog.debug("startElement <" + qName + "> level= " + mLevel);
            }

            // Reaching MSH turns master mode on. In master mode MSH.1 and MSH.2 supply the
            // separators and the line prefix instead of being emitted as field values.
            if (1 == mLevel && MASTER_ELEMENT.equalsIgnoreCase(qName)) {
                mInMaster = true;
            }

            // Other segments start their line with the segment name, and each field is then
            // appended with a leading separator.
            if (1 == mLevel && !mInMaster) {
                mLine.append(mRowElementName);
            }

            mElementContent.setLength(0);

        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            String content = new String(ch, start, length);

            // Whitespace-only runs from indentation contain line breaks or tabs and are trimmed
            // away. Plain values without those characters are kept as they are.
            if (-1 != content.indexOf("\n") || -1 != content.indexOf("\r") || -1 != content.indexOf("\t")) {
                content = content.trim();
            }

            mElementContent.append(content);
        }

        public void endElement(String uri, String name, String qName) throws SAXException {
            if (sLog.isDebugEnabled()) {
                sLog.debug("endElement <" + qName + "> mElementName:" + mElementName + ": "
                        + mElementContent.toString());
            }

            // Text is emitted only when the element closing is the most recently opened one, i.e.
            // a leaf. When a parent closes, its name is restored so later separator choice
            // compares against the parent.
            if (mElementName.equalsIgnoreCase(qName)) {
                if (mInMaster) {
                    if (2 == mLevel) {

                        if (MASTER_ELEMENT_SEP.equalsIgnoreCase(mElementName)) {
                            // MSH.1 must hold at least one character and MSH.2 at least four, in
                            // the order component, repetition, escape, subcomponent. Shorter
                            // content fails with an index error.
                            mSeps[0] = mElementContent.charAt(0);
                        } else if (MASTER_ELEMENT_SEPS.equalsIgnoreCase(mElementName)) {
                            mSeps[1] = mElementContent.charAt(0);
                            mSeps[2] = mElementContent.charAt(3);
                            mRepSep = mElementContent.charAt(1);
                            mEscChar = mElementContent.charAt(2);
                            mLine.append(MASTER_ELEMENT).append(mSeps[0]).append(mElementContent);
                        } else {
                            // The first MSH child other than MSH.1 or MSH.2 ends master mode, and
                            // that same element is emitted as an ordinary field below.
                            mInMaster = false;
                        }
                    } else {
                        mInMaster = false;
                    }
                }
                if (!mInMaster) {
                    String val = mElementContent.toString();
                    if (mTrimVals) {
                        val = val.trim();
                    }
                    mLine.append(getSep()).append(espaceSpecialChars(val, mEscChar));
                }

            } else {
                mElementName = qName;
            }

            // Closing a segment writes out its line and resets the repetition tracking for the
            // next segment.
            if (1 == mLevel) {
                writeLine();
                mRowElements.clear();
            }

            mLevel--;
        }

        private char getSep() {
            char sep = ' ';

            if (isRepeating()) {
                sep = mRepSep;
            } else {
                // The outermost element opened since the last value chooses the separator: a
                // segment or field (PID, PID.3) gives seps[0], a component (PID.3.4) seps[1] and
                // a subcomponent (PID.3.4.2) seps[2].
                sep = mSeps[Math.max(mOpenDots - 1, 0)];
            }
            mOpenDots = -1;
            return sep;
        }

        private boolean isRepeating() {
            boolean ret = false;

            // A sibling with the same name as the previous element is a repetition, so the
            // repetition separator is used and the duplicate entry is removed from the row list.
            if (mElementName.equalsIgnoreCase(mPrevElementName)) {
                ret = true;
                mRowElements.remove(mElementName);
            } else {
                String level0anc = getLevel0AncestorElement(mElementName);
                // A field name seen more than once in this segment row, e.g. a second PID.3 whose
                // children are being written, also counts as a repetition. Removing one entry
                // makes the check fire only once per repeat.
                if (null != level0anc && 1 < countContained(mRowElements, level0anc)) {
                    ret = true;
                    mRowElements.remove(level0anc);
                }
            }
            return ret;
        }

        private int countContained(List list, String value) {
            int ret = 0;
            if (list.contains(value)) {
                for (Iterator it = list.iterator(); it.hasNext();) {

                    if (value.equalsIgnoreCase((String) it.next())) {
                        ret++;
                    }
                }
            }
            return ret;
        }

        private String getLevel0AncestorElement(String name) {
            String ret = null;
            // Returns the first two dotted parts: "PID.3.1" gives "PID.3", "PID.3" stays as is,
            // and "PID" gives null.
            int pos = name.indexOf(".");
            if (-1 != pos) {
                pos = name.indexOf(".", pos + 1);
                if (-1 != pos) {
                    ret = name.substring(0, pos);
                } else {
                    ret = name;
                }

            }
            return ret;
        }

        private void writeLine() {
            if (!IBUtils.isEmpty(mLine)) {
                try {
                    mWriter.write(mLine.toString());
                    mWriter.newLine();
                    // The buffer is cleared only after a successful write. A write failure is
                    // rethrown unchecked, because SAX callbacks cannot throw IBRTException
                    // directly.
                    mLine.delete(0, mLine.length());
                } catch (Exception e) {
                    if (sLog.isErrorEnabled()) {
                        sLog.error(e);
                    }
                    throw new IBRTException(-12, e);
                }
            }
        }

    }
}
