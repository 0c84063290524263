package com.torrazo.ibolt.commons.xml;

import com.torrazo.ibolt.commons.exception.IBRTException;
import com.torrazo.ibolt.commons.logging.IBLog;
import com.torrazo.ibolt.commons.logging.IBLogger;
import com.torrazo.ibolt.commons.util.IBUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;

public final class IBDomUtils {

    private static IBLog sLog = IBLogger.getLog(IBDomUtils.class);

    /**
     * private constructor to prevent class instantiation
     */
    private IBDomUtils() {

    }

    /**
     * parse xml source (local file) into Document
     * 
     * @param sourceFile
     *            file object
     * @return Document
     */
    public static Document
    parseXmlSource(final File sourceFile) {
        return (IBDomUtils.parseXmlSource(sourceFile, null, null));
    }

    /**
     * parse xml source (local file) into Document
     * 
     * @param sourceFile
     *            file object
     * @return Document
     */
    public static Document
    parseXmlSource(final File sourceFile, final String validationType) {
        return (IBDomUtils.parseXmlSource(sourceFile, null, validationType));
    }

    /**
     * parse xml source (local file) into Document
     * 
     * @param sourceFile
     *            file object
     * @param db
     *            document Builder
     * @return Document
     */
    public static Document
    parseXmlSource(final File sourceFile, final DocumentBuilder db) {
        return (IBDomUtils.parseXmlSource(sourceFile, db, null));
    }

    /**
     * parse xml source (local file) into Document
     * 
     * @param sourceFile
     *            file object
     * @param db
     *            document Builder
     * @return Document
     */
    public static Document
    parseXmlSource(final File sourceFile, final DocumentBuilder db,
            final String validationType) {
        // The absolute path serves as the system id, so relative DTD or entity references resolve
        // against the file's directory.
        final String systemId = sourceFile.getAbsolutePath();
        final InputSource inputSource = new InputSource(systemId);
        inputSource.setSystemId(systemId);
        return (IBDomUtils.parseXmlSource(inputSource, db, validationType));
    }

    /**
     * parse xml source into Document
     * 
     * @param source
     *            one of the following: <br>
     *            1. fully qualified file name (e.g.
     *            d:/docs/xml/my_xml_file.xml ) <br>
     *            2. URL to a file (e.g. http://www.host.example/myFile.xml)
     * @param docBuilder
     *            Document Builder
     * @return Document
     */
    public static Document
    parseXmlSource(final String source, final DocumentBuilder docBuilder) {
        // This overload reads the content through IBXmlUtils.getInputStream and does not set a
        // system id, so relative references inside the document have no base location.
        return (IBDomUtils.parseXmlSource(IBXmlUtils.getInputStream(source),
                docBuilder));
    }

    /**
     * parse xml source into Document
     * 
     * @param sourceFile
     *            one of the following: <br>
     *            1. fully qualified file name (e.g.
     *            d:/docs/xml/my_xml_file.xml ) <br>
     *            2. URL to a file (e.g. http://www.host.example/myFile.xml)
     * @return Document
     */
    public static Document
    parseXmlSource(final String sourceFile) {
        return (IBDomUtils.parseXmlSource(sourceFile, (String) null));
    }

    /**
     * parse xml source into Document
     * 
     * @param sourceFile
     *            one of the following: <br>
     *            1. fully qualified file name (e.g.
     *            d:/docs/xml/my_xml_file.xml ) <br>
     *            2. URL to a file (e.g. http://www.host.example/myFile.xml)
     * @return Document
     */
    public static Document
    parseXmlSource(final String sourceFile, final String validationType) {
        // The string is used as a system id (path or URL). Setting it lets relative references
        // resolve against that location.
        final InputSource inputSource = new InputSource(sourceFile);
        inputSource.setSystemId(sourceFile);
        return (IBDomUtils.parseXmlSource(inputSource, null, validationType));
    }

    /**
     * parse xml source into Document
     * 
     * @param source
     *            InputStream object
     * @return Document
     */
    public static Document
    parseXmlSource(final InputStream source) {
        return (IBDomUtils.parseXmlSource(source, null));
    }

    /**
     * parse xml source into Document
     * 
     * @param source
     *            InputStream object
     * @param db
     *            DocumentBuilder
     * @return Document
     */
    public static Document
    parseXmlSource(final InputStream source, final DocumentBuilder db) {
        // A bare stream has no system id, so relative external references cannot resolve against a
        // base.
        return (IBDomUtils
                .parseXmlSource(new InputSource(source), db, null));
    }

