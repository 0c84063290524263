/*
 * Wraps the standalone Xalan DOMBuilder, which turns SAX events into nodes added under currentNode
 * of document.
 */
package com.torrazo.ibolt.commons.xml.proprietary;

import org.apache.xml.utils.DOMBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;

public class IBNativeDomBuilderFactory {
  public static ContentHandler getDOMBuilder(Document document, Node currentNode) {
    return new DOMBuilder(document, currentNode);
  }
}
