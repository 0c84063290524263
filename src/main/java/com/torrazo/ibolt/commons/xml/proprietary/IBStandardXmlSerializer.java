/*
 * Works as the same forwarding adapter as the Xalan-based serializer, but wraps the ToXMLStream
 * copy bundled in the JDK, so XML can be written without the external library. Every method passes
 * its arguments to one wrapped stream. Callers set the format, the encoding and a Writer or
 * OutputStream, then send SAX events from startDocument to endDocument, then call close.
 */
package com.torrazo.ibolt.commons.xml.proprietary;

import com.sun.org.apache.xml.internal.serializer.ToXMLStream;

import java.io.OutputStream;
import java.io.Writer;
import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Silences compiler warnings about the restricted com.sun internal package.
 */
@SuppressWarnings("restriction")
public class IBStandardXmlSerializer implements IBXmlSerializer {
  /**
   * One stream per adapter for its whole life, so settings and events share it.
   */
  private final ToXMLStream mSerializer;
  
  public IBStandardXmlSerializer() {
    mSerializer = new ToXMLStream();
  }

  public void setOutputFormat(Properties props) {
    mSerializer.setOutputFormat(props);
  }

  public void setEncoding(String encoding) {
    mSerializer.setEncoding(encoding);
  }

  public Writer getWriter() {
    return mSerializer.getWriter();
  }

  /**
   * An output target must be set before startDocument, because the stream writes markup as each
   * event arrives.
   */
  public void setWriter(Writer writer) {
    mSerializer.setWriter(writer);
  }

  public OutputStream getOutputStream() {
    return mSerializer.getOutputStream();
  }

  public void setOutputStream(OutputStream out) {
    mSerializer.setOutputStream(out);
  }

  public void close() {
    mSerializer.close();
  }
  
  public void characters(char[] ch, int start, int length) throws SAXException {
    mSerializer.characters(ch, start, length);
  }

  
  public void endDocument() throws SAXException {
    mSerializer.endDocument();
  }
  
  
  public void endElement(String uri, String localName, String qName) throws SAXException {
    mSerializer.endElement(uri, localName, qName);
  }

  
  public void endPrefixMapping(String prefix) throws SAXException {
    mSerializer.endPrefixMapping(prefix);
  }
  
  
  public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    mSerializer.ignorableWhitespace(ch, start, length);
  }

  
  public void processingInstruction(String target, String data) throws SAXException {
    mSerializer.processingInstruction(target, data);
  }

  
  public void setDocumentLocator(Locator locator) {
    mSerializer.setDocumentLocator(locator);
  }
  
  
  public void skippedEntity(String name) throws SAXException {
    mSerializer.skippedEntity(name);
  }

  
  public void startDocument() throws SAXException {
    mSerializer.startDocument();
  }
  
  
  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    mSerializer.startElement(uri, localName, qName, atts);
  }
  
  
  /**
   * Must come before the startElement it applies to, so its xmlns declaration is written on that
   * element.
   */
  public void startPrefixMapping(String prefix, String uri) throws SAXException {
    mSerializer.startPrefixMapping(prefix, uri);
  }
}