    /**
     * parse xml source into Document
     * 
     * @param inputSource
     *            InputSource object
     * @param db
     *            DocumentBuilder
     * @return Document
     */
    public static Document
    parseXmlSource(final InputSource inputSource, final DocumentBuilder db,
            String validationType) {
        // A builder passed in is used as given, and validationType is then ignored. A fresh
        // builder is made only when db is null.
        DocumentBuilder docBuilder = db;
        if (docBuilder == null) {
            docBuilder = IBDomUtils.getDocBuilder(validationType);
        }
        Document doc = null;
        try {
            // Parse and I/O failures are rethrown unchecked, so this method returns a Document or
            // throws; it never returns null.
            doc = docBuilder.parse(inputSource);
        } catch (final Exception e) {
            throw new IBRTException(e);
        }

        return (doc);
    }

    /**
     * parse xml string into Document
     * 
     * @param source
     *            String containing the xml text
     * @return Document
     */
    public static Document
    parseXmlString(final String source) {
        return (IBDomUtils.parseXmlString(source, (String) null));
    }

    /**
     * parse xml string into Document
     * 
     * @param source
     *            String containing the the xml text
     * @param encoding
     *            String containing the encoding string
     * @return Document
     */
    public static Document
    parseXmlString(final String source, final String encoding) {
        return (IBDomUtils.parseXmlString(source, encoding, null));
    }

    /**
     * parse xml string into Document
     * 
     * @param source
     *            String containing the the xml text
     * @param encoding
     *            String containing the encoding string
     * @return Document
     */
    public static Document
    parseXmlString(final String source, final String encoding,
            final DocumentBuilder docBuilder) {
        Document ret = null;

        // An empty or null string skips parsing and returns null rather than throwing.
        if (!IBUtils.isEmpty(source)) {
            try {
                // Without an encoding, the bytes come from the platform default charset. The
                // parser then detects the encoding from those bytes or the XML declaration, which
                // can disagree with what the declaration says.
                ret =
                        IBDomUtils
                                .parseXmlSource(new ByteArrayInputStream(IBUtils
                                        .isEmpty(encoding) ? source.getBytes()
                                        : source.getBytes(encoding)),
                                        docBuilder);
            } catch (final UnsupportedEncodingException e) {
                // An unknown encoding name is logged and thrown, as other parse errors are.
                if (IBDomUtils.sLog.isErrorEnabled()) {
                    IBDomUtils.sLog.error(e);
                }
                throw new IBRTException(e);
            }
        }
        return (ret);
    }

    /**
     * create an empty document
     * 
     * @return an empty document
     */
    public static Document
    createEmptyDocument() {
        // Configuration failures are only logged, so this can return null. Callers such as
        // wrapElementWithDocument then fail on the null.
        Document resultDoc = null;
        try {
            resultDoc =
                    DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .newDocument();
        } catch (final ParserConfigurationException e) {
            if (IBDomUtils.sLog.isErrorEnabled()) {
                IBDomUtils.sLog.error(null, e);
            }
        } catch (final FactoryConfigurationError e) {
            if (IBDomUtils.sLog.isErrorEnabled()) {
                IBDomUtils.sLog.error(null, e);
            }
        }
        return (resultDoc);
    }

    /**
     * create a DocumentBuilder instance
     * 
     * @return DocumentBuilder instance
     */
    public static DocumentBuilder
    getDocBuilder() {
        // Every argument null means no validation, no namespace awareness, and the default entity
        // resolver.
        return (IBDomUtils.getDocBuilder(null, null, null, null, null, null,
                null));
    }

    /**
     * create a DocumentBuilder instance
     * 
     * @param validationType
     *            validation type for the XML parser to use.<br>
     *            supported types are:<br>
     *            <li>"schema"
     *            <li>"dtd"
     *            <li>"src"
     * @return DocumentBuilder instance
     */
    public static DocumentBuilder
    getDocBuilder(final String validationType) {
        return (IBDomUtils.getDocBuilder(validationType, null, null, null, null,
                null, null));
    }

    /**
     * create a DocumentBuilder instance
     * 
     * @param validationType
     *            validation type for the XML parser to use.
     * @param attributes
     *            array of one or more parser attributes.<br>
     *            each attribute should be represented by an array of two values
     *            - attribute name, and the relevant attribute value.
     * @return DocumentBuilder instance
     */
    public static DocumentBuilder
    getDocBuilder(final String validationType, final Object[][] attributes) {
        return (IBDomUtils.getDocBuilder(validationType, null, null, null,
                null, null, attributes));
    }

    /**
     * create a DocumentBuilder instance
     * 
     * @param validationType
     *            validation type for the XML parser to use.<br>
     *            supported types are:<br>
     *            <li>"schema"<br>
     *            <li>"dtd"
     * @param schema
     *            can be any of the following:<br>
     *            <li>URL (as string)<br>
     *            <li>File
     *            <li>Stream
     *            <li>InputSource
     * @return DocumentBuilder instance
     */
    public static DocumentBuilder
    getDocBuilder(final String validationType, final Object schema) {
        return (IBDomUtils.getDocBuilder(validationType, schema, null, null,
                null, null, null));
    }

    /**
     * create a DocumentBuilder instance
     * 
     * @param validationType
     *            validation type for the XML parser to use.<br>
     *            supported types are:<br>
     *            <li>"schema"<br>
     *            <li>"dtd"
     * @param schema
     *            can be any of the following:<br>
     *            <li>URL (as string)<br>
     *            <li>File
     *            <li>Stream
     *            <li>InputSource
     * @param nsAware
     *            Name-space awareness of the parser
     * @param skipDefHandlers
     *            when <code>true</code> - will not use the default
     *            ErrorHandler and EntityResolver
     * @return DocumentBuilder instance
     */
    public static DocumentBuilder
    getDocBuilder(final String validationType, final Object schema,
            final boolean nsAware, final boolean skipDefHandlers) {
        // The primitive flags are boxed so that the full builder variant can tell "given" from
        // "default".
        return (IBDomUtils.getDocBuilder(validationType, schema, new Boolean(
                nsAware), null, null, new Boolean(skipDefHandlers), null));
    }

    /**
     * create a DocumentBuilder instance
     * 
     * @param validationType
     *            validation type for the XML parser to use.<br>
     *            supported types are:<br>
     *            <li>"schema"<br>
     *            <li>"dtd"
     * @param schema
     *            can be any of the following:<br>
     *            <li>URL (as string)<br>
     *            <li>File
     *            <li>Stream
     *            <li>InputSource
     * @param nsAware
     *            Name-space awareness of the parser
     * @param errorHandler
     *            desired ErrorHandler instance
     * @param entitiyResolver
     *            desired EntityResolver instance
     * @return DocumentBuilder instance
     */
    public static DocumentBuilder
    getDocBuilder(final String validationType, final Object schema,
            final boolean nsAware, final ErrorHandler errorHandler,
            final EntityResolver entitiyResolver, final Object[][] attributes) {
        return (IBDomUtils.getDocBuilder(validationType, schema, new Boolean(
                nsAware), errorHandler, entitiyResolver, null, attributes));
    }

    /**
     * create a DocumentBuilder instance
     * 
     * @param validationType
     *            validation type for the XML parser to use.<br>
     *            supported type is also:<br>
     *            <li>"$NONE$"<br>
     *            <br>
     *            <i>[an empty value is treated as "$NONE$"]</i>
     * @param schema
     *            desired schema to use for validation. can be any of the
     *            following:<br>
     *            <li>URL (as string)<br>
     *            <li>File
     *            <li>Stream
     *            <li>InputSource
     * @param nsAware
     *            Name-space awareness of the parser, pass <i>null</i> for
     *            default.
     * @param errorHandler
     *            desired ErrorHandler instance
     * @param entitiyResolver
     *            desired EntityResolver instance
     * @param skipDefHandlers
     *            when <code>true</code> - will not use the default
     *            ErrorHandler and EntityResolver, '<code>false</code>' will be
     *            used if null is passed.
     * @param attributes
     *            two-dimensional array - allows setting parser attributes, e.g.
     *            caching/validation etc. pass <i>null</i> if no attributes
     *            required.
     * @return DocumentBuilder instance
     */
    private static DocumentBuilder
    getDocBuilder(final String validationType, final Object schema,
            final Boolean nsAware, final ErrorHandler errorHandler,
            final EntityResolver entitiyResolver,
            final Boolean skipDefHandlers, final Object[][] attributes) {
        // handle incoming paramters
        if (!IBUtils.isEmpty(validationType)
                && !"schema".equalsIgnoreCase(validationType)
                && !"dtd".equalsIgnoreCase(validationType)
                && !"src".equalsIgnoreCase(validationType)
                && !"$NONE$".equalsIgnoreCase(validationType)) {
            // Any non-empty value other than the four known types (compared without case) is
            // rejected before any factory work starts.
            throw (new IBRTException(-1, "String validationType"));
        }

        // From here on an empty validation type means "$NONE$". Later checks against "$NONE$" use
        // this normalized value, while the schema and "src" checks still test the raw argument,
        // which gives the same result for those two values.
        String tempValidationType = IBUtils.ntz(validationType, "$NONE$");
        Boolean tempNsAware = nsAware == null ? Boolean.FALSE
                : nsAware;

        // Schema ("schema") and "src" validation both force namespace awareness on, whatever the
        // caller passed. XSD validation depends on namespaces, so this override must stay ahead of
        // the setNamespaceAware call below.
        if ("schema".equalsIgnoreCase(validationType)
                || "src".equalsIgnoreCase(validationType)) { // name-space must
                                                             // be aware for
                                                             // schema handling
            tempNsAware = Boolean.TRUE;
        }

        // A null skipDefHandlers is read as false, so the default handlers apply unless the caller
        // opts out.
        Boolean tempSkipDefHandlers =
                skipDefHandlers == null ? Boolean.FALSE
                        : skipDefHandlers;

        // decide which error handler and entity resolver to use
        ErrorHandler tempErrorHandler = errorHandler;
        EntityResolver tempEntityResolver = entitiyResolver;
        // Defaults fill only the handlers the caller left null. A handler passed in is always
        // kept, even when skipDefHandlers is false.
        if (!tempSkipDefHandlers) {
            // The default error handler is used only when validation is on. With "$NONE$" no
            // handler is set, so parse warnings fall to the parser's own defaults.
            if (errorHandler == null && !"$NONE$".equalsIgnoreCase(tempValidationType)) {
                tempErrorHandler = IBXmlUtils.getDefErrorHandler();
            }

            if (entitiyResolver == null) {
                tempEntityResolver = IBXmlUtils.getDefEntityResolver();
            }
        }

        DocumentBuilderFactory dbf;
        DocumentBuilder db = null;
        try {
            dbf = DocumentBuilderFactory.newInstance();
            dbf
                    .setValidating("$NONE$".equalsIgnoreCase(tempValidationType) ? false
                            : true);

            // These three settings turn off loading of external DTDs and external entities.
            // Parsers that reject them throw, and the error is ignored, so the builder is still
            // created without them.
            try {
                dbf
                        .setAttribute(
                                "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                                Boolean.FALSE);
            } catch (final Exception e) {
                // ignore - not every parser supports this attribute
            }

            try {
                dbf.setFeature(
                        "http://xml.org/sax/features/external-general-entities",
                        false);
            } catch (final Exception e) {
                // ignore - not every parser supports this feature
            }

            try {
                dbf.setFeature(
                        "http://xml.org/sax/features/external-parameter-entities",
                        false);
            } catch (final Exception e) {
                // ignore - not every parser supports this feature
            }

            dbf.setNamespaceAware(tempNsAware);

            // The schema-language attribute is set for both "schema" and "src". For "src" no
            // schema source is given here, so the parser takes the schema location from the
            // document itself.
            if ("schema".equalsIgnoreCase(validationType)
                    || "src".equalsIgnoreCase(validationType)) { // preliminary
                                                                 // attributes
                                                                 // for schema
                                                                 // validation
                dbf.setAttribute(
                        "http://java.sun.com/xml/jaxp/properties/schemaLanguage",
                        "http://www.w3.org/2001/XMLSchema");
            }

            if ("schema".equalsIgnoreCase(validationType)) {
                // A null schema leaves the schemaSource attribute unset, so the document's own
                // schema hints still apply.
                if (schema != null) {
                    dbf.setAttribute(
                            "http://java.sun.com/xml/jaxp/properties/schemaSource",
                            schema);
                }
            }

            // set attributes
            if (attributes != null) {
                // Each entry must hold at least two slots. A shorter row throws
                // ArrayIndexOutOfBoundsException, which the outer catch wraps as IBRTException.
                // Rows with a non-String or empty name are skipped quietly, and a failed
                // setAttribute is logged without stopping the loop.
                for (int idx = 0; idx < attributes.length; idx++) {
                    if (attributes[idx][0] instanceof String
                            && !IBUtils
                                    .isEmpty((String) attributes[idx][0])) {
                        try {
                            dbf.setAttribute((String) attributes[idx][0],
                                    attributes[idx][1]);
                        } catch (final Exception e) {
                            if (IBDomUtils.sLog.isErrorEnabled()) {
                                IBDomUtils.sLog.error(new StringBuilder(
                                        "Failed to set attribute '")
                                        .append((String) attributes[idx][0])
                                        .append("' ['")
                                        .append(attributes[idx][1])
                                        .append("']").toString(), e);
                            }
                        }
                    }
                }
            }

            // create a new Document Builder
            db = dbf.newDocumentBuilder();

            // set the error handler if applicable
            if (tempErrorHandler != null && db.isValidating()) {
                db.setErrorHandler(tempErrorHandler);
            }

            // set the entity resolver if applicable
            if (tempEntityResolver != null) {
                db.setEntityResolver(tempEntityResolver);
            }
        } catch (final Exception e) {
            // Every failure while configuring or creating the builder comes out as an unchecked
            // IBRTException, so callers never see ParserConfigurationException.
            throw (new IBRTException(e));
        }

        return (db);
    }

    /**
     * Serialize an xml DOM tree (dom object) into a file
     * 
     * @param node
     *            incoming Node object tree
     * @param fileName
     *            destination file (FQN)
     */
    public static void
    serialize(final Node node, final String fileName) {
        IBDomUtils.serialize(node, IBXsltUtils.getResult(fileName));
    }

    /**
     * Serialize an xml DOM tree (dom object) into a result destination
     * 
     * @param node
     *            incoming Node object tree
     * @param result
     *            destination result
     */
    public static void
    serialize(final Node node, final Result result) {
        IBDomUtils.serialize(node, result, null);
    }

    /**
     * Serialize an xml DOM tree (dom object) into a result destination
     * 
     * @param node
     *            incoming Node object tree
     * @param result
     *            destination result
     * @param version
     *            version to set for XML output. If empty - not set.
     * @param encoding
     *            encoding to set for XML output. If empty - not set.
     */
    public static void
    serialize(final Node node, final Result result, final String version,
            final String encoding, final boolean standalone,
            final boolean indent) {
        // STANDALONE and INDENT are always written explicitly, so a properties object is never
        // empty here and the default-indent branch of the next overload does not trigger.
        final Properties outputProperties = new Properties();
        if (!IBUtils.isEmpty(version)) {
            outputProperties.setProperty(OutputKeys.VERSION, version);
        }
        if (!IBUtils.isEmpty(encoding)) {
            outputProperties.setProperty(OutputKeys.ENCODING, encoding);
        }
        outputProperties.setProperty(OutputKeys.STANDALONE, standalone ? "yes"
                : "no");
        outputProperties.setProperty(OutputKeys.INDENT, indent ? "yes" : "no");

        IBDomUtils.serialize(node, result, outputProperties);
    }

    /**
     * Serialize an xml DOM tree (dom object) into a result destination<br>
     * Nothing is done if <code>node</code> or <code>result</code> is
     * <code>null</code>.
     * 
     * @param node
     *            incoming Node object tree
     * @param result
     *            destination result
     * @param outputProperties
     *            Properties to be passed to the transformer. May be
     *            <code>null</code>
     */
    public static void
    serialize(final Node node, final Result result,
            Properties outputProperties) {
        if (node == null || result == null) {
            return;
        }

        // The "yes" indent default applies only when no properties at all are given. A non-empty
        // caller set without INDENT keeps the transformer's default.
        if (IBUtils.isEmpty(outputProperties)) {
            outputProperties = new Properties();
            outputProperties.setProperty(OutputKeys.INDENT, "yes");
        }
        // The output method is always forced to "xml", overriding any METHOD the caller supplied.
        outputProperties.setProperty(OutputKeys.METHOD, "xml");

        // default value for indentation amount
        if (outputProperties
                .getProperty("{http://xml.apache.org/xalan}indent-amount") == null) { // 'amount'
                                                                                      // param
                                                                                      // is
                                                                                      // Xalan-related
            outputProperties.setProperty(
                    "{http://xml.apache.org/xalan}indent-amount", "2");
        }

        /*
		 * if node is a document and it has a doc-type, set it as a parameter to
		 * the transformation.
		 */
        if (node instanceof Document) {
            // Doctype public and system ids are copied from the document so they survive
            // serialization; the transformer does not emit them on its own. Each is written only
            // when non-empty.
            final DocumentType docType =
                    ((Document) node).getDoctype();
            if (docType != null) {
                String tmp = docType.getPublicId();
                if (!IBUtils.isEmpty(tmp)) {
                    outputProperties.setProperty(OutputKeys.DOCTYPE_PUBLIC, tmp);
                }
                tmp = docType.getSystemId();
                if (!IBUtils.isEmpty(tmp)) {
                    outputProperties.setProperty(OutputKeys.DOCTYPE_SYSTEM, tmp);
                }
            }
        }

        // transform
        try {
            final TransformerFactory tf = TransformerFactory.newInstance();
            final Transformer transformer = tf.newTransformer();
            // The caller's Properties object is changed in place: METHOD, the indent amount and
            // doctype keys are added to it.
            transformer.setOutputProperties(outputProperties);

            transformer.transform(new DOMSource(node), result);

        } catch (final TransformerException te) {
            if (IBDomUtils.sLog.isErrorEnabled()) {
                IBDomUtils.sLog.error(null, te);
            }
            // Transformer failures are logged and then rethrown unchecked.
            throw (new IBRTException(te));
        }
    }

    /**
     * Serialize an xml DOM tree (dom object) into a string
     * 
     * @param node
     *            incoming Node object tree.
     * @return string (xml) version
     */
    public static String
    serializeAsString(final Node node) {
        return (IBDomUtils.serializeAsString(node, null));
    }

    /**
     * Serialize an xml DOM tree (dom object) into a string
     * 
     * @param node
     *            incoming Node object tree.
     * @param encodnig
     *            desired encoding.
     * @return string (xml) version
     */
    public static String
    serializeAsString(final Node node, final String encodnig) {
        if (node == null) {
            return (null);
        }

        Properties props = null;
        // Without an encoding, props stays null and serialize falls back to indented output. With
        // an encoding, indent is set explicitly. Either way the result is indented.
        if (!IBUtils.isEmpty(encodnig)) {
            props = new Properties();
            props.setProperty(OutputKeys.INDENT, "yes");
            props.setProperty(OutputKeys.ENCODING, encodnig);
        }

        final StringWriter xml = new StringWriter();
        // The encoding only changes the XML declaration. The text is returned as a Java String,
        // not as encoded bytes.
        IBDomUtils.serialize(node, new StreamResult(xml), props);

        return (xml.toString());
    }

    /**
     * Extract the text value of a dom node<br>
     * The values of the direct text and CDATA children are concatenated and
     * the result is trimmed. A childless comment node returns its own value.
     * 
     * @param node
     *            node to retrieve the value from.
     * @return the extracted human readable string, after stripping to-be-ignored
     *         nodes
     */
    public static String
    getNodeValue(final Node node) {
        final StringBuffer ret = new StringBuffer();

        // A null node yields "", never null.
        if (!IBUtils.isEmpty(node)) {
            // Only direct text and CDATA children count. Text inside nested elements is not
            // gathered, so for <a>x<b>y</b>z</a> the result is "xz".
            if (node.hasChildNodes()) { // collect text and CDATA children

                final NodeList list = node.getChildNodes();
                Node child = null;

                final int n = list.getLength();
                for (int i = 0; i < n; i++) {
                    child = list.item(i);
                    if (child != null) {
                        switch (child.getNodeType()) {
                        case Node.TEXT_NODE:
                        case Node.CDATA_SECTION_NODE:
                            // There is no break here. Control falls into the empty default case,
                            // which is harmless as long as default stays empty.
                            ret.append(child.getNodeValue());

                        default: // default is to ignore this node
                        }
                    }
                }
            } else if (Node.COMMENT_NODE == node.getNodeType()) {
                ret.append(node.getNodeValue());
            }
        }
        return (ret.toString().trim());
    }

    /**
     * get the first child element by its tag name
     * 
     * @param container
     *            element which hopefully contains the sought element as a child
     *            (not after child or any number of levels). Method will just
     *            try to search relative XPath of "./" + <code>name</code> +
     *            "[1]" under that element.
     * @param name
     *            tag name of the sought element - required.
     * @return Element - may be null if nothing found.
     */
    public static Element
    getElementByTagName(final Element container, final String name) {
        Element el = null;

        if (!IBUtils.isEmpty(container) && !IBUtils.isEmpty(name)) {
            // The XPath "./name[1]" matches only a direct child. A name holding XPath syntax
            // changes what the query selects.
            el =
                    (Element) IBXPathUtils.selectSingleNode(container,
                            new StringBuilder("./").append(name).append("[1]")
                                    .toString());
        }

        return (el);
    }

    /**
     * get an element by name and attribute value
     * 
     * @param container
     *            containing element
     * @param elementName
     *            name of the sought element
     * @param attrName
     *            name of the attribute
     * @param val
     *            value of the attribute
     * @return the required element (or <code>null</code> if not found)
     */
    public static Element
    getElementByAttrVal(final Element container, final String elementName,
            final String attrName, final String val) {
        return (IBDomUtils.getElementByAttrVal(container, elementName, attrName,
                val, null));
    }

    /**
     * get an element by name and attribute value
     * 
     * @param container
     *            containing element
     * @param elementName
     *            name of the sought element
     * @param attrName
     *            name of the attribute
     * @param val
     *            value of the attribute
     * @param ignoreCase
     *            should attribute value be case-insensitive
     * @return the required element (or <code>null</code> if not found)
     */
    public static Element
    getElementByAttrVal(final Element container, final String elementName,
            final String attrName, final String val, Boolean ignoreCase) {
        // A null ignoreCase means a case-sensitive comparison.
        if (IBUtils.isEmpty(ignoreCase)) {
            ignoreCase = Boolean.FALSE;
        }

        if (!IBUtils.isEmpty(container) && !IBUtils.isEmpty(elementName)
                && !IBUtils.isEmpty(attrName)) {
            // getElementsByTagName searches all descendants in document order, not only direct
            // children. The first match wins.
            final NodeList nl = container.getElementsByTagName(elementName);
            Element e = null;
            String attrValue = null;
            for (int i = 0; !IBUtils.isEmpty(nl) && i < nl.getLength(); i++) {
                e = (Element) nl.item(i);
                if (!IBUtils.isEmpty(e)) {
                    attrValue = e.getAttribute(attrName);
                    // A null val is compared as "". Since getAttribute returns "" for a missing
                    // attribute, asking for val null or "" matches the first element that lacks
                    // the attribute.
                    if ((ignoreCase && IBUtils.ntz(val).equalsIgnoreCase(
                            attrValue))
                            || (!ignoreCase && IBUtils.ntz(val).equals(
                                    attrValue))) {
                        return (e);
                    }
                }
            }
        }

        return (null);
    }

    /**
     * get the first child of a node by name
     * 
     * @param node
     *            parent node
     * @param name
     *            the name of the desired node
     * @return the node if found, null if not
     */
    public static Node
    getChildNodeByTagName(final Node node, final String name) {
        if (!IBUtils.isEmpty(node) && !IBUtils.isEmpty(name)) {
            final NodeList nl = node.getChildNodes();
            Node n = null;
            for (int i = 0; !IBUtils.isEmpty(nl) && i < nl.getLength(); i++) {
                n = nl.item(i);
                // Names are compared case-sensitively against getNodeName, which includes any
                // namespace prefix, such as "ns:item".
                if (!IBUtils.isEmpty(n) && name.equals(n.getNodeName())) {
                    return (n);
                }
            }
        }

        return (null);
    }

    /**
     * get an element by attribute value
     * 
     * @param node
     *            parent node
     * @param attrName
     *            name of the attribute
     * @param val
     *            value of the attribute
     * @return the required node (or <code>null</code> if not found)
     */
    public static Node
    getChildNodeByAttrVal(final Node node, final String attrName,
            final String val) {
        return (IBDomUtils.getChildNodeByAttrVal(node, attrName, val, null));
    }

    /**
     * get an element by attribute value
     * 
     * @param node
     *            parent node
     * @param attrName
     *            name of the attribute
     * @param val
     *            value of the attribute
     * @param ignoreCase
     *            should attribute value be case-insensitive
     * @return the required node (or <code>null</code> if not found)
     */
    public static Node
    getChildNodeByAttrVal(final Node node, final String attrName,
            final String val, Boolean ignoreCase) {
        if (IBUtils.isEmpty(ignoreCase)) {
            ignoreCase = Boolean.FALSE;
        }

        if (!IBUtils.isEmpty(node) && !IBUtils.isEmpty(attrName)) {
            final NodeList nl = node.getChildNodes();
            Element el = null;
            String attrValue = null;
            for (int i = 0; !IBUtils.isEmpty(nl) && i < nl.getLength(); i++) {
                // only element children carry attributes
                if (!(nl.item(i) instanceof Element)) {
                    continue;
                }
                el = (Element) nl.item(i);
                if (!IBUtils.isEmpty(el)) {
                    attrValue = el.getAttribute(attrName);
                    // As with the element search, a null or empty val also matches child elements
                    // that lack the attribute.
                    if ((ignoreCase && IBUtils.ntz(val).equalsIgnoreCase(
                            attrValue))
                            || (!ignoreCase && IBUtils.ntz(val).equals(
                                    attrValue))) {
                        return (el);
                    }
                }
            }
        }

        return (null);
    }

    /**
     * get a node's type in string format
     * 
     * @param node
     *            - node for which we want the node type
     * @return node type name as string
     */
    public static String
    getNodeTypeAsText(final Node node) {
        if (IBUtils.isEmpty(node)) {
            return ("NULL");
        }

        switch (node.getNodeType()) {
        case Node.ELEMENT_NODE:
            return ("ELEMENT_NODE");
        case Node.ATTRIBUTE_NODE:
            return ("ATTRIBUTE_NODE");
        case Node.TEXT_NODE:
            return ("TEXT_NODE");
        case Node.CDATA_SECTION_NODE:
            return ("CDATA_SECTION_NODE");
        case Node.ENTITY_REFERENCE_NODE:
            return ("ENTITY_REFERENCE_NODE");
        case Node.ENTITY_NODE:
            return ("ENTITY_NODE");
        case Node.PROCESSING_INSTRUCTION_NODE:
            return ("PROCESSING_INSTRUCTION_NODE");
        case Node.COMMENT_NODE:
            return ("COMMENT_NODE");
        case Node.DOCUMENT_NODE:
            return ("DOCUMENT_NODE");
        case Node.DOCUMENT_TYPE_NODE:
            return ("DOCUMENT_TYPE_NODE");
        case Node.DOCUMENT_FRAGMENT_NODE:
            return ("DOCUMENT_FRAGMENT_NODE");
        case Node.NOTATION_NODE:
            return ("NOTATION_NODE");

        default:
            return ("UNKNOWN");
        }
    }

    /**
     * get list of all <b>direct</b> children of <code>node</code> which are of
     * type ELEMENT_NODE (e.g. most likely nodes, as opposed to text, comment,
     * etc.)
     * 
     * @param node
     *            parent node
     * @return List, possibly empty but never null.
     */
    public static List
    getChildElementNodes(final Node node) {
        final List childElements = new ArrayList();

        // A null node throws NullPointerException. This method does no empty check, unlike its
        // neighbours.
        final NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            final Node tmp = childNodes.item(i);
            if (tmp.getNodeType() == Node.ELEMENT_NODE) {
                childElements.add(tmp);
            }
        }

        return (childElements);
    }

    /**
     * wrap an element with a document<br>
     * <b>Note: this method NEVER perform a shallow wrapping, but always a deep
     * wrapping, regardless of the 'move' parameter!</b>
     * 
     * @param el
     *            XML element to be wrapped
     * @return a document containing the passed element
     */
    public static Document
    wrapElementWithDocument(final Element el) {
        return (IBDomUtils.wrapElementWithDocument(el, false));
    }

    /**
     * wrap an element with a document<br>
     * <b>Note: this method NEVER perform a shallow wrapping, but always a deep
     * wrapping, regardless of the 'move' parameter!</b>
     * 
     * @param el
     *            XML element to be wrapped
     * @param move
     *            currently ignored - the element is always imported (deep)
     *            into a new, empty document.
     * @return a document containing the passed element
     */
    public static Document
    wrapElementWithDocument(final Element el, final boolean move) {
        return (IBDomUtils.wrapElementWithDocument(null, el, move));
    }

    /**
     * wrap an element with a document<br>
     * The element (incl. its descendants) is imported (deep) into
     * <code>doc</code>, or into a new, empty document if <code>doc</code> is
     * <code>null</code>.
     * 
     * @param doc
     *            document to append the element to; may be <code>null</code>
     * @param el
     *            XML element to be wrapped
     * @param move
     *            currently ignored
     * @return the document containing the passed element
     */
    public static Document
    wrapElementWithDocument(final Document doc, final Element el,
            final boolean move) {

        final Document resultDoc =
                doc == null ? IBDomUtils.createEmptyDocument() : doc;
        // The element is deep-imported, so the original stays in its own document unchanged. If
        // doc already has a document element, appendChild throws a DOMException, because a
        // document allows only one root.
        resultDoc.appendChild(resultDoc.importNode(el, true));
        return (resultDoc);
    }
}
